/*
 * Print speed modes with fixed integer codes; parseEnum throws Illegal for an unknown code.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;

enum PrintSpeedMode {
    LetterQuality(0),
    Esc_s(1),
    FS_s(2);

    private final int value;

    PrintSpeedMode(int value) {
        this.value = value;
    }

    @NonNull
    static PrintSpeedMode parseEnum(int value) throws PosException {
        for (PrintSpeedMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new PosException(ErrorCode.Illegal);
    }

    int toInt() {
        return value;
    }
}
