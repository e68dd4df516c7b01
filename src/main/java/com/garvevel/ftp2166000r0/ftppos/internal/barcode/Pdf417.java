/*
 * PDF417 (GS ( k, cn 48): columns (fn 65), automatic rows (fn 66), module width (fn 67) picked so
 * that the symbol fits the requested width, row height (fn 68, three modules), error correction
 * level (fn 69), then the data stored and printed. Holds 1 to 1108 bytes.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.garvevel.ftp2166000r0.ftppos.internal.MutableByteArray;

public final class Pdf417 extends BaseBarcode
{
    private static final int CN = 48;
    @NonNull
    private final Size size;
    @NonNull
    private final byte[] command;

    public Pdf417(@NonNull final String data, final short columns, final byte errorCorrectionLevel, @NonNull final Size size, @NonNull final Size maxSize, @NonNull final BinaryConversion conversion) throws PosException
    {
        final byte[] bytes = toBytes(data, conversion);
        if (bytes.length == 0 || bytes.length > 1108)
        {
            illegal("PDF417 holds 1 to 1108 bytes");
        }
        // start 17, left and right indicators 17 each, columns of 17, stop 18
        final int modules = 17 * (columns + 3) + 18;
        final int moduleWidth = clamp(size.getWidth() / modules, 2, 8);
        if (modules * moduleWidth > maxSize.getWidth())
        {
            illegal("PDF417 does not fit");
        }
        this.size = new Size(modules * moduleWidth, size.getHeight());

        final MutableByteArray buffer = new MutableByteArray();
        buffer.add(symbolFunction(CN, 65, (byte) columns));
        buffer.add(symbolFunction(CN, 66, (byte) 0));
        buffer.add(symbolFunction(CN, 67, (byte) moduleWidth));
        buffer.add(symbolFunction(CN, 68, (byte) 3));
        buffer.add(symbolFunction(CN, 69, (byte) 48, (byte) (48 + errorCorrectionLevel)));
        buffer.add(storeAndPrint(CN, bytes));
        this.command = buffer.getBinary();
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
