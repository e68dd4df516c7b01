/*
 * MaxiCode mode 2: structured carrier message, numeric postal code.
 */
package com.garvevel.ftp2166000r0.ftppos.internal.barcode.maxicode;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.internal.BinaryConversion;

public final class MaxiCode2 extends BaseMaxiCode
{
    public MaxiCode2(@NonNull final String data, @NonNull final Size maxSize, @NonNull final BinaryConversion conversion) throws PosException
    {
        // In mode 2 the first 15 characters must all be digits: a 9-digit postal code, then the
        // 3-digit country code and the 3-digit class of service. Shorter input is refused.
        super(data, maxSize, conversion, 2);
    }
}
