/*
 * Builds the printer byte stream for one barcode print request and packages it as command tokens.
 * The constructor validates everything first: whether the printer supports the barcode type, the
 * text position code, and whether the barcode width fits at the requested position within the
 * maximum size from BaseBarcode.getMaxSizeOfBarcode. Only then does it create the matching BaseBarcode
 * subclass and wrap that object's printer command. The wrapping puts a rotation-specific prefix
 * before the command and a suffix after it that undoes the positioning. The finished stream
 * becomes the second of two tokens, after a header token from BaseTextMethod.buildHeader. The
 * helpers are static and keep no state, so the only instance state is the token list, which is
 * fixed once the constructor returns.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.BaseBarcode;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.Codabar;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.Code128;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.Code39;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.Ean13;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.Ean8;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.Encoding;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.Itf;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.Pdf417;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.QrCode;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.UpcA;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.UpcE;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarExpanded;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarExpandedStacked;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarLimited;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarOmnidirectional;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarStacked;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarStackedOmnidirectional;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.gs1databar.Gs1DataBarTruncated;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.maxicode.BaseMaxiCode;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.maxicode.MaxiCode2;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.maxicode.MaxiCode3;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.maxicode.MaxiCode4;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.maxicode.MaxiCode6;

import app.printer.spec.BarcodeCapability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 印刷バーコード メソッド
 */
final class PrintBarcodeMethod extends BaseTextMethod implements SendableMethod {
    /**
     * 印刷バーコード メソッド名
     */
    @NonNull
    private static final String PRINT_BARCODE_NAME = "printBarCode";

    /**
     * 空白(margin)のデフォルト値。
     */
    private static final int DEFAULT_MARGIN = 3;

    /**
     * QRコードのエラー訂正レベルのデフォルト値。
     */
    @NonNull
    private static final QrCode.ErrorCorrectionLevel DEFAULT_QR_ERROR_LEVEL = QrCode.ErrorCorrectionLevel.M;

    /**
     * メソッドで発行されるすべてのトークンを展開したリスト
     */
    @NonNull
    private final ArrayList<CommandToken> tokens;

    /**
     * コンストラクタ
     *
     * @param data           データ
     * @param barcode        バーコードの種類
     * @param size           サイズ
     * @param position       位置
     * @param textPosition   文字の位置
     * @param rotation       回転
     * @param configuration  印刷設定
     * @param charConv       エンコード変換
     * @param qrCodeEncoding QRコードのエンコード
     * @param holder         プリンター プロパティ ホルダー
     * @param controller     印刷速度コントローラー
     * @throws PosException 不正なオプション値が指定された場合
     */
    PrintBarcodeMethod(
            @NonNull final String data,
            final int barcode,
            @NonNull final Size size,
            final int position,
            final int textPosition,
            @NonNull final Rotation rotation,
            @NonNull final PrinterConfiguration configuration,
            @NonNull final BinaryConversion charConv,
            @Nullable final Encoding qrCodeEncoding,
            @NonNull final PrinterPropertyHolder holder,
            @NonNull final PrintSpeedController controller) throws PosException {
        // super
        super(PRINT_BARCODE_NAME);


        // プリンター 機能アサート
        PrintBarcodeMethod.checkCapability(barcode, configuration.getPrinterSpecification().getBarcodeCapability());

        // 配置 値チェック
        PrintBarcodeMethod.checkTextPosition(textPosition);

        // 位置とバーコードサイズ 整合チェック
        final Size maxSize = BaseBarcode.getMaxSizeOfBarcode(
                barcode,
                configuration.getPrinterSpecification(),
                configuration.getPrintingWidth().toDots(),
                rotation
        );
        // The width check runs before createBarcode, so a barcode that cannot fit is rejected
        // before any data is encoded. The same maxSize is then passed on to the two-dimensional
        // and GS1 constructors.
        checkSizeFits(barcode, position, size, maxSize);

        // コマンドバイナリ 構築
        final BaseBarcode barcodeData = PrintBarcodeMethod.createBarcode(
                data,
                barcode,
                size,
                maxSize,
                textPosition,
                qrCodeEncoding,
                charConv
        );
        // The stream is assembled in a fixed order: ESC d 0, a rotation-dependent prefix, the
        // bytes from barcodeData.getPrinterCommand(), then the suffix from buildFeedCommand. The
        // suffix has to come last because it resets settings that the prefix changed.
        final MutableByteArray commandBuffer = PrintBarcodeMethod.buildCommand(
                rotation,
                position,
                configuration,
                barcodeData
        );

        // トークン リスト 初期化
        this.tokens = new ArrayList<>();

        // ヘッダー トークン 生成 収納
        this.tokens.add(
                BaseTextMethod.buildHeader(PosPrinterConst.PTR_CS_ASCII, holder, configuration, controller)
        );

        // 印刷コマンド トークン 生成 収納
        this.tokens.add(
                new CommandToken(
                        CommandTokenType.PrintBarcode,
                        commandBuffer.getBinary(),
                        ErrorCode.Success
                )
        );
    }

