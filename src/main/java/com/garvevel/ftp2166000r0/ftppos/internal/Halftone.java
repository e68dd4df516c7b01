/*
 * Halftone methods with fixed integer values; parseEnum scans values() for a match, e.g. 1 gives
 * BlackBoundary, and any unmatched value such as 5 throws PosException with ErrorCode.Illegal,
 * while toInt returns the value.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;

/**
 * ハーフトーン方式
 */
public enum Halftone
{
    Bayer(0),
    BlackBoundary(1),
    ;

    private final int value;

    Halftone(final int value)
    {
        this.value = value;
    }

    @NonNull
    public static Halftone parseEnum(final int value) throws PosException
    {
        for (final Halftone data : Halftone.values())
        {
            if(data.value == value)
            {
                return data;
            }
        }

        throw new PosException(ErrorCode.Illegal);
    }

    public int toInt()
    {
        return this.value;
    }
}
