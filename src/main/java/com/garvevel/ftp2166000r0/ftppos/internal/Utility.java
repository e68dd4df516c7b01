/*
 * Static helpers for the printer code. They pick a font size from a PrinterSpecification and derive
 * per-line character counts, line-feed amounts and line counts from it. They also convert
 * coordinates between map modes and device dots, build a model-dependent command prefix, and turn
 * a library error code plus printer status into an ErrorCodes pair. The helpers keep no state.
 * Several report impossible input through Debug.raiseAssertion and then return a fallback value
 * instead of throwing, and the line helpers return 0 whenever the font spec has line feed
 * disabled.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;

import app.printer.spec.PrinterSpecification;
import app.printer.spec.LineWidthEntry;
import app.printer.spec.ModelType;

import java.util.Collection;
import java.util.List;

public final class Utility {

    /**
     * Blocks the calling thread for time milliseconds. An interruption only triggers an assertion,
     * and because Thread.sleep clears the interrupted flag when it throws, callers cannot see that
     * it happened.
     */
    static void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException expected) {
            Debug.raiseAssertion("スリープで例外");
        }
    }

    @NonNull
    static Size selectSize(@NonNull PrinterSpecification specification) {
        List<Size> fontSizes = specification.getPrinterStyle().getFontSizes();
        // Falls back to the first listed size when the default size is not in the list; an empty
        // list makes get(0) throw IndexOutOfBoundsException.
        Size result = fontSizes.get(0);
        for (Size size : fontSizes) {
            if (size.equals(FontSizeConstants.defaultFontSize)) {
                result = FontSizeConstants.defaultFontSize;
                break;
            }
        }

        return result;
    }

    /**
     * プリンターの一行当たりのフォント数を計算する。<br>
     * 注意:小数点以下切り捨て
     *
     * @param specification プリンター情報
     * @return 一行当たりのフォント数
     */
    static int computeFontCount(int printWidth, @NonNull PrinterSpecification specification) {
        // Integer division floors the result: a printWidth of 384 with a selected width of 12
        // gives 32, and 390 also gives 32.
        return printWidth / selectSize(specification).getWidth();
    }

    /**
     * Looks up the value stored for key in the line width table and scales it down by the integer
     * ratio key / defaultKey. It returns 0 when line feed is disabled, and a key absent from the
     * table also leaves the result at 0.
     */
    static int getValueForKey(int key, int defaultKey, @NonNull PrinterSpecification specification) {
        if (!specification.getPrinterStyle().isLineFeedEnabled()) {
            return 0;
        }

        Collection<LineWidthEntry> entries = specification.getLineWidths().values();
        int result = 0;
        for (LineWidthEntry entry : entries) {
            if (entry.getDots() == key) {
                result = entry.getDots();
                break;
            }
        }

        // Example: key 24, defaultKey 12 and stored value 48 give 48 / (24 / 12) = 24. The divisor
        // is itself an integer division, so key 30 divides by 2, not 2.5. A key below defaultKey
        // makes the divisor 0, and this line then throws ArithmeticException.
        result /= key / defaultKey;

        return result;
    }

    static int computeLineCount(int length, int fontHeight, @NonNull PrinterSpecification specification) {
        if (!specification.getPrinterStyle().isLineFeedEnabled()) {
            return 0;
        }

        // A zero or negative height would divide by zero or give a meaningless count, so it is
        // rejected before the division.
        if (fontHeight < 1) {
            Debug.raiseAssertion("ありえない改行量");
            return 0;
        }

        // Counts how many whole fontHeight steps fit in length, rounding down.
        int result = length / fontHeight;

        // An exact multiple drops one line when the spec does not count the last line: length 48
        // with height 24 gives 2, or 1 here; length 50 stays 2 either way.
        if ((length % fontHeight == 0) && !specification.getPrinterStyle().isLastLineCounted()) {
            result--;
        }
        return result;
    }

    public static int convertToUnsigned(byte value) {
        // Masks off sign extension so a byte reads as 0 to 255; (byte) -1 becomes 255.
        return value & 0xff;
    }

    /**
     * Always throws, so callers can use it to end the current path with ErrorCode.Illegal and a
     * message.
     */
    static void raiseIllegalParameter(@NonNull String message) throws PosException {
        throw new PosException(ErrorCode.Illegal, message);
    }

    public static void raiseIllegalException() throws PosException {
        throw new PosException(ErrorCode.Illegal);
    }

    private static final double MM_PER_INCH = 25.4;

    /**
     * 論理座標からデバイス座標に変換する。
     *
     * @param mapMode mapMode
     * @return デバイス座標のx座標
     */
    static int toDeviceUnits(int dotX, int mapMode, int logicalResolution) {
        // Mode 1 passes dotX through, and the other modes scale by logicalResolution in double
        // arithmetic and truncate toward zero when cast back to int. Example for mode 4: dotX 50
        // at resolution 203 gives 50 * 203 / 100 = 101.5, returned as 101.
        switch (mapMode) {
            case PosPrinterConst.PTR_MM_DOTS:
                return dotX;
            case PosPrinterConst.PTR_MM_TWIPS:
                return (int) (dotX * MM_PER_INCH / (1.0 / logicalResolution * 1440.));
            case PosPrinterConst.PTR_MM_ENGLISH:
                return (int) ((double) dotX * logicalResolution / 1000.0 * MM_PER_INCH);
            case PosPrinterConst.PTR_MM_METRIC:
                return (int) ((double) dotX * logicalResolution / 100.0);
        }

        // Any mode outside 1 to 4 asserts and returns dotX unchanged, the same as mode 1.
        Debug.raiseAssertion("mapModeが範囲外");
        return dotX;
    }

    /**
     * デバイス座標から論理座標に変換する。
     *
     * @param mapMode mapMode
     * @return 論理座標のx座標
     */
    static int toMapUnits(int dotX, int mapMode, int logicalResolution) {
        // Applies the inverse scaling of each mode in toDeviceUnits and also truncates. Mode 4
        // with dotX 101 at resolution 203 gives 49.75, returned as 49, so a round trip from 50 can
        // lose a unit.
        switch (mapMode) {
            case PosPrinterConst.PTR_MM_DOTS:
                return dotX;
            case PosPrinterConst.PTR_MM_TWIPS:
                return (int) (dotX / (double) logicalResolution * 1440.0 / MM_PER_INCH);
            case PosPrinterConst.PTR_MM_ENGLISH:
                return (int) (dotX / (double) logicalResolution * 1000.0 / MM_PER_INCH);
            case PosPrinterConst.PTR_MM_METRIC:
                return (int) (dotX / (double) logicalResolution * 100.);
        }

        Debug.raiseAssertion("mapModeが範囲外");
        return dotX;
    }

    @NonNull
    static byte[] getCommandPrefix(@NonNull PrinterSpecification specification, boolean isSingleDensity) {
        // The Ftp_62hWsl001 model gets a four-byte prefix with a trailing zero byte, and every
        // other model gets three bytes. In both cases only the third byte depends on
        // isSingleDensity, and a new array is returned on each call.
        if (specification.getModelType() == ModelType.Ftp_62hWsl001) {
            byte[] result = new byte[4];
            result[0] = 0x1c;
            result[1] = 0x73;
            result[2] = isSingleDensity ? (byte) 0x32 : (byte) 0x78;
            result[3] = 0x00;
            return result;
        } else {
            byte[] result = new byte[3];
            result[0] = 0x1b;
            result[1] = 0x73;
            result[2] = isSingleDensity ? (byte) 0x62 : (byte) 0x61;
            return result;
        }
    }

    @NonNull
    public static ErrorCodes getErrorCodeAndExtended(@NonNull app.printer.ErrorCode libErrorCode, @NonNull app.printer.PrinterStatus printerStatus) {
        // Cases that do not return fall through to the assertion and Failure below. This includes
        // unlisted codes and a PrinterError with no status flag set.
        switch (libErrorCode) {
            case None:
                return new ErrorCodes(ErrorCode.Success, ErrorCodeExtended.None);
            case Timeout:
                return new ErrorCodes(ErrorCode.Timeout, ErrorCodeExtended.None);
            case IllegalParameter:
                Debug.raiseAssertion("通信ライブラリに渡すパラメーターエラー");
                return new ErrorCodes(ErrorCode.Failure, ErrorCodeExtended.None);
            case Disconnected:
            case NotFoundDevice:
            case FailedConnectingPrinter:
                return new ErrorCodes(ErrorCode.NoHardware, ErrorCodeExtended.None);
            case NoPermissionOrNotSupported:
                return new ErrorCodes(ErrorCode.NoService, ErrorCodeExtended.None);
            case PrinterError: {
                // Status flags are checked in this fixed order, and only the first one set decides
                // the extended code, so earlier checks win when several flags are set at once.
                if (printerStatus.isHeadError()) {
                    return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.HardwareError);
                } else if (printerStatus.isLowVoltage()) {
                    return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.PowerSupplyError);
                } else if (printerStatus.isOverheat()) {
                    return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.HeadTooHot);
                } else if (printerStatus.isRibbonError()) {
                    return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.CutterError);
                } else if (printerStatus.isPaperJam()) {
                    return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.PresenterError);
                } else if (printerStatus.isLabelEnd()) {
                    return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.MarkError);
                } else if (printerStatus.isCoverOpen()) {
                    return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.CoverOpen);
                } else if (printerStatus.isPaperEmpty()) {
                    return new ErrorCodes(ErrorCode.Extended, ErrorCodeExtended.RecEmpty);
                }
            }
        }

        Debug.raiseAssertion("想定外のエラー");
        return new ErrorCodes(ErrorCode.Failure, ErrorCodeExtended.None);
    }

}