    /**
     * 印刷コマンド構築
     *
     * @param rotation      回転
     * @param position      位置
     * @param configuration 印刷設定
     * @param barcodeData   バーコードデータ
     *
     * @return プリンター コマンド バッファ
     *
     */
    @NonNull
    private static MutableByteArray buildCommand(
            @NonNull final Rotation rotation,
            final int position,
            @NonNull final PrinterConfiguration configuration,
            @NonNull final BaseBarcode barcodeData) {
        // バッファー 初期化
        final MutableByteArray buffer = new MutableByteArray();

        // ESC d 0
        buffer.add((byte) 0x1B);
        buffer.add((byte) 0x64);
        buffer.add((byte) 0x00);

        // 回転ごとに異なるコマンドを追加
        switch (rotation) {
            // None and UpsideDown both go through buildAlignCommand and differ only in the flag,
            // which becomes the third byte of the ESC { sequence. UpsideDown passes 1 there, and
            // buildFeedCommand later writes ESC { 0 again.
            case None:
                buffer.add(PrintBarcodeMethod.buildAlignCommand(false, position));
                break;

            // R90 passes true and L90 passes false, giving 0x03 or 0x01 at index 4 of the image
            // header. Both use the printing width in dots and the size reported by the barcode
            // object.
            case R90:
                buffer.add(PrintBarcodeMethod.buildImageHeader(
                        true,
                        configuration.getPrintingWidth().toDots(),
                        barcodeData.getSize()
                ));
                break;

            case L90:
                buffer.add(PrintBarcodeMethod.buildImageHeader(
                        false,
                        configuration.getPrintingWidth().toDots(),
                        barcodeData.getSize()
                ));
                break;

            case UpsideDown:
                buffer.add(PrintBarcodeMethod.buildAlignCommand(true, position));
                break;

            // Any other rotation adds no prefix, so the barcode command follows ESC d 0 directly.
            default:
                break;
        }

        // バーコード 印刷コマンド
        buffer.add(barcodeData.getPrinterCommand());

        // 送り コマンド 追加
        buffer.add(PrintBarcodeMethod.buildFeedCommand(rotation, position));

        // 実行し、戻る
        return buffer;
    }

