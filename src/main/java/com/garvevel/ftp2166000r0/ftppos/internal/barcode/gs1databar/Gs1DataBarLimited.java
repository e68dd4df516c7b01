/*
 * GS1 DataBar Limited (GS k 77): its GTIN begins with 0 or 1.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

public final class Gs1DataBarLimited extends BaseGs1DataBar
{
    public Gs1DataBarLimited(@NonNull final String data, @NonNull final Size size, @NonNull final Size maxSize, final byte option, @NonNull final BinaryConversion conversion) throws PosException
    {
        // The symbol is 79 modules wide. For example, a requested width of 320 gives a module
        // width of 320 / 79 = 4, so the symbol is 316 dots.
        super(data, size, maxSize, option, conversion, 77, 0, 79);
    }

    @Override
    void checkData(@NonNull final byte[] data) throws PosException
    {
        // This runs after the base class has cut a 14-digit input to 13 digits, so data holds at
        // least 13 digits and data[0] is the GTIN's first digit.
        if (data[0] != '0' && data[0] != '1')
        {
            illegal("GS1 DataBar Limited begins with 0 or 1");
        }
    }
}
