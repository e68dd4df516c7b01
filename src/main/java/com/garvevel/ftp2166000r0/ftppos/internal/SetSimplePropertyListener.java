/*
 * Asked by SimpleProperty.setWithLog before a new value is stored; false refuses it.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

public interface SetSimplePropertyListener<T>
{
    boolean isValueUpdatingOk(@NonNull final T value);
}
