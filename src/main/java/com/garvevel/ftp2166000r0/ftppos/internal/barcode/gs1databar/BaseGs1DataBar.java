/*
 * GS1 DataBar. The one-row kinds print with GS k (height GS h, module width GS w, text position
 * GS H from the option byte); the stacked kinds with GS ( k, cn 51 (module width fn 67, then the
 * kind's code and the data stored and printed). The module width (1 to 6 dots) is picked so that
 * the symbol fits the requested width, and the symbol must fit the room given.
 * The GTIN kinds take 13 digits, or 14 whose last is the check digit, and send 13; the Expanded
 * kinds take 1 to 74 printable characters, AIs in brackets.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.garvevel.ftp2166000r0.ftppos.internal.MutableByteArray;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.BaseBarcode;

import java.util.Arrays;

abstract class BaseGs1DataBar extends BaseBarcode
{
    @NonNull
    private final Size size;
    @NonNull
    private final byte[] command;

    /**
     * @param symbology the GS k code of a one-row kind, or 0 for a stacked kind
     * @param stackedType the fn 80 code of a stacked kind
     * @param modules the symbol's width in modules, or 0 to count 11 a character as Expanded does
     */
    BaseGs1DataBar(@NonNull final String data, @NonNull final Size size, @NonNull final Size maxSize, final byte option,
                   @NonNull final BinaryConversion conversion, final int symbology, final int stackedType, final int modules) throws PosException
    {
        byte[] bytes = toBytes(data, conversion);
        if (modules == 0)
        {
            if (bytes.length == 0 || bytes.length > 74)
            {
                illegal("GS1 DataBar Expanded holds 1 to 74 characters");
            }
            for (final byte b : bytes)
            {
                if (b < 0x20 || b > 0x7e)
                {
                    illegal("character not in GS1 DataBar Expanded");
                }
            }
        }
        else
        {
            if (!isDigits(bytes) || (bytes.length != 13 && bytes.length != 14))
            {
                illegal("GS1 DataBar takes 13 or 14 digits");
            }
            if (bytes.length == 14)
            {
                verifyCheckDigit(bytes);
                bytes = Arrays.copyOf(bytes, 13);
            }
        }
        checkData(bytes);

        final int width = modules == 0 ? 11 * bytes.length + 40 : modules;
        final int moduleWidth = clamp(size.getWidth() / width, 1, 6);
        if (width * moduleWidth > maxSize.getWidth())
        {
            illegal("GS1 DataBar does not fit");
        }
        this.size = new Size(width * moduleWidth, size.getHeight());

        final MutableByteArray buffer = new MutableByteArray();
        if (symbology != 0)
        {
            buffer.add(new byte[] {0x1d, 0x68, (byte) size.getHeight()});
            buffer.add(new byte[] {0x1d, 0x77, (byte) moduleWidth});
            buffer.add(new byte[] {0x1d, 0x48, option});
            buffer.add(new byte[] {0x1d, 0x6b, (byte) symbology, (byte) bytes.length});
            buffer.add(bytes);
        }
        else
        {
            buffer.add(symbolFunction(51, 67, (byte) moduleWidth));
            final byte[] typed = new byte[bytes.length + 1];
            typed[0] = (byte) stackedType;
            System.arraycopy(bytes, 0, typed, 1, bytes.length);
            buffer.add(storeAndPrint(51, typed));
        }
        this.command = buffer.getBinary();
    }

    /** Further rules of a kind; none by default. */
    void checkData(@NonNull final byte[] data) throws PosException
    {
    }

    @Override
    @NonNull
    public Size getSize()
    {
        return size;
    }

    @Override
    @NonNull
    public byte[] getPrinterCommand()
    {
        return command.clone();
    }
}
