/*
 * Turns one RGB pixel into a print bit with a fixed threshold: a pixel whose weighted luminance is
 * below the configured boundary prints a dot, and any other pixel stays blank.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.IntRange;

class BlackBoundaryHalftone extends BitmapConverter {
    @IntRange(from = 0, to = 255)
    private final int blackBoundary;

    BlackBoundaryHalftone(@IntRange(from = 0, to = 255) int blackBoundary)
    {
        if (blackBoundary < 0 || blackBoundary > 255) {
            Debug.raiseAssertion("blackBoudaryが範囲外");
        }

        this.blackBoundary = blackBoundary;
    }

    @Override
    byte computeBit(byte r, byte g, byte b, int x, int y) {
        int r1 = Utility.convertToUnsigned(r);
        int g1 = Utility.convertToUnsigned(g);
        int b1 = Utility.convertToUnsigned(b);
        // 輝度（0-255）
        int intensity255 = (r1 * 77 + g1 * 150 + b1  * 29) / 256;

        // The weights 77, 150 and 29 sum to 256, so luminance stays within 0-255. Example:
        // boundary 128 and pixel (100,100,100) give (7700+15000+2900)/256 = 100, which returns 1.
        // With a boundary of 0, no pixel ever prints.
        if (blackBoundary <= intensity255) {
            return (byte) 0;
        } else {
            return (byte) 1;
        }
    }
}
