/*
 * A named property value under the object's lock. setWithLog asks the listener first and throws
 * Illegal when it refuses; setWithoutLog stores the value as it is.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;

public final class SimpleProperty<T> implements GettableProperty<T>
{
    @NonNull
    private T value;
    @NonNull
    private final String name;
    @NonNull
    private final SetSimplePropertyListener<T> listener;

    public SimpleProperty(@NonNull final T value, @NonNull final String name, @NonNull final SetSimplePropertyListener<T> listener)
    {
        this.value = value;
        this.name = name;
        this.listener = listener;
    }

    @Override
    @NonNull
    public synchronized T getWithLog()
    {
        Debug.outputDebugMessage(name, "get " + value);
        return value;
    }

    @Override
    @NonNull
    public synchronized T getWithoutLog()
    {
        return value;
    }

    public void setWithLog(@NonNull final T value) throws PosException
    {
        Debug.outputDebugMessage(name, "set " + value);
        // The listener runs outside the lock, since it may read this property itself.
        if (!listener.isValueUpdatingOk(value))
        {
            throw new PosException(ErrorCode.Illegal, name + " cannot be set now");
        }
        setWithoutLog(value);
    }

    public synchronized void setWithoutLog(@NonNull final T value)
    {
        this.value = value;
    }
}
