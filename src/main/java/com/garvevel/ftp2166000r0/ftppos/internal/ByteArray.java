/*
 * Base type for objects that supply their contents as raw bytes.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

public abstract class ByteArray {
    public abstract byte[] getBinary();
}
