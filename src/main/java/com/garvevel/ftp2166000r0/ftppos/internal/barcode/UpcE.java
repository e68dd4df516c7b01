/*
 * UPC-E (GS k 66): 6 digits, 7 with the number system (0 or 1) first, or 8 with the check digit
 * last, checked against the UPC-A code the 6 digits expand to.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

public final class UpcE extends LinearBarcode
{
    public UpcE(@NonNull final String data, @NonNull final Size size, final int textPosition, @NonNull final BinaryConversion conversion) throws PosException
    {
        // Passes 66, the GS k code for UPC-E, to LinearBarcode; the data is sent as given, since
        // check returns its input unchanged.
        super(data, size, textPosition, conversion, 66);
    }

    @Override
    @NonNull
    byte[] check(@NonNull final byte[] data) throws PosException
    {
        // A 6-digit code has no number system digit, so the 0-or-1 test below applies only to the
        // 7- and 8-digit forms.
        if (!isDigits(data) || data.length < 6 || data.length > 8)
        {
            illegal("UPC-E takes 6 to 8 digits");
        }
        if (data.length > 6 && data[0] != '0' && data[0] != '1')
        {
            illegal("UPC-E number system is 0 or 1");
        }
        // Only the 8-digit form carries a check digit, and it is tested on the 12-digit UPC-A form
        // the six middle digits expand to.
        if (data.length == 8)
        {
            final String d = new String(data, 1, 6);
            final String upcA;
            // The sixth digit picks where the zeros go. For example, 0 1234 56 5 has d = 123456
            // and last digit 6, so the default case gives 12345 + 0000 + 6 = 1234500006. With d =
            // 120340 the first case gives 12 + 0 + 0000 + 034 = 1200000034.
            switch (d.charAt(5))
            {
                case '0': case '1': case '2':
                    upcA = d.substring(0, 2) + d.charAt(5) + "0000" + d.substring(2, 5);
                    break;
                case '3':
                    upcA = d.substring(0, 3) + "00000" + d.substring(3, 5);
                    break;
                case '4':
                    upcA = d.substring(0, 4) + "00000" + d.charAt(4);
                    break;
                default:
                    upcA = d.substring(0, 5) + "0000" + d.charAt(5);
                    break;
            }
            // Number system, ten expanded digits and the check digit make the 12 digits that
            // verifyCheckDigit gets, the same length UpcA passes it.
            final byte[] expanded = ((char) data[0] + upcA + (char) data[7]).getBytes();
            verifyCheckDigit(expanded);
        }
        return data;
    }

    @Override
    int countModules(@NonNull final byte[] data)
    {
        // UPC-E has a fixed width of 51 modules.
        return 51;
    }
}