    /**
     * バーコード印刷のイメージヘッダーを作成する。
     *
     * @param leftSideways 横イメージフラグ
     * @param printWidth   印刷可能幅
     * @param imageSize    イメージサイズ
     *
     * @return プリンターコマンド バイナリ配列
     *
     */
    @NonNull
    private static byte[] buildImageHeader(final boolean leftSideways, final int printWidth, @NonNull final Size imageSize) {
        // 基本コマンド 構築
        final byte[] command = new byte[19];
        // The header is 19 bytes: eleven fixed bytes with one rotation byte at index 4, then three
        // 16-bit values written low byte first. These are the printing width, the image width and,
        // after 0x1D 0x24, the image height.
        command[0] = 0x1B;
        command[1] = 0x4C;
        command[2] = 0x1B;
        command[3] = 0x54;
        if (leftSideways) {
            command[4] = 0x03;
        } else {
            command[4] = 0x01;
        }
        command[5] = 0x1B;
        command[6] = 0x57;
        command[7] = 0x00;
        command[8] = 0x00;
        command[9] = 0x00;
        command[10] = 0x00;
        // Each value is split with % 256 and / 256. For example, a printing width of 576 dots
        // becomes 64 followed by 2. Two bytes hold at most 65535.
        command[11] = (byte) (printWidth % 256);
        command[12] = (byte) (printWidth / 256);
        command[13] = (byte) (imageSize.getWidth() % 256);
        command[14] = (byte) (imageSize.getWidth() / 256);
        command[15] = 0x1D;
        command[16] = 0x24;
        // The height is encoded the same way as the two widths, low byte then high byte.
        command[17] = (byte) (imageSize.getHeight() % 256);
        command[18] = (byte) (imageSize.getHeight() / 256);

        // 実行, 戻る
        return command;
    }

    /**
     * 位置指定コマンドを作成する。
     *
     * @param upsideDown 倒立印刷フラグ
     * @param position 位置
     *
     * @return プリンター コマンド バイナリ配列
     *
     */
    @NonNull
    private static byte[] buildAlignCommand(final boolean upsideDown, final int position) {
        // 配列 確保（負の位置は揃え指定で 6 バイト）
        final byte[] command = new byte[(position < 0) ? 6 : 7];
        // Every variant starts with ESC { and a flag of 1 for upside-down or 0 otherwise. The
        // position then decides whether the array needs six or seven bytes.
        command[0] = 0x1B;
        command[1] = 0x7B;
        if (upsideDown) {
            command[2] = 0x01;
        } else {
            command[2] = 0x00;
        }

        // Positions -1, -2 and -3 emit ESC a with parameter 0, 1 or 2 and fill exactly six bytes.
        // Any other position emits GS L with the position as a low and high byte pair and needs
        // the seventh byte. For example, 300 becomes 44 followed by 1.
        switch (position) {
            case PosPrinterConst.PTR_BC_LEFT:
                command[3] = 0x1B;
                command[4] = 0x61;
                command[5] = 0x00;
                break;

            case PosPrinterConst.PTR_BC_CENTER:
                command[3] = 0x1B;
                command[4] = 0x61;
                command[5] = 0x01;
                break;

            case PosPrinterConst.PTR_BC_RIGHT:
                command[3] = 0x1B;
                command[4] = 0x61;
                command[5] = 0x02;
                break;

            default:
                command[3] = 0x1D;
                command[4] = 0x4C;
                command[5] = (byte) (position % 256);
                command[6] = (byte) (position / 256);
                break;
        }

        // 実行, 戻る
        return command;
    }

