/*
 * Turns a region of an Android Bitmap into packed one-bit-per-pixel rows for
 * BaseBitmapMethod.BitImageData. A subclass makes the per-pixel decision through computeBit.
 * convertBitmap splits each pixel's color into red, green and blue bytes and asks computeBit for a
 * 0 or 1. It then ORs that bit into the output, most significant bit first, eight pixels per byte.
 * Subclasses also receive the coordinates, so the decision can depend on position as well as
 * color.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;

abstract class BitmapConverter {

    /**
     * ある座標のbitを取得します。
     *
     * @param r 赤成分
     * @param g 緑成分
     * @param b 青成分
     * @param y y座標
     * @param x x座標
     * @return 0 or 1
     */
    abstract byte computeBit(byte r, byte g, byte b, int y, int x);

    /**
     * Channel values from 128 to 255 become negative when cast to byte, so computeBit must treat
     * them as unsigned if it compares magnitudes.
     */
    private byte getPixelBit(int color, int y, int x) {
        byte r = (byte) Color.red(color);
        byte g = (byte) Color.green(color);
        byte b = (byte) Color.blue(color);

        return computeBit(r, g, b, y, x);
    }

    /**
     * 引数の画像を印刷可能な形式に変換する。
     *
     * @return 印刷可能な画像イメージ
     */
    @NonNull
    BaseBitmapMethod.BitImageData convertBitmap(@NonNull Bitmap bitmap, @NonNull Rect clipRect) {
        BaseBitmapMethod.BitImageData result = new BaseBitmapMethod.BitImageData();

        result.width = clipRect.width();
        result.height = clipRect.height();

        // A width that is not a multiple of 8 only asserts, and the last byte of each row is then
        // padded with zero bits.
        if (result.width % 8 != 0) {
            Debug.raiseAssertion("幅が8ドット単位ではない");
        }

        int bitmapDataIndex = 0;

        // データ数 = (抜き取り矩形の幅 + 7)/ 8 * 抜き取り矩形の高さ
        byte[] bitmapData = new byte[(result.width + 7) / 8 * result.height];

        // Rows run from clipRect.top to clipRect.bottom and columns from clipRect.left to
        // clipRect.right. Example: width 12 and height 3 give (12 + 7) / 8 = 2 bytes per row, 6
        // in all.
        for (int y = clipRect.top; y < clipRect.bottom; y++) {
            for (int x = clipRect.left; x < clipRect.right; x += 8) {
                int xIndex = x;

                // Each unrolled step reads one pixel into the next lower bit, and computeBit must
                // return 0 or 1 because a higher bit would spill into neighbouring pixels. When
                // the row ends mid-byte, the index moves on and continue lets x pass the width, so
                // every row starts on a fresh byte.
                bitmapData[bitmapDataIndex] |= (getPixelBit(bitmap.getPixel(xIndex++, y), y, xIndex - 1) << 7);
                if (xIndex >= clipRect.right) {
                    bitmapDataIndex++;
                    continue;
                }

                bitmapData[bitmapDataIndex] |= (getPixelBit(bitmap.getPixel(xIndex++, y), y, xIndex - 1) << 6);
                if (xIndex >= clipRect.right) {
                    bitmapDataIndex++;
                    continue;
                }

                bitmapData[bitmapDataIndex] |= (getPixelBit(bitmap.getPixel(xIndex++, y), y, xIndex - 1) << 5);
                if (xIndex >= clipRect.right) {
                    bitmapDataIndex++;
                    continue;
                }

                bitmapData[bitmapDataIndex] |= (getPixelBit(bitmap.getPixel(xIndex++, y), y, xIndex - 1) << 4);
                if (xIndex >= clipRect.right) {
                    bitmapDataIndex++;
                    continue;
                }

                bitmapData[bitmapDataIndex] |= (getPixelBit(bitmap.getPixel(xIndex++, y), y, xIndex - 1) << 3);
                if (xIndex >= clipRect.right) {
                    bitmapDataIndex++;
                    continue;
                }

                bitmapData[bitmapDataIndex] |= (getPixelBit(bitmap.getPixel(xIndex++, y), y, xIndex - 1) << 2);
                if (xIndex >= clipRect.right) {
                    bitmapDataIndex++;
                    continue;
                }

                bitmapData[bitmapDataIndex] |= (getPixelBit(bitmap.getPixel(xIndex++, y), y, xIndex - 1) << 1);
                if (xIndex >= clipRect.right) {
                    bitmapDataIndex++;
                    continue;
                }

                bitmapData[bitmapDataIndex] |= (getPixelBit(bitmap.getPixel(xIndex++, y), y, xIndex - 1));
                if (xIndex >= clipRect.right) {
                    bitmapDataIndex++;
                    continue;
                }

                // Reached after eight bits when the row goes on. Both this path and the checks
                // above advance exactly one byte per group, keeping each row (width + 7) / 8 bytes
                // long.
                bitmapDataIndex++;
            }
        }

        result.binary = bitmapData;

        return result;
    }
}
