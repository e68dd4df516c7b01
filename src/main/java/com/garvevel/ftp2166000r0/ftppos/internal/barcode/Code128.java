/*
 * Code 128 (GS k 73) in code set B: ASCII 0 to 127, sent after the {B selector with { doubled.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.garvevel.ftp2166000r0.ftppos.internal.MutableByteArray;

/**
 * Passes symbology 73 to LinearBarcode. The bytes sent begin with the code set selector, so the
 * 255-byte limit and the module count both include it.
 */
public final class Code128 extends LinearBarcode
{
    public Code128(@NonNull final String data, @NonNull final Size size, final int textPosition, @NonNull final BinaryConversion conversion) throws PosException
    {
        super(data, size, textPosition, conversion, 73);
    }

    @Override
    @NonNull
    byte[] check(@NonNull final byte[] data) throws PosException
    {
        // Empty data is refused here, because once the two selector bytes are added the sent array
        // would never be empty.
        if (data.length == 0)
        {
            illegal("Code 128 needs data");
        }
        final MutableByteArray sent = new MutableByteArray();
        // The selector is part of the returned bytes. For example, data AB is sent as {BAB, 4
        // bytes, and countModules gives 4 * 11 + 24 = 68.
        sent.add(new byte[] {'{', 'B'});
        for (final byte b : data)
        {
            // A negative byte is a value of 128 to 255, because Java bytes are signed. Such bytes
            // come from ISO-8859-1 characters outside ASCII.
            if (b < 0)
            {
                illegal("character not in Code 128");
            }
            // A { in the data is doubled so that the printer does not read it as a selector. For
            // example, a{b is sent as {Ba{{b.
            if (b == '{')
            {
                sent.add((byte) '{');
            }
            sent.add(b);
        }
        return sent.getBinary();
    }

    @Override
    int countModules(@NonNull final byte[] data)
    {
        // start, characters and check symbol of 11 modules, stop of 13
        return data.length * 11 + 24;
    }
}