    /**
     * 印刷が完了した後、印刷位置を元に戻すコマンドを作成する。
     *
     * @param rotation 回転
     * @param position 位置
     *
     * @return プリンター コマンド バイナリ配列
     *
     */
    @NonNull
    private static byte[] buildFeedCommand(@NonNull final Rotation rotation, final int position) {
        // バッファー 初期化
        final MutableByteArray buffer = new MutableByteArray();

        // 回転ごとに異なるコマンドを追加
        switch (rotation) {
            // With no rotation, the suffix starts with a single 0x0A.
            case None:
                buffer.add((byte) 0x0A);
                break;

            // Both sideways rotations share one fixed five-byte sequence ending in 0x0A, which
            // follows the image-header prefix built by buildImageHeader.
            case R90:
            case L90:
                buffer.add((byte) 0x1B);
                buffer.add((byte) 0x0C);
                buffer.add((byte) 0x1B);
                buffer.add((byte) 0x53);
                buffer.add((byte) 0x0A);
                break;

            // The upside-down suffix writes GS L 0 0 and ESC { 0. These clear the values that
            // buildAlignCommand set for this rotation before the barcode was printed.
            case UpsideDown:
                // 改行
                buffer.add((byte) 0x0A);

                // GS L 0 0
                buffer.add((byte) 0x1D);
                buffer.add((byte) 0x4C);
                buffer.add((byte) 0x00);
                buffer.add((byte) 0x00);

                // ESC { 0
                buffer.add((byte) 0x1B);
                buffer.add((byte) 0x7B);
                buffer.add((byte) 0x00);
                break;

            default:
                break;
        }

        // 配置 異なるコマンドごと 追加
        switch (position) {
            // Positions -2 and -3 selected ESC a 1 or 2 in the prefix, so ESC a 0 is sent here.
            // Position -1 emits nothing because the value it selected was already 0.
            case PosPrinterConst.PTR_BC_RIGHT:
            case PosPrinterConst.PTR_BC_CENTER:
                // ESC a 0
                buffer.add((byte) 0x1B);
                buffer.add((byte) 0x61);
                buffer.add((byte) 0x00);
                break;

            case PosPrinterConst.PTR_BC_LEFT:
                break;

            // Non-negative positions were written through GS L, so the margin is reset to 0 0.
            // This is also sent for R90 and L90, although their prefix contained no GS L.
            default:
                // GS L 0 0
                buffer.add((byte) 0x1D);
                buffer.add((byte) 0x4C);
                buffer.add((byte) 0x00);
                buffer.add((byte) 0x00);
                break;
        }

        // 実行, 戻る
        return buffer.getBinary();
    }

