/*
 * Interleaved 2 of 5 (GS k 70): an even number of digits.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

/**
 * Passes symbology 70 to LinearBarcode.
 */
public final class Itf extends LinearBarcode
{
    public Itf(@NonNull final String data, @NonNull final Size size, final int textPosition, @NonNull final BinaryConversion conversion) throws PosException
    {
        super(data, size, textPosition, conversion, 70);
    }

    @Override
    @NonNull
    byte[] check(@NonNull final byte[] data) throws PosException
    {
        // ITF encodes digits in pairs, so an odd count is refused. isDigits also refuses empty
        // data.
        if (!isDigits(data) || data.length % 2 != 0)
        {
            illegal("ITF takes an even number of digits");
        }
        return data;
    }

    /**
     * For example, 1234 gives 4 * 9 + 9 = 45 modules. A 360-dot width would allow 8 dots per
     * module, which clamp reduces to 6.
     */
    @Override
    int countModules(@NonNull final byte[] data)
    {
        // each digit: 2 wide (3 modules) and 3 narrow elements; start 4, stop 5
        return data.length * 9 + 9;
    }
}
