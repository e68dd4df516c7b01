/*
 * Maps each binary-conversion mode to a fixed integer code and back; parseEnum scans the constants
 * linearly and toInt returns that same code, so both round-trip.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;

public enum BinaryConversion {
    None(0),
    Nibble(1),
    Decimal(2);
    
    private final int code;

    private BinaryConversion(int code) {
        this.code = code;
    }

    @NonNull
    public static BinaryConversion parseEnum(int value) throws PosException {
        for (BinaryConversion conversion : values()) {
            if (conversion.code == value) {
                return conversion;
            }
        }
        // Reached only for codes other than 0, 1 or 2: asserts, then throws a Failure error.
        Debug.raiseAssertion("ここにはこない");
        throw new PosException(ErrorCode.Failure);
    }

    public int toInt() {
        return this.code;
    }
}