    /**
     * {@link BaseBarcode} インスタンス 作成
     *
     * @param data           データ
     * @param barcode        バーコードの種類
     * @param size           サイズ
     * @param maxSize        最大サイズ
     * @param textPosition   文字の位置
     * @param qrCodeEncoding QRコードのエンコード
     * @param charConv       エンコード変換
     *
     * @return 印刷バーコード ベース バーコード
     *
     * @throws PosException 正しくないバーコードタイプが指定された場合、または QRコードのエンコードが未指定の場合
     */
    @NonNull
    private static BaseBarcode createBarcode(@NonNull final String data, final int barcode, @NonNull final Size size,
                                             @NonNull final Size maxSize, final int textPosition, @Nullable final Encoding qrCodeEncoding,
                                             @NonNull final BinaryConversion charConv) throws PosException {
        // Each numeric type code maps to exactly one BaseBarcode subclass. checkCapability accepts
        // this same set of codes and runs first in the constructor, so the default branch here is
        // not reached through the constructor. The one-dimensional types 101 to 110 receive the
        // text position code. The other types receive maxSize instead.
        switch (barcode) {
            case PosPrinterConst.PTR_BCS_UPCA: {
                return new UpcA(data, size, textPosition, charConv);
            }

            case PosPrinterConst.PTR_BCS_UPCE: {
                return new UpcE(data, size, textPosition, charConv);
            }

            case PosPrinterConst.PTR_BCS_EAN8: {
                return new Ean8(data, size, textPosition, charConv);
            }

            case PosPrinterConst.PTR_BCS_EAN13: {
                return new Ean13(data, size, textPosition, charConv);
            }

            case PosPrinterConst.PTR_BCS_ITF: {
                return new Itf(data, size, textPosition, charConv);
            }

            case PosPrinterConst.PTR_BCS_Codabar: {
                return new Codabar(data, size, textPosition, charConv);
            }

            case PosPrinterConst.PTR_BCS_Code39: {
                return new Code39(data, size, textPosition, charConv);
            }

            case PosPrinterConst.PTR_BCS_Code128: {
                return new Code128(data, size, textPosition, charConv);
            }

            // All seven GS1 DataBar variants get the caller's size, the maximum size and a
            // constant byte 0, and the text position code is not passed to them.
            case PosPrinterConst.PTR_BCS_GS1DATABAR: {
                return new Gs1DataBarOmnidirectional(data, size, maxSize, (byte) 0, charConv);
            }

            case 506: {
                return new Gs1DataBarTruncated(data, size, maxSize, (byte) 0, charConv);
            }

            case 507: {
                return new Gs1DataBarStacked(data, size, maxSize, (byte) 0, charConv);
            }

            case PosPrinterConst.PTR_BCS_GS1DATABAR_S: {
                return new Gs1DataBarStackedOmnidirectional(data, size, maxSize, (byte) 0, charConv);
            }

            case 509: {
                return new Gs1DataBarLimited(data, size, maxSize, (byte) 0, charConv);
            }

            case PosPrinterConst.PTR_BCS_GS1DATABAR_E: {
                return new Gs1DataBarExpanded(data, size, maxSize, (byte) 0, charConv);
            }

            case PosPrinterConst.PTR_BCS_GS1DATABAR_E_S: {
                return new Gs1DataBarExpandedStacked(data, size, maxSize, (byte) 0, charConv);
            }

            // PDF417 is created with the constant arguments 5 and 4 whatever the input data is.
            case PosPrinterConst.PTR_BCS_PDF417: {
                return new Pdf417(data, (short) 5, (byte) 4, size, maxSize, charConv);
            }

            // The MaxiCode variants take no caller size. checkSizeFits measures these four codes
            // with BaseMaxiCode.MAX_SIZE to match.
            case PosPrinterConst.PTR_BCS_MAXICODE: {
                return new MaxiCode2(data, maxSize, charConv);
            }

            case 501: {
                return new MaxiCode3(data, maxSize, charConv);
            }

            case 502: {
                return new MaxiCode4(data, maxSize, charConv);
            }

            case 503: {
                return new MaxiCode6(data, maxSize, charConv);
            }

            // A QR code needs an encoding. If it is null, the result is a PosException with
            // ErrorCode.Failure rather than the Illegal code used by the capability check. The
            // error level is always DEFAULT_QR_ERROR_LEVEL, and the integer argument is fixed at
            // 0.
            case PosPrinterConst.PTR_BCS_QRCODE: {
                if (null == qrCodeEncoding) {
                    // エンコード未指定
                    throw new PosException(ErrorCode.Failure);
                }
                return new QrCode(data, size, maxSize, qrCodeEncoding, DEFAULT_QR_ERROR_LEVEL, 0, charConv);
            }

            // Reached only with a code outside the mapped set. The null return follows two calls
            // that report the error.
            default: {
                // ここに来たら バグ
                Debug.raiseAssertion("バーコードタイプが範囲外");
                Utility.raiseIllegalException();
                return null;
            }
        }
    }

    /**
     * コンストラクタの引数をチェックする（文字の位置）。
     *
     * @param textPosition 値
     *
     * @throws PosException 不正なオプション値が指定された場合
     */
    private static void checkTextPosition(final int textPosition) throws PosException {
        // Only PTR_BC_TEXT_NONE, PTR_BC_TEXT_ABOVE and PTR_BC_TEXT_BELOW (-11, -12 and -13)
        // pass, and any other value calls Utility.raiseIllegalException.
        switch (textPosition) {
            case PosPrinterConst.PTR_BC_TEXT_BELOW:
            case PosPrinterConst.PTR_BC_TEXT_ABOVE:
            case PosPrinterConst.PTR_BC_TEXT_NONE:
                break;

            default:
                Utility.raiseIllegalException();
                break;
        }
    }

