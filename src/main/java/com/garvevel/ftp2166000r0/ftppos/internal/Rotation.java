/*
 * Print rotations; toRotation maps the RotateSpecial codes (257 to 259), and any other code gives
 * None.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;

public enum Rotation {
    None,
    R90,
    L90,
    UpsideDown;

    @NonNull
    static Rotation toRotation(int value) {
        switch (value) {
            case PosPrinterConst.PTR_RP_RIGHT90:
                return R90;
            case PosPrinterConst.PTR_RP_LEFT90:
                return L90;
            case PosPrinterConst.PTR_RP_ROTATE180:
                return UpsideDown;
            default:
                return None;
        }
    }
}
