/*
 * UPC-A (GS k 65): 11 digits, or 12 whose last is the check digit.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

public final class UpcA extends LinearBarcode
{
    /**
     * Hands the data, size, text position and conversion to LinearBarcode with 65, the GS k code
     * for UPC-A; this class adds only the digit check and a fixed module count.
     */
    public UpcA(@NonNull final String data, @NonNull final Size size, final int textPosition, @NonNull final BinaryConversion conversion) throws PosException
    {
        super(data, size, textPosition, conversion, 65);
    }

    @Override
    @NonNull
    byte[] check(@NonNull final byte[] data) throws PosException
    {
        // Non-digits and every length other than 11 or 12 are refused; an 11-digit code skips the
        // check digit test and is returned as given.
        if (!isDigits(data) || (data.length != 11 && data.length != 12))
        {
            illegal("UPC-A takes 11 or 12 digits");
        }
        if (data.length == 12)
        {
            verifyCheckDigit(data);
        }
        return data;
    }

    @Override
    int countModules(@NonNull final byte[] data)
    {
        // UPC-A has a fixed width of 95 modules whatever the digits, so the data argument is not
        // read.
        return 95;
    }
}
