/*
 * Base for method objects that carry a name string, set once at construction and readable by
 * subclasses.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

abstract class NamedMethod {
    @NonNull
    protected final String name;

    NamedMethod(@NonNull String name) {
        this.name = name;
    }
}
