/*
 * Builds the printer command that stores a bitmap under a bit-image number, or a short fixed
 * command when no image is given, and keeps it as one command token. Both constructors call
 * addBitmapTokens, which picks between createStampCommand and createSetBitmapCommand2. The bitmap
 * path converts the image with convertToImageData, using a print area whose width is the
 * configured printing width in dots and whose height is the capability's bitmap height.
 * createBitImageCommand then writes a header and the image bytes. render is the hook that offsets
 * the image, or rotates it 180 degrees and offsets it, before conversion.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.List;

/**
 * メソッド {@code setBitmap()} 処理を表すクラス。
 */
final class SetBitmapMethod extends BaseBitmapMethod {
    @NonNull
    static final String methodName = "setBitmap";

    /**
     * コンストラクタ。
     *
     * @param bitmap 印刷するビットマップ。ビットマップの印刷をしない場合は {@code null}を設定。
     * @param number ビットイメージ番号。
     * @param printArea プリントエリア。
     * @param configuration プリンター設定。
     * @param rotation 回転角度。
     * @param bitmapContext ビットマップ変換コンテキスト。
     * @throws PosException ビットマップデータ作成の処理が不正の場合。
     */
    SetBitmapMethod(@Nullable Bitmap bitmap, int number, @NonNull final PrintArea printArea,
                    @NonNull final PrinterConfiguration configuration, @NonNull final Rotation rotation,
                    @NonNull final BitmapConverter bitmapContext) throws PosException {
        // The token list starts empty; addBitmapTokens adds exactly one token to it.
        super(methodName);

        addBitmapTokens(bitmap, number, printArea, configuration, rotation, bitmapContext);
    }

    /**
     * コンストラクタ。
     *
     * @param fileName 印刷するビットマップのファイル名。ビットマップの印刷をしない場合は {@code null}を設定。
     * @param number ビットイメージ番号。
     * @param printArea プリントエリア。
     * @param configuration プリンター設定。
     * @param rotation 回転角度。
     * @param bitmapContext ビットマップ変換コンテキスト。
     * @throws PosException ビットマップデータ作成の処理が不正の場合。
     */
    SetBitmapMethod(@Nullable String fileName, int number, @NonNull final PrintArea printArea,
                    @NonNull final PrinterConfiguration configuration, @NonNull final Rotation rotation,
                    @NonNull final BitmapConverter bitmapContext) throws PosException {
        super(methodName);
        if (fileName != null) {
            // A file name is first loaded into a bitmap. A null name takes the same no-image path
            // as a null bitmap.
            addBitmapTokens(loadBitmap(fileName), number, printArea, configuration, rotation, bitmapContext);
        } else {
            addBitmapTokens(null, number, printArea, configuration, rotation, bitmapContext);
        }
    }

    @Override
    public boolean supportTransaction() {
        // Returning false keeps PosPrinterController.sendMethod from merging this command into
        // transaction tokens, so it is sent on its own even during a transaction.
        return false;
    }

    @Override
    public boolean supportAsyncMode() {
        // Because this is false, sendMethod always passes false as the driver's indexed flag for
        // this method, whatever asyncMode is.
        return false;
    }

    /**
     * 印刷用のビットマップを作成する。
     *
     * @param image ビットマップ。
     * @param number 番号。
     * @param printAreaWidth 印刷可能範囲の横サイズ。
     * @param rotation 回転角度。
     * @return ビットマップ。
     */
    @Override
    @NonNull
    Bitmap render(@NonNull final Bitmap image, final int number, final int printAreaWidth, @NonNull final Rotation rotation) {
        // The offset depends on the print area width, the image width, the rotation and the image
        // number, and is worked out once for every branch.
        final int offset = BaseBitmapMethod.alignOffset(printAreaWidth, image.getWidth(), rotation, number);

        // Only UpsideDown needs the pixels rotated. None, R90, L90 and any other value only shift
        // the image by the offset.
        switch (rotation) {
            default:
            case None:
            case R90:
            case L90:
                return PrintBitmapMethod.offsetBitmap(image, number, offset);

            case UpsideDown:
                return rotate180WithOffset(image, number, offset);
        }
    }

