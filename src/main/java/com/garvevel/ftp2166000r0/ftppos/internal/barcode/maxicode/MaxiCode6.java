/*
 * MaxiCode mode 6: reader programming.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode.maxicode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

public final class MaxiCode6 extends BaseMaxiCode
{
    public MaxiCode6(@NonNull final String data, @NonNull final Size maxSize, @NonNull final BinaryConversion conversion) throws PosException
    {
        // Mode 6 also skips the carrier checks. fn 65 gets 48 + 6 = 54, and the size reported is
        // the same fixed 226 by 214 as every mode.
        super(data, maxSize, conversion, 6);
    }
}
