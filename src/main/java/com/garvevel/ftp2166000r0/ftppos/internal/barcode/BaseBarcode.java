/*
 * A barcode ready to print: the ESC/POS command that prints it and the size in dots it takes.
 * The helpers turn the caller's text into bytes (plain, or through the Nibble and Decimal binary
 * conversions), build GS ( k two-dimensional symbol functions, and compute check digits.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BaseTextMethod;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;
import com.garvevel.ftp2166000r0.ftppos.internal.ErrorCode;
import com.garvevel.ftp2166000r0.ftppos.internal.MutableByteArray;
import com.garvevel.ftp2166000r0.ftppos.internal.Rotation;

import app.printer.spec.PrinterSpecification;
import app.printer.spec.LineWidthEntry;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class BaseBarcode
{
    /** The size in dots the printed symbol takes, before any rotation. */
    @NonNull
    public abstract Size getSize();

    @NonNull
    public abstract byte[] getPrinterCommand();

    /**
     * The room a barcode has: the printing width and 255 dots of height, or, turned by 90 degrees
     * in page mode, the width's line capacity along the paper and the printing width across it.
     */
    @NonNull
    public static Size getMaxSizeOfBarcode(final int barcode, @NonNull final PrinterSpecification specification, final int printingWidth, @NonNull final Rotation rotation)
    {
        if (rotation == Rotation.R90 || rotation == Rotation.L90)
        {
            final LineWidthEntry entry = specification.getLineWidths().get(printingWidth);
            return new Size(entry == null ? printingWidth : entry.getLineCapacity(), printingWidth);
        }
        return new Size(printingWidth, 255);
    }

    @NonNull
    protected static byte[] toBytes(@NonNull final String data, @NonNull final BinaryConversion conversion, @NonNull final Charset charset) throws PosException
    {
        if (conversion != BinaryConversion.None)
        {
            return BaseTextMethod.convertTextToBinaryForNibbleOrDecimal(data, conversion);
        }
        return data.getBytes(charset);
    }

    @NonNull
    protected static byte[] toBytes(@NonNull final String data, @NonNull final BinaryConversion conversion) throws PosException
    {
        return toBytes(data, conversion, StandardCharsets.ISO_8859_1);
    }

    protected static void illegal(@NonNull final String message) throws PosException
    {
        throw new PosException(ErrorCode.Illegal, message);
    }

    /** GS ( k pL pH cn fn followed by the parameters. */
    @NonNull
    protected static byte[] symbolFunction(final int cn, final int fn, @NonNull final byte... parameters)
    {
        final int length = parameters.length + 2;
        final MutableByteArray command = new MutableByteArray();
        command.add(new byte[] {0x1d, 0x28, 0x6b, (byte) (length % 256), (byte) (length / 256), (byte) cn, (byte) fn});
        command.add(parameters);
        return command.getBinary();
    }

    /** Stores the data (fn 80, m 48) and prints it (fn 81). */
    @NonNull
    protected static byte[] storeAndPrint(final int cn, @NonNull final byte[] data)
    {
        final MutableByteArray command = new MutableByteArray();
        final byte[] store = new byte[data.length + 1];
        store[0] = 48;
        System.arraycopy(data, 0, store, 1, data.length);
        command.add(symbolFunction(cn, 80, store));
        command.add(symbolFunction(cn, 81, (byte) 48));
        return command.getBinary();
    }

    protected static boolean isDigits(@NonNull final byte[] data)
    {
        for (final byte b : data)
        {
            if (b < '0' || b > '9')
            {
                return false;
            }
        }
        return data.length > 0;
    }

    /** The modulo 10 check digit of the first length digits, weights 3 and 1 from the right. */
    protected static int checkDigit(@NonNull final byte[] digits, final int length)
    {
        int sum = 0;
        for (int i = 0; i < length; i++)
        {
            final int weight = ((length - i) % 2 == 1) ? 3 : 1;
            sum += (digits[i] - '0') * weight;
        }
        return (10 - sum % 10) % 10;
    }

    /** Rejects a full-length code whose last digit is not its check digit. */
    protected static void verifyCheckDigit(@NonNull final byte[] digits) throws PosException
    {
        if (checkDigit(digits, digits.length - 1) != digits[digits.length - 1] - '0')
        {
            illegal("check digit mismatch");
        }
    }

    protected static int clamp(final int value, final int min, final int max)
    {
        return Math.max(min, Math.min(max, value));
    }
}