    /**
     * コンストラクタの引数をチェックする（印刷できるサイズかどうかをチェック）。
     *
     * <p>MaxiCode は固定の最大サイズで幅を判定する。本メソッドでは {@link Size#getHeight()} は参照しない。
     * </p>
     *
     * @param barcode  バーコードの種類
     * @param position 位置
     * @param size     サイズ
     * @param maxSize  最大サイズ
     *
     * @throws PosException 不正なオプション値が指定された場合
     */
    private static void checkSizeFits(final int barcode, final int position, @NonNull final Size size,
                                      @NonNull final Size maxSize) throws PosException {
        // MaxiCode は固定サイズ
        final Size realSize;
        // For codes 202, 501, 502 and 503 the caller's size is ignored and the fixed
        // BaseMaxiCode.MAX_SIZE is used.
        switch (barcode) {
            case PosPrinterConst.PTR_BCS_MAXICODE:
            case 501:
            case 502:
            case 503:
                realSize = BaseMaxiCode.MAX_SIZE;
                break;

            default:
                realSize = size;
                break;
        }

        // 値チェック
        if (position >= 0) {
            if (position + realSize.getWidth() > maxSize.getWidth()) {
                Utility.raiseIllegalException();
            }
        } else {
            // Negative positions are the alignment codes handled by ESC a, so only the width
            // itself is compared with the maximum.
            if (realSize.getWidth() > maxSize.getWidth()) {
                Utility.raiseIllegalException();
            }
        }
    }

    /**
     * 指定したバーコードタイプを印刷できるかをチェックする。
     *
     * @param barcode    バーコードの種類
     * @param capability プリンター機能
     *
     * @throws PosException 指定したバーコードタイプをプリンターが印刷できない場合
     */
    private static void checkCapability(final int barcode, @NonNull final BarcodeCapability capability) throws PosException {
        // 指定したコードがサポートされているかチェック
        switch (barcode) {
            // The one-dimensional codes are accepted without consulting the capability object.
            case PosPrinterConst.PTR_BCS_UPCA:
            case PosPrinterConst.PTR_BCS_UPCE:
            case PosPrinterConst.PTR_BCS_EAN8:
            case PosPrinterConst.PTR_BCS_EAN13:
            case PosPrinterConst.PTR_BCS_ITF:
            case PosPrinterConst.PTR_BCS_Codabar:
            case PosPrinterConst.PTR_BCS_Code39:
            case PosPrinterConst.PTR_BCS_Code128:
                // 一次元バーコードは無条件に印刷可
                break;

            // All seven GS1 DataBar codes depend on the single supportsGs1DataBar flag.
            case PosPrinterConst.PTR_BCS_GS1DATABAR:
            case 506:
            case 507:
            case PosPrinterConst.PTR_BCS_GS1DATABAR_S:
            case 509:
            case PosPrinterConst.PTR_BCS_GS1DATABAR_E:
            case PosPrinterConst.PTR_BCS_GS1DATABAR_E_S:
                // GS1 DataBar
                if (!capability.supportsGs1DataBar()) {
                    throw new PosException(ErrorCode.Illegal);
                }
                break;

            case PosPrinterConst.PTR_BCS_PDF417:
                // PDF417だけ
                if (!capability.supportsPdf417()) {
                    throw new PosException(ErrorCode.Illegal);
                }
                break;

            case PosPrinterConst.PTR_BCS_QRCODE:
                if (!capability.supportsQrCode()) {
                    throw new PosException(ErrorCode.Illegal);
                }
                break;

            case PosPrinterConst.PTR_BCS_MAXICODE:
            case 501:
            case 502:
            case 503:
                if (!capability.supportsMaxiCode()) {
                    throw new PosException(ErrorCode.Illegal);
                }
                break;

            // Unknown codes are rejected here with ErrorCode.Illegal, before createBarcode is ever
            // called.
            default:
                throw new PosException(ErrorCode.Illegal);
        }
    }

    /**
     * Returns a read-only view over the two tokens built by the constructor. Callers cannot add or
     * remove tokens through it.
     */
    @Override
    @NonNull
    public Collection<CommandToken> getTokenList() {
        return Collections.unmodifiableCollection(this.tokens);
    }

    /**
     * These three flags return constants and never depend on the constructor arguments.
     */
    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public boolean supportTransaction() {
        return true;
    }

    @Override
    public boolean supportAsyncMode() {
        return true;
    }
}
