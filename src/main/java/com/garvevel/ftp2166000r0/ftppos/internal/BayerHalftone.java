/*
 * Turns one RGB pixel into a print bit by ordered dithering. The pixel's darkness is compared with
 * an 8x8 threshold table picked by the pixel's position, so flat grey areas become a repeating dot
 * pattern.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

class BayerHalftone extends BitmapConverter {
    // 8x8の組織的ディザ閾値テーブル
    @NonNull
    private static final short[][] bayerMatrix =
            {
                    {0, 131, 35, 163, 11, 139, 43, 171},
                    {195, 67, 227, 99, 203, 75, 235, 107},
                    {51, 179, 19, 147, 59, 187, 27, 155},
                    {243, 115, 211, 83, 251, 123, 219, 91},
                    {15, 143, 47, 175, 7, 135, 39, 167},
                    {207, 79, 239, 111, 199, 71, 231, 103},
                    {63, 191, 31, 159, 55, 183, 23, 151},
                    {255, 127, 223, 95, 247, 119, 215, 87}
            };

    @Override
    byte computeBit(byte r, byte g, byte b, int x, int y) {
        int r1 = Utility.convertToUnsigned(r);
        int g1 = Utility.convertToUnsigned(g);
        int b1 = Utility.convertToUnsigned(b);
        int intensity255 = (r1 + g1 + b1) / 3;
        int intensity = 255 - intensity255;
        // Darkness is 255 minus the plain average of the three channels. A 1 (dot) is returned
        // only when darkness is strictly above the cell's threshold, so white (darkness 0) never
        // prints. Example: grey 128 gives darkness 127, which prints at cell [0][0] (threshold 0)
        // but not at [0][1] (threshold 131).
        if (intensity > bayerMatrix[x % 8][y % 8]) {
            return (byte) 1;
        } else {
            return (byte) 0;
        }
    }
}
