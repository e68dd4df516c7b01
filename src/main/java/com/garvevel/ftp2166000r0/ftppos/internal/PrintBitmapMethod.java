/*
 * Turns a bitmap into printer command bytes and queues them as two tokens: a header built by
 * BaseTextMethod, then one bitmap-data token. buildPrintData picks a piece layout from the
 * printer's line-width table and the rotation, and derives a page size. It then walks the pieces
 * returned by convertToImageData, wrapping each in its own header command, bit image command and
 * trailer. Rotations of 90 degrees either way fail with a PosException on printers whose features
 * lack page mode. Unrotated or upside-down output can use high-speed, page-mode or plain bit image
 * commands. The render override offsets, pads or rotates the bitmap according to the rotation.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import app.printer.spec.LineWidthEntry;
import app.printer.spec.ModelType;
import app.printer.spec.PrinterSpecification;

import java.util.Objects;

final class PrintBitmapMethod extends BaseBitmapMethod {
    /**
     * Pairs the piece size chosen by computeLayout with the mode the image command will really
     * use, which can differ from the mode the caller asked for.
     */
    static class BitmapLayout {
        final Size size;
        final ImagePrintMode mode;
        BitmapLayout(Size size, ImagePrintMode mode) {
            this.size = size;
            this.mode = mode;
        }
    }

    /**
     * Piece height used by computeLayout when it falls back to plain bit image output.
     */
    private static final int MAX_BIT_IMAGE_WIDTH = 1023;
    /**
     * Page height given to convertToImageData for unrotated and upside-down output, whatever the
     * layout says.
     */
    private static final int PAGE_HEIGHT = 5040;
    @NonNull
    static final String BITMAP_METHOD_NAME = "printBitmap";

    PrintBitmapMethod(
            @NonNull Bitmap bitmap,
            @NonNull PrintArea printArea,
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull Rotation rotation,
            @NonNull PrinterPropertyHolder propertyHolder,
            @NonNull ImagePrintMode imagePrintMode,
            @NonNull BitmapConverter bitmapConverter,
            @NonNull PrintSpeedController printSpeedController) throws PosException {
        super(BITMAP_METHOD_NAME);
        // All print data is built before any token is added, so a PosException from an unsupported
        // rotation or a missing piece binary ends construction with no tokens queued.
        final byte[] buffer = buildPrintData(
                bitmap,
                printArea,
                rotation,
                printerConfiguration,
                propertyHolder.letterQuality.getWithoutLog(),
                imagePrintMode, bitmapConverter);
        // The header token is queued ahead of the data token, so its settings come first in the
        // token list.
        tokens.add(BaseTextMethod.buildHeader(PosPrinterConst.PTR_CS_ASCII, propertyHolder, printerConfiguration, printSpeedController));
        tokens.add(new CommandToken(CommandTokenType.PrintBitmapData, buffer, ErrorCode.Success));
    }

    PrintBitmapMethod(
            @NonNull String fileName,
            @NonNull PrintArea printArea,
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull Rotation rotation,
            @NonNull PrinterPropertyHolder propertyHolder,
            @NonNull ImagePrintMode imagePrintMode,
            @NonNull BitmapConverter bitmapConverter,
            @NonNull PrintSpeedController printSpeedController) throws PosException {
        // Loads the image through loadBitmap and delegates, so both constructors queue the same
        // tokens for the same bitmap.
        this(loadBitmap(fileName),
                printArea,
                printerConfiguration,
                rotation,
                propertyHolder,
                imagePrintMode, bitmapConverter,
                printSpeedController);
    }

    @NonNull
    private byte[] buildPrintData(
            @NonNull Bitmap bitmap,
            @NonNull PrintArea printArea,
            @NonNull Rotation rotation,
            @NonNull PrinterConfiguration printerConfiguration,
            boolean useESCb,
            @NonNull ImagePrintMode imagePrintMode,
            @NonNull BitmapConverter bitmapConverter) throws PosException {
        // Layout and page size both come from the configured printing width in dots; the bitmap's
        // own width plays no part in either.
        final BitmapLayout layout = computeLayout(
                printerConfiguration.getPrintingWidth().toDots(),
                rotation,
                printerConfiguration,
                imagePrintMode);
        final Size pageSize = computeSize(
                printerConfiguration.getPrintingWidth().toDots(),
                rotation,
                layout.size);
        final MutableByteArray buffer = new MutableByteArray();
        // Each piece gets a full header, image command and trailer, so the width and any page mode
        // setup are re-sent per piece. The header and trailer follow the caller's imagePrintMode,
        // while the image command follows layout.mode. For example, HighSpeed with a line spacing
        // of 0 sends no page setup and no trailer, but uses the plain bit image header.
        for (BitImageData bitImageData : convertToImageData(
                bitmap,
                printArea,
                pageSize,
                rotation,
                printerConfiguration, layout.size, bitmapConverter)) {
            buffer.add(buildHeaderCommand(new Size(bitImageData.width, bitImageData.height),
                    rotation,
                    useESCb,
                    printerConfiguration, imagePrintMode));
            buffer.add(buildBitImageCommand(
                    bitImageData,
                    printerConfiguration,
                    rotation,
                    useESCb, layout.mode).getBinary());
            buffer.add(buildTrailerCommand(rotation, imagePrintMode));
        }
        return buffer.getBinary();
    }

    @NonNull
    private static Bitmap copyAsArgb8888(@NonNull Bitmap bitmap) {
        // Rounds the width up to a multiple of 8, e.g. 573 gives (573 + 7) / 8 * 8 = 576, while
        // 576 stays 576.
        int aligned = (bitmap.getWidth() + 7) / 8 * 8;
        // The copy keeps the source's pixel config and density. The source is drawn at the
        // top-left, so the added right-hand columns keep whatever createWhiteCanvas left there.
        final Bitmap image = Bitmap.createBitmap(aligned, bitmap.getHeight(), bitmap.getConfig());
        image.setDensity(bitmap.getDensity());
        final Canvas canvas = createWhiteCanvas(image);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return image;
    }


    /**
     * Returns an image of the given width and the source's height with the source shifted right by
     * offset. Canvas clipping drops whatever falls past either edge, so a negative offset cuts the
     * left side.
     */
    @NonNull
    static Bitmap offsetBitmap(@NonNull Bitmap bitmap, int width, int offset) {
        final Bitmap image = Bitmap.createBitmap(width, bitmap.getHeight(), bitmap.getConfig());
        image.setDensity(bitmap.getDensity());
        final Canvas canvas = createWhiteCanvas(image);
        canvas.drawBitmap(bitmap, offset, 0, null);
        return image;
    }

    /**
     * Produces one piece's image command: a header picked by rotation and mode, followed by the
     * piece's raw binary.
     */
    @NonNull
    private static MutableByteArray buildBitImageCommand(
            @NonNull BitImageData bitImageData,
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull Rotation rotation,
            boolean useEscB,
            @NonNull ImagePrintMode imagePrintMode) throws PosException {
        MutableByteArray buffer;
        // Unrotated and upside-down pieces use the high-speed header only in HighSpeed mode;
        // PageMode and BitImage both get the plain bit image header.
        if(rotation == Rotation.None || rotation == Rotation.UpsideDown) {
            if(imagePrintMode == ImagePrintMode.HighSpeed) {
                buffer = buildHighSpeedHeader(printerConfiguration.getPrinterSpecification(), bitImageData.height, useEscB);
            } else {
                buffer = buildBitImageHeader(bitImageData.height);
            }
        } else {
            // Rotated pieces always use the plain bit image header, but only when the
            // specification reports page mode support; buildHeaderCommand sets up their page area
            // and direction.
            if (printerConfiguration.getPrinterSpecification().supportsPageMode()) {
                buffer = buildBitImageHeader(bitImageData.height);
            } else {
                throw new PosException(ErrorCode.Failure, "ページモード非対応なので左右90度回転ビットマップ印刷できない");
            }
        }
        // A null binary makes requireNonNull throw NullPointerException, which is turned into a
        // Failure PosException, so callers only ever see PosException.
        try {
            buffer.add(Objects.requireNonNull(bitImageData.binary));
        } catch (NullPointerException e) {
            throw new PosException(ErrorCode.Failure, "bitImageData.mBinary == null");
        }
        return buffer;
    }

    /**
     * Writes the model-specific prefix, then ESC { 0, GS L with zero bytes and GS W with the
     * printing width as low then high byte; for example, 576 dots gives 64 and 2.
     */
    @NonNull
    private static byte[] buildHeaderCommand(
            @NonNull Size size,
            @NonNull Rotation rotation,
            boolean useESCb,
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull ImagePrintMode imagePrintMode) {
        MutableByteArray buffer = new MutableByteArray();
        buffer.add(Utility.getCommandPrefix(printerConfiguration.getPrinterSpecification(), useESCb));
        buffer.add((byte) 0x1b);    // ESC {
        buffer.add((byte) 0x7b);
        buffer.add((byte) 0);       // 0固定
        buffer.add((byte) 0x1d);    // GS L
        buffer.add((byte) 0x4c);
        buffer.add((byte) 0);    // nl
        buffer.add((byte) 0);    // nh
        buffer.add((byte) 0x1d);    // GS W
        buffer.add((byte) 0x57);
        buffer.add((byte) (printerConfiguration.getPrintingWidth().toDots() % 256));    // pwL
        buffer.add((byte) (printerConfiguration.getPrintingWidth().toDots() / 256));    // pwH
        // Rotated pieces also get ESC L, ESC T with 1 for L90 or 3 for R90, and ESC W with origin
        // 0,0. The ESC W area is as wide as the printing width and as tall as the piece width. GS
        // $ 1 0 follows.
        if(rotation == Rotation.L90 || rotation == Rotation.R90) {
            buffer.add((byte) 0x1b);    // ESC L
            buffer.add((byte) 0x4c);
            buffer.add((byte) 0x1b);    // ESC T
            buffer.add((byte) 0x54);
            if(rotation == Rotation.L90) {
                buffer.add((byte) 1);
            } else {
                buffer.add((byte) 3);
            }
            buffer.add((byte) 0x1b);    // ESC W
            buffer.add((byte) 0x57);
            buffer.add((byte) 0);       // xL
            buffer.add((byte) 0);       // xH
            buffer.add((byte) 0);       // yL
            buffer.add((byte) 0);       // yH
            buffer.add((byte) (printerConfiguration.getPrintingWidth().toDots() % 256));    // dxL
            buffer.add((byte) (printerConfiguration.getPrintingWidth().toDots() / 256));    // dxH
            buffer.add((byte) (size.getWidth() % 256));   // dyL
            buffer.add((byte) (size.getWidth() / 256));   // dyH
            buffer.add((byte) 0x1d);    // GS $
            buffer.add((byte) 0x24);
            buffer.add((byte) 1);
            buffer.add((byte) 0);
        } else if(imagePrintMode == ImagePrintMode.PageMode) {
            buffer.add((byte) 0x1b);    // ESC L
            buffer.add((byte) 0x4c);
            buffer.add((byte) 0x1b);    // ESC T
            buffer.add((byte) 0x54);
            buffer.add((byte) 0);       // 0度回転
            buffer.add((byte) 0x1b);    // ESC W
            buffer.add((byte) 0x57);
            buffer.add((byte) 0);       // xL
            buffer.add((byte) 0);       // xH
            buffer.add((byte) 0);       // yL
            buffer.add((byte) 0);       // yH
            buffer.add((byte) (printerConfiguration.getPrintingWidth().toDots() % 256));    // dxL
            buffer.add((byte) (printerConfiguration.getPrintingWidth().toDots() / 256));    // dxH
            buffer.add((byte) (size.getHeight() % 256));  // dyL
            buffer.add((byte) (size.getHeight() / 256));  // dyH
            buffer.add((byte) 0x1d);    // GS $
            buffer.add((byte) 0x24);
            buffer.add((byte) 1);
            buffer.add((byte) 0);
        }
        return buffer.getBinary();
    }

    /**
     * Rotated output and unrotated page mode end every piece with a fixed four-byte trailer; all
     * other pieces get an empty array, so nothing is appended.
     */
    @NonNull
    private static byte[] buildTrailerCommand(@NonNull Rotation rotation, @NonNull ImagePrintMode imagePrintMode) {
        if(rotation == Rotation.R90 || rotation == Rotation.L90 || imagePrintMode == ImagePrintMode.PageMode) {
            return new byte[] { 0x1b, (byte)0x0c, (byte)0x1b, (byte)0x53 };
        } else {
            return new byte[] { };
        }
    }

    /**
     * Writes FS *, one mode byte and the received value as low then high byte; the caller passes
     * the piece height, e.g. 300 gives 44 and 1. One model type always gets 0x83, and the others
     * get 0x43 only when useESCb is set.
     */
    @NonNull
    private static MutableByteArray buildHighSpeedHeader(@NonNull final PrinterSpecification printerSpecification, int width, boolean useESCb) {
        MutableByteArray buffer = new MutableByteArray();
        buffer.add((byte) 0x1c); // FS *
        buffer.add((byte) 0x2a);
        if (printerSpecification.getModelType() == ModelType.Ftp_62hWsl001) {
            buffer.add((byte) 0x83);
        } else {
            if (useESCb) {
                buffer.add((byte) 0x43);
            } else {
                buffer.add((byte) 0x83);
            }
        }
        buffer.add((byte) (width % 256));
        buffer.add((byte) (width / 256));
        return buffer;
    }

    /**
     * Writes ESC *, the fixed byte 0x61 and the received value as low then high byte; the caller
     * passes the piece height, e.g. 1023 gives 255 and 3.
     */
    @NonNull
    private static MutableByteArray buildBitImageHeader(int width) {
        MutableByteArray buffer = new MutableByteArray();
        buffer.add((byte) 0x1b); // ESC * 0x61 xL xH ...
        buffer.add((byte) 0x2a);
        buffer.add((byte) 0x61);
        buffer.add((byte) (width % 256));
        buffer.add((byte) (width / 256));
        return buffer;
    }

    /**
     * ビットイメージデータが1ラインビットマップかページモードビットマップかを考慮してレイアウトを決定
     */
    @NonNull
    private static BitmapLayout computeLayout(int bitmapWidth, @NonNull Rotation rotation, @NonNull PrinterConfiguration printerConfiguration, @NonNull ImagePrintMode imagePrintMode) {
        // Both lookups match bitmapWidth against each line-width entry's dot count. No match
        // yields capacity 0 after an assertion, while spacing becomes 0 without one.
        int lineCapacity = getLineCapacity(bitmapWidth, printerConfiguration.getPrinterSpecification());
        int lineSpacing = getLineSpacing(bitmapWidth, printerConfiguration.getPrinterSpecification());

        switch(rotation) {
            case L90:
            case R90:
                // Rotated layouts always report PageMode and are always printing-width tall. They
                // are lineCapacity wide when that is below the printing width, otherwise
                // printing-width wide. For example, width 576 with capacity 384 gives 384 x 576,
                // and capacity 0 gives 0 x 0.
                if(lineCapacity == 0) {
                    return new BitmapLayout(new Size(0, 0), ImagePrintMode.PageMode);
                } else if(lineCapacity < bitmapWidth) {
                    return new BitmapLayout(new Size(lineCapacity, bitmapWidth), ImagePrintMode.PageMode);
                } else {
                    return new BitmapLayout(new Size(bitmapWidth, bitmapWidth), ImagePrintMode.PageMode);
                }
            case None:
            case UpsideDown:
            default:
                // Unrotated layouts keep the requested mode only if the table backs it. HighSpeed
                // needs positive line spacing and uses it as the height, and PageMode needs
                // positive capacity and uses it as the height. Everything else becomes BitImage
                // with MAX_BIT_IMAGE_WIDTH as the height.
                if (lineSpacing > 0 && imagePrintMode == ImagePrintMode.HighSpeed) {
                    return new BitmapLayout(new Size(bitmapWidth, lineSpacing), ImagePrintMode.HighSpeed);
                } else if(lineCapacity > 0 && imagePrintMode == ImagePrintMode.PageMode) {
                    return new BitmapLayout(new Size(bitmapWidth, lineCapacity), ImagePrintMode.PageMode);
                } else {
                    return new BitmapLayout(new Size(bitmapWidth, MAX_BIT_IMAGE_WIDTH), ImagePrintMode.BitImage);
                }
        }
    }

    /**
     * 実際に描画されるビットマップサイズ
     */
    @NonNull
    private static Size computeSize(int bitmapWidth, @NonNull Rotation rotation, Size layout) {
        // Unrotated pages are the printing width by PAGE_HEIGHT. Rotated pages put the layout
        // width across and the printing width along, e.g. 384 x 576 for a 384-wide layout on 576
        // dots.
        switch(rotation) {
            case None:
            case UpsideDown:
                return new Size(bitmapWidth, PAGE_HEIGHT);
            case L90:
            case R90:
                return new Size(layout.getWidth(), bitmapWidth);
            default:
                Debug.raiseAssertion("ここにはこない");
                return new Size(0, 0);
        }
    }

    private static int getLineCapacity(int bitmapWidth, @NonNull PrinterSpecification printerSpecification) {
        for(LineWidthEntry i : printerSpecification.getLineWidths().values()) {
            if(i.getDots() == bitmapWidth) {
                // Printers whose features don't report full line capacity lose one from the table
                // value, e.g. 384 becomes 383.
                if(printerSpecification.isFullLineCapacity()) {
                    return i.getLineCapacity();
                } else {
                    return i.getLineCapacity() - 1;
                }
            }
        }
        Debug.raiseAssertion("lineWidthに変な値が入っている");
        return 0;
    }

    /**
     * Unlike getLineCapacity, a missing entry raises no assertion here; the 0 result makes
     * computeLayout skip high-speed mode.
     */
    private static int getLineSpacing(int bitmapWidth, @NonNull PrinterSpecification printerSpecification) {
        for(LineWidthEntry i : printerSpecification.getLineWidths().values()) {
            if(i.getDots() == bitmapWidth) {
                return i.getLineSpacing();
            }
        }
        return 0;
    }

    private static int getPrintingLineSpacing(@NonNull PrinterConfiguration printerConfiguration) {
        return getLineSpacing(printerConfiguration.getPrintingWidth().toDots(), printerConfiguration.getPrinterSpecification());
    }

    @Override
    @NonNull
    Bitmap render(
            @NonNull Bitmap bitmap,
            int pageWidth,
            int bitmapOffset,
            @NonNull Rotation rotation) {
        // The offset passes through alignOffset first. Rotated bitmaps ignore it and are only
        // padded to a multiple of 8, while upside-down ones are rotated and offset in one step.
        bitmapOffset = alignOffset(bitmapOffset, bitmap.getWidth(), rotation, pageWidth);
        switch(rotation) {
            case None:
                return offsetBitmap(bitmap, pageWidth, bitmapOffset);
            case L90:
            case R90:
                return copyAsArgb8888(bitmap);
            case UpsideDown:
                return rotate180WithOffset(bitmap, pageWidth, bitmapOffset);
            // An unexpected rotation raises an assertion, then takes the unrotated path.
            default:
                Debug.raiseAssertion("ここには来ない");
                return offsetBitmap(bitmap, pageWidth, bitmapOffset);
        }
    }

    /**
     * Bitmap printing reports support for both transactions and async mode, as PrintNormalMethod
     * does and PrintImmediateMethod does not.
     */
    @Override
    public boolean supportTransaction() {
        return true;
    }

    @Override
    public boolean supportAsyncMode() {
        return true;
    }
}
