/*
 * QR Code model 2 (GS ( k, cn 49): model (fn 65), module size (fn 67) picked so that the smallest
 * symbol, 21 modules, fits the requested width, error correction level (fn 69), then the data in
 * the given encoding stored and printed. Holds 1 to 2331 bytes (version 40 at level M).
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.garvevel.ftp2166000r0.ftppos.internal.MutableByteArray;

public final class QrCode extends BaseBarcode
{
    public enum ErrorCorrectionLevel
    {
        L, M, Q, H
    }

    private static final int CN = 49;
    @NonNull
    private final Size size;
    @NonNull
    private final byte[] command;

    /**
     * @param version 0 lets the printer choose the smallest version that holds the data
     */
    public QrCode(@NonNull final String data, @NonNull final Size size, @NonNull final Size maxSize, @NonNull final Encoding encoding,
                  @NonNull final ErrorCorrectionLevel level, final int version, @NonNull final BinaryConversion conversion) throws PosException
    {
        final byte[] bytes = toBytes(data, conversion, encoding.charset);
        if (bytes.length == 0 || bytes.length > 2331)
        {
            illegal("QR Code holds 1 to 2331 bytes");
        }
        final int modules = version == 0 ? 21 : 17 + 4 * version;
        final int moduleSize = clamp(Math.min(size.getWidth(), size.getHeight()) / modules, 1, 16);
        if (modules * moduleSize > maxSize.getWidth())
        {
            illegal("QR Code does not fit");
        }
        this.size = new Size(modules * moduleSize, modules * moduleSize);

        final MutableByteArray buffer = new MutableByteArray();
        buffer.add(symbolFunction(CN, 65, (byte) 50, (byte) 0));
        buffer.add(symbolFunction(CN, 67, (byte) moduleSize));
        buffer.add(symbolFunction(CN, 69, (byte) (48 + level.ordinal())));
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
