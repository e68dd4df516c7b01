/*
 * Growable byte buffer: add appends single bytes or arrays, enlarging the backing array as needed,
 * getBinary copies out only the used part, and clear discards the contents.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * byte[]関連
 */
public final class MutableByteArray extends ByteArray
{
    private static final int DEFAULT_CAPACITY = 100;

    @NonNull
    private byte[] buffer;
    /**
     * Count of bytes in use; buffer positions from length upward are spare capacity.
     */
    private int length;

    public MutableByteArray()
    {
        this(DEFAULT_CAPACITY);
    }

    public MutableByteArray(final int capacity)
    {
        this.buffer = new byte[capacity];
        this.length = 0;
    }

    public MutableByteArray(@NonNull final byte[] data)
    {
        // Sizing the buffer to the input length makes the first add fit without growing.
        this(data.length);
        this.add(data);
    }

    public void add(@NonNull final byte[] data)
    {
        if(data.length > this.buffer.length - this.length)
        {
            // Growth keeps the used bytes and adds twice the incoming length, e.g. 100 used with
            // 30 incoming gives a 160-byte buffer.
            final byte[] newBuffer = new byte[(this.length + (data.length) * 2)];
            System.arraycopy(this.buffer, 0, newBuffer, 0, this.length);
            this.buffer = newBuffer;
        }

        //bufferにディープコピーする
        System.arraycopy(data, 0, this.buffer, this.length, data.length);

        this.length += data.length;
    }

    public void add(final byte data)
    {
        if(this.buffer.length - this.length == 0)
        {
            // A full buffer grows by 10 bytes here, so one reallocation covers the next 10
            // single-byte adds.
            final byte[] newBuffer = new byte[(this.length + 10)];
            System.arraycopy(this.buffer, 0, newBuffer, 0, this.length);
            this.buffer = newBuffer;
        }

        this.buffer[this.length] = data;

        this.length += 1;
    }

    @Override
    @NonNull
    public byte[] getBinary()
    {
        final byte[] cloneData = new byte[this.length];
        System.arraycopy(this.buffer, 0, cloneData, 0, this.length);
        return cloneData;
    }

    public int getLength()
    {
        return this.length;
    }

    public void clear()
    {
        this.length = 0;
        this.buffer = new byte[DEFAULT_CAPACITY];
    }
}
