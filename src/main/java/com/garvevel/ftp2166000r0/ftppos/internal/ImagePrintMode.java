/*
 * Image print modes with fixed integer values; parseEnum scans values() in order, so 2 gives
 * PageMode, while an unmatched value such as 3 throws PosException with ErrorCode.Illegal instead
 * of returning a default.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;

/**
 * イメージ印刷のモード
 */
public enum ImagePrintMode
{
    HighSpeed(0),
    BitImage(1),
    PageMode(2),
    ;

    private final int value;

    ImagePrintMode(final int value)
    {
        this.value = value;
    }

    @NonNull
    public static ImagePrintMode parseEnum(final int value) throws PosException
    {
        for (final ImagePrintMode data : ImagePrintMode.values())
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
