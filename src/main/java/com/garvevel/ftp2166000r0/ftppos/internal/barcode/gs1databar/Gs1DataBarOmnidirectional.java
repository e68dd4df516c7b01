/*
 * GS1 DataBar Omnidirectional (GS k 75).
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

public final class Gs1DataBarOmnidirectional extends BaseGs1DataBar
{
    public Gs1DataBarOmnidirectional(@NonNull final String data, @NonNull final Size size, @NonNull final Size maxSize, final byte option, @NonNull final BinaryConversion conversion) throws PosException
    {
        // One-row GS k 75, 96 modules wide. A 14-digit input is verified and sent as 13 digits. A
        // requested width of 600 gives 600 / 96 = 6 dots a module, the top of the range.
        super(data, size, maxSize, option, conversion, 75, 0, 96);
    }
}
