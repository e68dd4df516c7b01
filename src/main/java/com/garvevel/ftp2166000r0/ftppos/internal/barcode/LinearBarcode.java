/*
 * A one-dimensional barcode printed with GS k: GS h sets the height, GS w the module width picked
 * so that the symbol fits the requested width (1 to 6 dots), GS H the text position, then
 * GS k m n d1...dn. Subclasses check the data and count its modules.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.garvevel.ftp2166000r0.ftppos.internal.MutableByteArray;

abstract class LinearBarcode extends BaseBarcode
{
    @NonNull
    private final Size size;
    @NonNull
    private final byte[] command;

    LinearBarcode(@NonNull final String data, @NonNull final Size size, final int textPosition, @NonNull final BinaryConversion conversion, final int symbology) throws PosException
    {
        final byte[] bytes = toBytes(data, conversion);
        final byte[] sent = check(bytes);
        if (sent.length > 255)
        {
            illegal("data too long");
        }
        final int modules = countModules(sent);
        final int moduleWidth = clamp(size.getWidth() / modules, 1, 6);
        this.size = new Size(modules * moduleWidth, size.getHeight());

        final MutableByteArray buffer = new MutableByteArray();
        buffer.add(new byte[] {0x1d, 0x68, (byte) size.getHeight()});
        buffer.add(new byte[] {0x1d, 0x77, (byte) moduleWidth});
        // -11 none, -12 above, -13 below
        buffer.add(new byte[] {0x1d, 0x48, (byte) (-11 - textPosition)});
        buffer.add(new byte[] {0x1d, 0x6b, (byte) symbology, (byte) sent.length});
        buffer.add(sent);
        this.command = buffer.getBinary();
    }

    /** Throws Illegal for data the symbology cannot hold, else returns the bytes to send. */
    @NonNull
    abstract byte[] check(@NonNull byte[] data) throws PosException;

    abstract int countModules(@NonNull byte[] data);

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
