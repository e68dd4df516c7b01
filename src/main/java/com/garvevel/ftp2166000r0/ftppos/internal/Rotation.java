/*
 * Print rotations; toRotation maps the RotateSpecial codes (257 to 259), and any other code gives
 * None.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

public enum Rotation {
    None,
    R90,
    L90,
    UpsideDown;

    @NonNull
    static Rotation toRotation(int value) {
        switch (value) {
            case 257:
                return R90;
            case 258:
                return L90;
            case 259:
                return UpsideDown;
            default:
                return None;
        }
    }
}
