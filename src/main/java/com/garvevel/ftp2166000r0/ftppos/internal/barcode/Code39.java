/*
 * Code 39 (GS k 69): digits, capitals, space and - . $ / + %; the printer adds the * start and
 * stop, so a * may only stand at both ends.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

/**
 * Passes symbology 69 to LinearBarcode. The returned bytes are the caller's data unchanged, stars
 * included.
 */
public final class Code39 extends LinearBarcode
{
    @NonNull
    private static final String CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ -.$/+%";

    public Code39(@NonNull final String data, @NonNull final Size size, final int textPosition, @NonNull final BinaryConversion conversion) throws PosException
    {
        super(data, size, textPosition, conversion, 69);
    }

    @Override
    @NonNull
    byte[] check(@NonNull final byte[] data) throws PosException
    {
        int begin = 0;
        int end = data.length;
        // Stars are skipped only when both ends have one. So *AB* checks just AB. But *AB checks
        // all three bytes and fails, because * is not in CHARACTERS.
        if (end >= 2 && data[0] == '*' && data[end - 1] == '*')
        {
            begin = 1;
            end--;
        }
        // Catches both empty data and a lone pair of stars: for ** begin is 1 and end is 1.
        if (begin >= end)
        {
            illegal("Code 39 needs data");
        }
        for (int i = begin; i < end; i++)
        {
            if (CHARACTERS.indexOf(data[i]) < 0)
            {
                illegal("character not in Code 39");
            }
        }
        // Returns the full data, so any stars at the ends are sent and counted too.
        return data;
    }

    @Override
    int countModules(@NonNull final byte[] data)
    {
        // Adds two characters for start and stop at 16 modules each. For example, ABC gives (3 +
        // 2) * 16 = 80 modules, and *AB* gives (4 + 2) * 16 = 96.
        return (data.length + 2) * 16;
    }
}
