/*
 * Character encodings for the text of a QR code, with fixed integer codes; parseEnum throws Illegal
 * for an unknown code.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.ErrorCode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The integer codes 0, 1 and 2 are the values that parseEnum accepts and toInt returns, so the two
 * methods map each constant to its code and back.
 */
public enum Encoding
{
    Utf8(0, StandardCharsets.UTF_8),
    /**
     * Shift_JIS is looked up by name when the enum is first loaded, unlike the other two
     * constants, which come from StandardCharsets.
     */
    ShiftJis(1, Charset.forName("Shift_JIS")),
    Latin1(2, StandardCharsets.ISO_8859_1);

    private final int value;
    @NonNull
    final Charset charset;

    Encoding(final int value, @NonNull final Charset charset)
    {
        this.value = value;
        this.charset = charset;
    }

    @NonNull
    public static Encoding parseEnum(final int value) throws PosException
    {
        // A linear search over the constants. A code with no match, such as 3 or -1, falls through
        // to the throw.
        for (final Encoding encoding : values())
        {
            if (encoding.value == value)
            {
                return encoding;
            }
        }
        // The Illegal exception is thrown without a message.
        throw new PosException(ErrorCode.Illegal);
    }

    public int toInt()
    {
        return value;
    }
}
