/*
 * EAN-13 / JAN-13 (GS k 67): 12 digits, or 13 whose last is the check digit.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

/**
 * Passes symbology 67 to LinearBarcode.
 */
public final class Ean13 extends LinearBarcode
{
    public Ean13(@NonNull final String data, @NonNull final Size size, final int textPosition, @NonNull final BinaryConversion conversion) throws PosException
    {
        super(data, size, textPosition, conversion, 67);
    }

    @Override
    @NonNull
    byte[] check(@NonNull final byte[] data) throws PosException
    {
        // isDigits also refuses empty data, so only exactly 12 or 13 ASCII digits get past this
        // check.
        if (!isDigits(data) || (data.length != 12 && data.length != 13))
        {
            illegal("EAN-13 takes 12 or 13 digits");
        }
        if (data.length == 13)
        {
            // For example, 4006381333931 passes: the weighted sum of its first 12 digits is 89,
            // and (10 - 9) % 10 = 1 matches its last digit.
            verifyCheckDigit(data);
        }
        return data;
    }

    @Override
    int countModules(@NonNull final byte[] data)
    {
        // The module count is fixed at 95, whether 12 or 13 digits were given.
        return 95;
    }
}
