/*
 * Shared base for bitmap print methods; it turns a Bitmap into strips of bit-image data.
 * convertToImageData runs a fixed pipeline: copy to ARGB_8888, resize or size-check against the
 * maximum, check the offset width for rotated images, call the subclass's render, then cut the
 * result into strips that a BitmapConverter converts. Static helpers load a file, compute
 * alignment offsets, and build white or 180-degree-rotated boards for render implementations.
 * Subclasses fill tokens, which getTokenList exposes read-only.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/*
 * ビットマップ印刷メソッドの共通基底クラス。
 */
abstract class BaseBitmapMethod extends NamedMethod implements SendableMethod {
    /*
     * コマンドトークン格納用のコレクション。
     * サブクラスからも参照可能。
     */
    @NonNull
    final ArrayList<CommandToken> tokens = new ArrayList<>();

    /*
     * ビットイメージ印刷コマンドの配置座標を決める値を求めるための引数指定情報
     */
    static class PrintArea {
        /*
         * 印刷幅
         */
        final int width;

        /*
         * 印刷領域の左端からのオフセット位置
         */
        final int offset;

        PrintArea(int width, int offset) {
            this.width = width;
            this.offset = offset;
        }
    }

    /*
     * 指定された矩形をビットイメージに変換した結果を格納する機能を提供
     */
    public static class BitImageData {
        /*
         * ビットイメージ。
         * 未設定時はnull
         */
        @Nullable
        byte[] binary = null;

        int width = 0;

        int height = 0;

        int offset = 0;

        int length = 0;

        boolean flag = false;
    }

    BaseBitmapMethod(@NonNull String name) {
        super(name);
    }

    /*
     * 渡された画像をレンダリングする処理。
     * サブクラスごとに個別の実装を行う
     *
     * @param image 対象画像
     * @param printWidth プリンタの印字幅
     * @param offset 左端からのオフセット
     * @param rotation 画像の回転種別
     * @return レンダリングされた画像
     */
    @NonNull
    abstract Bitmap render(@NonNull Bitmap image, int printWidth, int offset, @NonNull Rotation rotation);

    /*
     * 渡されたBITMAP画像に対してスケール変更・幅チェック・レンダリングを行い、ビットイメージに分割する。
     *
     * @param image       画像
     * @param printArea    左端からのオフセットと印刷幅
     * @param imageSize    画像の最大サイズ
     * @param rotation     画像の回転種別
     * @param configuration プリンタの構成情報
     * @param stripSize    印字単位高さ
     * @param converter    変換器
     * @return ビットイメージ配列
     * @throws PosException パラメータが不正な場合
     */
    @NonNull
    List<BitImageData> convertToImageData(@NonNull Bitmap image,
                                          @NonNull final PrintArea printArea,
                                          @NonNull final Size imageSize,
                                          @NonNull final Rotation rotation,
                                          @NonNull final PrinterConfiguration configuration,
                                          @NonNull final Size stripSize,
                                          @NonNull final BitmapConverter converter)
            throws PosException {
        // Working on a copy leaves the caller's bitmap untouched and gives every later step an
        // ARGB_8888 image. Scaling must come before the width check, because the check compares
        // the scaled width with the offset.
        final Bitmap argb = copyAsArgb8888(image);
        final Bitmap scaled = scaleToFit(argb, printArea.width, imageSize);
        checkWidth(scaled.getWidth(), imageSize, printArea.offset, rotation);
        // render receives the printer's printing width in dots from the configuration, not
        // printArea.width, together with the requested offset.
        final Bitmap rendered = render(scaled, configuration.getPrintingWidth().toDots(),
                printArea.offset, rotation);
        return splitIntoStrips(rendered, stripSize, converter);
    }

    @NonNull
    static Canvas createWhiteCanvas(@NonNull final Bitmap board) {
        // A newly created bitmap starts fully transparent. Filling it opaque white makes any area
        // the image does not cover white.
        final Canvas canvas = new Canvas(board);
        canvas.drawRGB(255, 255, 255);
        return canvas;
    }

