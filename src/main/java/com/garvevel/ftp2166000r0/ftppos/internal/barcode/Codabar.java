/*
 * Codabar / NW-7 (GS k 71): a start and a stop character A to D, with digits and - $ : / . +
 * between them.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

/**
 * Passes symbology 71 to LinearBarcode, which sends it in GS k 71 after the height, module width
 * and text position commands.
 */
public final class Codabar extends LinearBarcode
{
    @NonNull
    private static final String BODY = "0123456789-$:/.+";
    @NonNull
    private static final String ENDS = "ABCDabcd";

    public Codabar(@NonNull final String data, @NonNull final Size size, final int textPosition, @NonNull final BinaryConversion conversion) throws PosException
    {
        super(data, size, textPosition, conversion, 71);
    }

    @Override
    @NonNull
    byte[] check(@NonNull final byte[] data) throws PosException
    {
        // At least three bytes are needed: a start, one body character and a stop. For example,
        // A12B passes, but A1 fails on length alone. Lower-case a to d are accepted as ends and
        // sent as they are.
        if (data.length < 3 || ENDS.indexOf(data[0]) < 0 || ENDS.indexOf(data[data.length - 1]) < 0)
        {
            illegal("Codabar needs start and stop characters A to D");
        }
        // Only the inner bytes are checked against BODY, because both ends were already checked
        // against ENDS. An A in the middle, as in A1A2B, is refused.
        for (int i = 1; i < data.length - 1; i++)
        {
            if (BODY.indexOf(data[i]) < 0)
            {
                illegal("character not in Codabar");
            }
        }
        return data;
    }

    @Override
    int countModules(@NonNull final byte[] data)
    {
        // Counts 12 modules per byte, start and stop included. For example, A123B gives 60
        // modules, and a 400-dot width gives 400 / 60 = 6 dots per module.
        return data.length * 12;
    }
}
