/*
 * MaxiCode (GS ( k, cn 50): mode (fn 65, 50 + mode), then the data stored and printed. The symbol
 * has a fixed size of about 1.1 by 1.05 inches. Modes 2 and 3 begin with the structured carrier
 * message: a postal code (9 digits in mode 2, 6 capitals or digits in mode 3), then a 3-digit
 * country code and a 3-digit class of service. Every mode holds at most 93 characters.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode.maxicode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.garvevel.ftp2166000r0.ftppos.internal.MutableByteArray;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.BaseBarcode;

public abstract class BaseMaxiCode extends BaseBarcode
{
    @NonNull
    public static final Size MAX_SIZE = new Size(226, 214);

    private static final int CN = 50;
    @NonNull
    private final byte[] command;

    BaseMaxiCode(@NonNull final String data, @NonNull final Size maxSize, @NonNull final BinaryConversion conversion, final int mode) throws PosException
    {
        final byte[] bytes = toBytes(data, conversion);
        if (bytes.length == 0 || bytes.length > 93)
        {
            illegal("MaxiCode holds 1 to 93 characters");
        }
        if (mode == 2 || mode == 3)
        {
            final int postal = mode == 2 ? 9 : 6;
            if (bytes.length < postal + 6)
            {
                illegal("MaxiCode mode " + mode + " needs a carrier message");
            }
            for (int i = 0; i < postal + 6; i++)
            {
                final char c = (char) bytes[i];
                final boolean digit = c >= '0' && c <= '9';
                if (!(digit || (mode == 3 && i < postal && c >= 'A' && c <= 'Z')))
                {
                    illegal("bad MaxiCode carrier message");
                }
            }
        }
        if (MAX_SIZE.getWidth() > maxSize.getWidth())
        {
            illegal("MaxiCode does not fit");
        }
        final MutableByteArray buffer = new MutableByteArray();
        buffer.add(symbolFunction(CN, 65, (byte) (48 + mode)));
        buffer.add(storeAndPrint(CN, bytes));
        this.command = buffer.getBinary();
    }

    @Override
    @NonNull
    public Size getSize()
    {
        return MAX_SIZE;
    }

    @Override
    @NonNull
    public byte[] getPrinterCommand()
    {
        return command.clone();
    }
}