    @NonNull
    static Bitmap rotate180WithOffset(@NonNull final Bitmap image, int width, int offset) {
        // The board is width wide and as tall as the image, so drawing at x=offset clips anything
        // past width. Rotating 180 degrees about the centre moves the offset to the right side.
        // With width 576, a 200-wide image at offset 100 spans x 100..299 before and 276..475
        // after.
        final Bitmap clipped = Bitmap.createBitmap(width, image.getHeight(), image.getConfig());
        clipped.setDensity(image.getDensity());
        final Canvas canvas = createWhiteCanvas(clipped);
        canvas.drawBitmap(image, offset, 0, null);
        // 画像を180度回転
        final Matrix matrix = new Matrix();
        matrix.setRotate(180, clipped.getWidth() / 2f, clipped.getHeight() / 2f);
        return Bitmap.createBitmap(clipped, 0, 0, clipped.getWidth(), clipped.getHeight(), matrix, true);
    }

    /**
     * Applies only to rotations other than None and UpsideDown, and only when offset is positive.
     * Example: maximum width 576, scaled width 500 and offset 100 give 600, so TooBig is thrown.
     * With offset 0 nothing is checked here.
     */
    private static void checkWidth(int imageWidth, @NonNull final Size imageSize, int offset,
                                   @NonNull final Rotation rotation) throws PosException {
        // None/UpsideDown以外の場合のみ幅をチェック
        if (rotation != Rotation.None && rotation != Rotation.UpsideDown) {
            if (offset > 0 && imageWidth + offset > imageSize.getWidth()) {
                throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig);
            }
        }
    }

    @NonNull
    private static Bitmap scaleToFit(@NonNull final Bitmap bitmap, int width, @NonNull final Size imageSize)
            throws PosException {
        // -11 keeps the bitmap's own size but requires both dimensions to fit within imageSize. A
        // positive width resizes proportionally. Zero and any other negative are rejected as
        // Illegal.
        if (width == -11) {
            // 画像サイズが最大サイズ以下か否かのチェック。
            if (bitmap.getWidth() <= imageSize.getWidth()) {
                if (bitmap.getHeight() <= imageSize.getHeight()) {
                    // 最大サイズよりも小さければ問題なし
                    return bitmap;
                } else {
                    // 画像が大きすぎる
                    throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig,
                            "指定されたBitmapの高さが大きすぎる");
                }
            } else {
                // 画像が大きすぎる
                throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig,
                        "指定されたBitmapの幅が大きすぎる");
            }
        } else if (width > 0) {
            // 指定された印字幅にリサイズ
            // 指定幅が最大幅以下か否かのチェック。
            if (width <= imageSize.getWidth()) {
                // Height follows the width ratio, and the cast truncates. A 1000x300 bitmap scaled
                // to width 500 gives 0.5 and height 150. A 1000x1 bitmap scaled to width 100 gives
                // 0, which is raised to 1 so the result is never zero rows tall.
                final double scale = width / (double) bitmap.getWidth();
                int height = (int) (bitmap.getHeight() * scale);
                if (height <= 0) {
                    height = 1;
                }
                if (height <= imageSize.getHeight()) {
                    return Bitmap.createScaledBitmap(bitmap, width, height, false);
                } else {
                    throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig,
                            "変換後の高さが大きすぎる");
                }
            } else {
                throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig,
                        "指定された幅が大きすぎる");
            }
        } else {
            // 不正なwidth
            throw new PosException(ErrorCode.Illegal, "widthが範囲外");
        }
    }

    @NonNull
    private static Bitmap copyAsArgb8888(@NonNull final Bitmap bitmap) throws PosException {
        final Bitmap bitmapARGB8888;
        try {
            // The copy is mutable. A null result is passed to Utility.raiseIllegalParameter, and
            // an IllegalArgumentException from copy becomes a BadFormat error carrying its
            // message.
            bitmapARGB8888 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (bitmapARGB8888 == null) {
                Utility.raiseIllegalParameter("Bitmap.copyメソッドによる画像変換処理失敗");
            }
        } catch (final IllegalArgumentException e) {
            throw new PosException(ErrorCode.Extended, ErrorCodeExtended.BadFormat, e.getMessage());
        }
        return bitmapARGB8888;
    }

    /**
     * R90 and L90 always give 0. -3 gives imageWidth minus width, -2 gives half of that truncated,
     * and -1 gives 0. Any other value, including other negatives, is returned unchanged. Example:
     * imageWidth 576 and width 300 give 276 for -3 and 138 for -2.
     */
    static int alignOffset(int requestedAlignment, int width, @NonNull final Rotation rotation,
                           int imageWidth) {
        // 90度回転時はオフセット0固定
        if (rotation == Rotation.R90 || rotation == Rotation.L90) {
            return 0;
        }
        switch (requestedAlignment) {
            case -3:
                // 右寄せ
                return imageWidth - width;
            case -2:
                // 中央寄せ
                return (imageWidth - width) / 2;
            case -1:
                // 左寄せ
                return 0;
            default:
                return requestedAlignment;
        }
    }

    @NonNull
    private static List<BitImageData> splitIntoStrips(@NonNull Bitmap bitmap,
                                                      @NonNull Size stripSize,
                                                      @NonNull BitmapConverter converter) {
        // ストリップ（画像の配列）に分割して、ビットイメージ化
        int restHeight = bitmap.getHeight();
        // Strips are full width and stripSize height, taken top to bottom; the last one holds the
        // remainder, and only the height of stripSize is used. Example: height 50 with strip
        // height 24 gives rows 0..24, 24..48 and 48..50, three entries. A zero-height bitmap gives
        // an empty list.
        final ArrayList<BitImageData> list = new ArrayList<>();
        while (restHeight > 0) {
            // 今回の変換処理で対象とするストリップの矩形定義
            final Rect target;
            if (restHeight > stripSize.getHeight()) {
                // ストリップサイズよりも余っている分が大きい場合、ストリップ分だけの領域を設定
                target = new Rect(0, bitmap.getHeight() - restHeight,
                        bitmap.getWidth(),
                        bitmap.getHeight() - restHeight + stripSize.getHeight());
            } else {
                // ストリップサイズよりも高さが小さい場合は、余っている分を全て設定
                target = new Rect(0, bitmap.getHeight() - restHeight,
                        bitmap.getWidth(), bitmap.getHeight());
            }

            // The converter gets the whole bitmap plus the strip rectangle. Results are appended
            // in order, so each list index matches its strip's position.
            list.add(converter.convertBitmap(bitmap, target));
            // 処理済み行分をカウント更新
            restHeight -= target.height();
        }
        return Collections.unmodifiableList(list);
    }

    @NonNull
    static Bitmap loadBitmap(@NonNull final String fileName) throws PosException {
        // A missing path fails with NoExist. An existing file that BitmapFactory cannot decode,
        // where decodeFile returns null, fails with BadFormat.
        final File file = new File(fileName);
        if (file.exists()) {
            final Bitmap original = BitmapFactory.decodeFile(fileName);
            if (original != null) {
                return original;
            } else {
                throw new PosException(ErrorCode.Extended, ErrorCodeExtended.BadFormat);
            }
        } else {
            throw new PosException(ErrorCode.NoExist);
        }
    }

    @NonNull
    @Override
    public Collection<CommandToken> getTokenList() {
        // Returns an unmodifiable view, not a copy: callers cannot change it, but it reflects
        // tokens added to the list later.
        return Collections.unmodifiableCollection(this.tokens);
    }

    @Override
    public boolean isImmediate() {
        return false;
    }
}