    private void addBitmapTokens(@Nullable final Bitmap bitmap, final int number, @NonNull final PrintArea printArea,
                                 @NonNull final PrinterConfiguration configuration, @NonNull final Rotation rotation,
                                 @NonNull final BitmapConverter bitmapContext) throws PosException {
        byte[] commandData;
        CommandTokenType commandTokenType;
        // With a null bitmap the command carries just the number, and no image data is converted.
        if (bitmap == null) {
            // The int number is narrowed to a byte, so only its low 8 bits reach the command.
            commandData = createStampCommand((byte) number);
            commandTokenType = CommandTokenType.DeleteBitmap;
        } else {
            commandData = createSetBitmapCommand2(bitmap, printArea, (byte) number, rotation, configuration, bitmapContext);
            commandTokenType = CommandTokenType.StampDownload;
        }
        tokens.add(new CommandToken(commandTokenType, commandData, ErrorCode.Success));
    }

    @NonNull
    private byte[] createSetBitmapCommand2(@NonNull final Bitmap bitmap, @NonNull final PrintArea printArea,
                                           final byte number, @NonNull final Rotation rotation,
                                           @NonNull final PrinterConfiguration configuration,
                                           @NonNull final BitmapConverter bitmapContext) throws PosException {

        // The same Size is passed twice to convertToImageData below.
        final Size printAreaSize = new Size(configuration.getPrintingWidth().toDots(),
                configuration.getPrinterSpecification().getBitmapHeight());
        // A zero bitmap height in the capability means the model cannot store bitmaps, so the call
        // is rejected as Illegal before any conversion.
        if (printAreaSize.getHeight() == 0) {
            throw new PosException(ErrorCode.Illegal, "setBitmap is not supported");
        }

        final List<BitImageData> bitImages = convertToImageData(bitmap, printArea, printAreaSize, rotation, configuration, printAreaSize, bitmapContext);
        if (bitImages.size() > 1) {
            // Only the first BitImageData is encoded. If conversion split the image, the assertion
            // reports it and the later parts are not sent.
            Debug.raiseAssertion("createSetBitmapCommand() ビットイメージが複数に分割されている。");
        }
        final MutableByteArray bitImageCommands = new MutableByteArray();
        bitImageCommands.add(createBitImageCommand(bitImages.get(0), number, configuration).getBinary());
        return bitImageCommands.getBinary();
    }

    @NonNull
    private static MutableByteArray createBitImageCommand(@NonNull final BitImageData bitmapData, final byte number,
                                                          @NonNull final PrinterConfiguration configuration) throws PosException {
        final MutableByteArray bitImageCommands = new MutableByteArray();

        bitImageCommands.add((byte)0x1d); // 1d
        bitImageCommands.add((byte)0x26); // 26
        bitImageCommands.add(number); // ビットイメージ番号
        // The width is stored as a count of 8-dot bytes, for example 384 dots gives 48.
        bitImageCommands.add((byte)(bitmapData.width / 8));
        // The column count is split into a low byte here and a high byte below, for example 300
        // columns gives 44 then 1.
        bitImageCommands.add((byte)(bitmapData.height % 256));

        // The complete command, with the high column byte and the image data, is built only when
        // the model supports column scan. Otherwise a PosException with Failure is thrown.
        if (configuration.getPrinterSpecification().isColumnScanSupported()) {
            bitImageCommands.add((byte)(bitmapData.height / 256));
            if(bitmapData.binary == null) {
                // A null binary is reported through raiseIllegalParameter before the data is
                // appended.
                Utility.raiseIllegalParameter("bitImageData.mBinary == null");
            }
            bitImageCommands.add(bitmapData.binary);
        } else {
            bitImageCommands.add((byte)0);
            throw new PosException(ErrorCode.Failure, "Column scan is not supported");
        }
        return bitImageCommands;
    }

    @NonNull
    private static byte[] createStampCommand(byte stampNumber) {
        // Six bytes: the same two leading values as createBitImageCommand (29 and 38), then the
        // stamp number, then three zero bytes.
        return new byte[] {
                (byte)((char)29), (byte)((char)38), (byte)stampNumber, (byte)0, (byte)0, (byte)0
        };

    }
}
