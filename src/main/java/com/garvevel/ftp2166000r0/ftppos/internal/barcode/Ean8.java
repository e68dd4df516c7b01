/*
 * EAN-8 / JAN-8 (GS k 68): 7 digits, or 8 whose last is the check digit.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

/**
 * Passes symbology 68 to LinearBarcode.
 */
public final class Ean8 extends LinearBarcode
{
    public Ean8(@NonNull final String data, @NonNull final Size size, final int textPosition, @NonNull final BinaryConversion conversion) throws PosException
    {
        super(data, size, textPosition, conversion, 68);
    }

    @Override
    @NonNull
    byte[] check(@NonNull final byte[] data) throws PosException
    {
        // isDigits also refuses empty data, so only exactly 7 or 8 ASCII digits get past this
        // check.
        if (!isDigits(data) || (data.length != 7 && data.length != 8))
        {
            illegal("EAN-8 takes 7 or 8 digits");
        }
        if (data.length == 8)
        {
            // For example, 96385074 passes: the first seven digits weighted 3, 1, 3, 1, 3, 1, 3
            // sum to 86, and (10 - 6) % 10 = 4 matches its last digit.
            verifyCheckDigit(data);
        }
        return data;
    }

    @Override
    int countModules(@NonNull final byte[] data)
    {
        // The module count is fixed at 67, whether 7 or 8 digits were given.
        return 67;
    }
}
