package com.garvevel.ftp2166000r0.ftppos.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PosPrinter;
import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.Encoding;

public class PosPrinterAfterClaim {
    @NonNull
    private final PrinterConfiguration configuration;
    @NonNull
    private final PosPrinterController session;
    @NonNull
    private final SimpleProperty<BinaryConversion> binaryConversion = SimplePropertyGenerator.binaryConversionProperty();
    @NonNull
    private final SimpleProperty<Encoding> encoding = SimplePropertyGenerator.encodingProperty();
    @NonNull
    private final SimpleProperty<ImagePrintMode> imagePrintMode = SimplePropertyGenerator.imagePrintModeProperty();
    @NonNull
    private final HalftoneController halftoneController = new HalftoneController();
    @NonNull
    private final CommandBufferPair logos = new CommandBufferPair();
    @NonNull
    private final PrintSpeedController speedController;
    @NonNull
    private final PrinterProperties printOptions;
    @NonNull
    private final SimpleProperty<String> healthCheckResult = SimplePropertyGenerator.stringProperty();
    @NonNull
    private static final String healthCheckSuccessMessage = "Internal HCheck: Successful";
    @NonNull
    private static final String healthCheckOffMessage = "Internal HCheck: OFF/OFFLINE";

    /**
     * The session is tied to the receipt station and gets the rotateSpecial, state and
     * freezeEvents properties once, here. initOptions is kept as printOptions, so asyncMode,
     * characterSet, mapMode and receiptState are read afresh on each call.
     */
    public PosPrinterAfterClaim(@NonNull PrinterConfiguration configuration, @Nullable Context context, @NonNull PosPrinter port, @NonNull EventCallbacks eventCallbacks
    , @NonNull GettableProperty<Integer> onlineNotify, @NonNull PrinterProperties initOptions) throws PosException {
        this.configuration = configuration;
        printOptions = initOptions;

        session = new PosPrinterController(Station.Receipt, configuration, context, port, eventCallbacks, onlineNotify, initOptions.rotateSpecial, initOptions.state, initOptions.freezeEvents);
        speedController = new PrintSpeedController(this.configuration);
    }

    /**
     * Level 1 sends nothing to the printer. It only maps the session's current online flag to one
     * of the two messages and logs the change.
     */
    private void updateHealthCheckStatus() throws PosException {
        if (session.status.isOnline()) {
            healthCheckResult.setWithLog(healthCheckSuccessMessage);
        } else {
            healthCheckResult.setWithLog(healthCheckOffMessage);
        }
    }

    /**
     * The success message is stored only if sendMethod returns normally. On failure the off
     * message is recorded first and the exception is rethrown, so the caller still sees the error.
     */
    private void runHealthCheck(@NonNull String healthCheckText, int version) throws PosException {
        try {
            CheckHealthExternalMethod method = new CheckHealthExternalMethod(healthCheckText, version, configuration.getDeviceName()
                , printOptions.receiptState, configuration, logos, speedController);
            session.sendMethod(method, printOptions.asyncMode.getWithoutLog());
            healthCheckResult.setWithoutLog(healthCheckSuccessMessage);
        } catch (PosException e) {
            healthCheckResult.setWithoutLog(healthCheckOffMessage);
            throw e;
        }
    }

    /**
     * Reached from directIO command 10, which makes no enabled or busy check of its own, so
     * both checks run here.
     */
    private void sendBinary(@NonNull byte[] data) throws PosException {
        checkEnabled();
        checkBusy();
        SendBinary method = new SendBinary(data);
        session.sendMethod(method, printOptions.asyncMode.getWithoutLog());
    }

    @NonNull
    private BaseBitmapMethod.PrintArea createBitmapArea(int width, int posX) throws PosException {
        switch (posX) {
            // predefined alignment codes are passed through unchanged
            case PosPrinterConst.PTR_BM_RIGHT:
            case PosPrinterConst.PTR_BM_CENTER:
            case PosPrinterConst.PTR_BM_LEFT:
                break;
            default: {
                int requested = posX;
                posX = toDots(posX);
                if (requested < 0 || posX >= configuration.getPrintingWidth().toDots()) {
                    Utility.raiseIllegalException();
                }
            }
        }

        // Runs after the position checks, so a bad position is reported before a busy state.
        checkBusy();

        // -11 leaves the width unconverted
        if (width != PosPrinterConst.PTR_BM_ASIS) {
            if (width <= 0) {
                Utility.raiseIllegalException();
            }
            width = toDots(width);
            // A small positive width can round down to 0 dots, so it is raised to 1 to keep a
            // non-empty area.
            if (width == 0) {
                width = 1;
            }
            // With a printing width of 576 dots, posX 500 and width 100 give 600, which is above
            // 576 and so is rejected.
            if (posX + width > configuration.getPrintingWidth().toDots()) {
                throw new PosException(ErrorCode.Extended, ErrorCodeExtended.TooBig);
            }
        }

        return new BaseBitmapMethod.PrintArea(width, posX);
    }

    private void checkEnabled() throws PosException {
        if (!session.deviceEnabled.getWithoutLog()) {
            throw new PosException(ErrorCode.Disabled);
        }
    }
    /**
     * Enabled is checked first, so a disabled device reports Disabled even for a wrong station.
     */
    private void checkStation(int station) throws PosException {
        checkEnabled();
        // only the receipt station (2) is supported
        if (station != PosPrinterConst.PTR_S_RECEIPT) {
            throw new PosException(ErrorCode.Illegal, "Station is not PosPrinterConst.PTR_S_RECEIPT");
        }
    }
    /**
     * Execution state 3 counts as busy only while printOptions.asyncMode is false; state 4 always
     * counts as busy.
     */
    private void checkBusy() throws PosException {
        if (!printOptions.asyncMode.getWithoutLog() && session.getState() == 3) {
            throw new PosException(ErrorCode.Busy);
        }
        if (session.getState() == 4) {
            throw new PosException(ErrorCode.Busy);
        }
    }
    // converts a value in the configured units to printer dots
    private int toDots(int source) {
        // Uses the mode held in printOptions.mapMode and the configured resolution as the
        // conversion settings.
        return Utility.toDeviceUnits(source, printOptions.mapMode.getWithoutLog(), configuration.getResolution());
    }

    /**
     * Reads the same session flag that checkEnabled reads, but with logging.
     */
    public boolean isEnabled() throws PosException {
        return session.deviceEnabled.getWithLog();
    }
    public void setEnabled(boolean value) throws PosException {
        session.deviceEnabled.setWithLog(value);
    }
    public void clearOutput() throws PosException {
        session.reset();
    }
    /**
     * Level 1 reports the cached online state, and level 2 prints an external check report with
     * the text and version. Any other level is Illegal.
     */
    public void checkHealth(int level, @NonNull String healthCheckText, int version) throws PosException {
        checkEnabled();
        checkBusy();

        switch (level) {
            case 1:
                updateHealthCheckStatus();
                break;
            case 2:
                runHealthCheck(healthCheckText, version);
                break;
            default:
                throw new PosException(ErrorCode.Illegal, "checkHealthメソッド。パラメーター異常");
        }
    }
    /**
     * Set commands (8, 5, 12) read value[0], and get commands (9, 4, 11) write value[0], so the
     * caller must pass an array of at least one element. Command 10 takes a byte array in obj.
     * Commands 13 to 16 hand both arguments to their helpers unchecked. Unknown commands are
     * Illegal.
     */
    public void directIO(int command, @Nullable int[] value, @Nullable Object obj) throws PosException {
        switch (command) {
            case 8: {
                if(value == null || value.length == 0)
                    throw new PosException(ErrorCode.Illegal);

                binaryConversion.setWithLog(BinaryConversion.parseEnum(value[0]));
                break;
            }
            case 9: {
                if(value == null || value.length == 0)
                    throw new PosException(ErrorCode.Illegal);

                // The result goes back through the caller's array, not a return value.
                value[0] = binaryConversion.getWithLog().toInt();
                break;
            }
            case 5: {
                if(value == null || value.length == 0)
                    throw new PosException(ErrorCode.Illegal);

                encoding.setWithLog(Encoding.parseEnum(value[0]));
                break;
            }
            case 4: {
                if (value == null || value.length == 0)
                    throw new PosException(ErrorCode.Illegal);

                value[0] = encoding.getWithLog().toInt();
                break;
            }
            case 10: {
                if (obj == null)
                    throw new PosException(ErrorCode.Illegal);
                if (obj instanceof byte[]) {
                    sendBinary((byte[])obj);
                } else {
                    throw new PosException(ErrorCode.Illegal, "Not byte array");
                }
                break;
            }
            case 12: {
                if (value == null || value.length == 0)
                    throw new PosException(ErrorCode.Illegal);

                imagePrintMode.setWithLog(ImagePrintMode.parseEnum(value[0]));
                break;
            }
            case 11: {
                if (value == null || value.length == 0)
                    throw new PosException(ErrorCode.Illegal);

                value[0] = imagePrintMode.getWithLog().toInt();
                break;
            }

            case 13: {
                // Argument checks for halftone are left to HalftoneController.
                halftoneController.setHalftone(value, obj);
                break;
            }
            case 14: {
                halftoneController.getHalftone(value, obj);
                break;
            }

            case 15: {
                speedController.applySpeedSetting(value, obj, true);
                break;
            }
            case 16: {
                speedController.getSpeedSetting(value, obj);
                break;
            }
            default:
                throw new PosException(ErrorCode.Illegal);
        }
    }
    /**
     * Only type 8 is accepted; it sends a MarkFeedCommand built from the receipt state.
     */
    public void markFeed(int type) throws PosException {
        checkEnabled();
        checkBusy();

        if (type == PosPrinterConst.PTR_MF_TO_NEXT_TOF) {
            MarkFeedCommand method = new MarkFeedCommand(configuration, printOptions.receiptState, speedController);
            session.sendMethod(method, printOptions.asyncMode.getWithoutLog());
        }
        else {
            throw new PosException(ErrorCode.Illegal, "markFeed method parameter error");
        }
    }
    /**
     * This and the following status getters read session state directly, with no enabled or busy
     * check.
     */
    public int getStatusCode() {
        return session.status.getStatusCode();
    }
    public boolean isStatusOk() {
        return session.status.isStatusOk();
    }
    public int getErrorLevel() {
        return session.getErrorLevel();
    }
    @NonNull
    public String getErrorString() {
        return session.getErrorString();
    }
    public int getErrorStation() {
        return session.getErrorStation();
    }
    public boolean getFlagWhenIdle() {
        return session.getFlagWhenIdle();
    }
    public void setFlagWhenIdle(boolean flag) {
        session.setFlagWhenIdle(flag);
    }
    public int getLastOutputId() {
        return session.getLastOutputId();
    }
    public boolean isCoverOpen() {
        return session.status.isCoverOpen();
    }
    public boolean isPaperEnd() {
        return session.status.isPaperEnd();
    }
    @NonNull
    public String getHealthCheckResult() throws PosException {
        return healthCheckResult.getWithLog();
    }
    /**
     * Only the enabled state is checked; there is no busy check before starting.
     */
    public void close() throws PosException {
        checkEnabled();
        session.close();
    }
    /**
     * The PrintQualityCommand is built from the level and the printer specification before the busy
     * check, then sent.
     */
    public void selectSpecification(int level) throws PosException {
        checkEnabled();

        PrintQualityCommand command = new PrintQualityCommand(level, configuration.getPrinterSpecification());
        checkBusy();
        session.sendMethod(command, printOptions.asyncMode.getWithoutLog());
    }

    /**
     * Checks run in this order: station, height and width at least 1, alignment, null data, busy
     * state. Sizes are then converted to dots, each rounded up to at least 1.
     */
    public void printBarcode(int station, @Nullable String data, int symbology, int height, int width, int alignment, int textPosition) throws PosException {
        checkStation(station);

        if (height < 1) {
            Utility.raiseIllegalException();
        }
        if (width < 1) {
            Utility.raiseIllegalException();
        }
        switch (alignment) {
            // predefined alignment codes are passed through unchanged
            case PosPrinterConst.PTR_BC_LEFT:
            case PosPrinterConst.PTR_BC_CENTER:
            case PosPrinterConst.PTR_BC_RIGHT:
                break;
            default: {
                int requested = alignment;
                alignment = toDots(alignment);
                // Unlike createBitmapArea, the limit here uses >, so a position exactly equal to
                // the printing width is accepted.
                if (requested < 0 || alignment > configuration.getPrintingWidth().toDots()) {
                    Utility.raiseIllegalException();
                }
            }
        }

        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }

        checkBusy();

        int heightDots = toDots(height);
        if (heightDots == 0) {
            heightDots = 1;
        }
        // The converted height must fit 1 to 255 dots. A height converting to 300 dots is
        // rejected, while one converting to 0 becomes 1.
        if (heightDots > 255) {
            Utility.raiseIllegalException();
        }
        int widthDots = toDots(width);
        if (widthDots == 0) {
            widthDots = 1;
        }

        // Barcodes use the session's barcode rotation, while bitmaps and text images use
        // getBitmapRotation.
        Rotation rotation = session.getBarcodeRotation();

        PrintBarcodeMethod method = new PrintBarcodeMethod(data, symbology, new Size(widthDots, heightDots), alignment, textPosition, rotation
            , configuration, binaryConversion.getWithoutLog(), encoding.getWithoutLog()
            , printOptions.receiptState, speedController);
        session.sendMethod(method, printOptions.asyncMode.getWithoutLog());
    }
    /**
     * There is no separate busy call because createBitmapArea already checks it. The area is
     * validated before data, so a bad area is reported ahead of null text.
     */
    public void printBitmapFile(int station, @Nullable String data, int width, int alignment) throws PosException {
        checkStation(station);
        BaseBitmapMethod.PrintArea area = createBitmapArea(width, alignment);
        if (data == null)
            throw new PosException(ErrorCode.Illegal);

        PrintBitmapMethod method = new PrintBitmapMethod(data, area, configuration
            , session.getBitmapRotation(), printOptions.receiptState, imagePrintMode.getWithoutLog()
            , halftoneController.currentHalftone(), speedController);
        session.sendMethod(method, printOptions.asyncMode.getWithoutLog());
    }
    /**
     * The busy state is checked again after createBitmapArea, just before the null-bitmap check.
     */
    public void printBitmap(int station, @Nullable Bitmap bitmap, int width, int justification) throws PosException {
        checkStation(station);
        BaseBitmapMethod.PrintArea area = createBitmapArea(width, justification);

        checkBusy();

        if (bitmap == null) {
            throw new PosException(ErrorCode.Illegal);
        }

        PrintBitmapMethod method = new PrintBitmapMethod(bitmap, area, configuration
            , session.getBitmapRotation(), printOptions.receiptState, imagePrintMode.getWithoutLog()
            , halftoneController.currentHalftone(), speedController);
        session.sendMethod(method, printOptions.asyncMode.getWithoutLog());
    }
    /**
     * There is no busy check here. The text is sent as a PrintImmediateMethod with the current
     * character set, map mode and pending rotation.
     */
    public void printImmediate(int station, @Nullable String data) throws PosException {
        checkStation(station);

        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }

        PrintImmediateMethod method = new PrintImmediateMethod(data, printOptions.characterSet.getWithoutLog(), BinaryConversion.None
            , printOptions.receiptState, configuration, printOptions.mapMode.getWithoutLog()
            , session.getPendingRotation(), logos, speedController);
        session.sendMethod(method, printOptions.asyncMode.getWithoutLog());
    }
    /**
     * Differs from printImmediate by checking busy before the null check and by sending a
     * PrintNormalMethod.
     */
    public void printNormal(int station, @Nullable String data) throws PosException {
        checkStation(station);
        checkBusy();

        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }

        PrintNormalMethod method = new PrintNormalMethod(data, printOptions.characterSet.getWithoutLog(), BinaryConversion.None
            , printOptions.receiptState, configuration, printOptions.mapMode.getWithoutLog()
            , session.getPendingRotation(), logos, speedController);
        session.sendMethod(method, printOptions.asyncMode.getWithoutLog());
    }
    public void feedPaper(int station, int units) throws PosException {
        checkStation(station);

        checkBusy();

        // The feed is measured against the height of one line in the current receipt text style.
        int lineHeight = printOptions.receiptState.printLayout.getCurrentHeightDots(1);
        session.feed(units, printOptions.asyncMode.getWithoutLog(), lineHeight);
    }
    public void defineBitmapFromString(int bitmapNumber, int station, @Nullable String data, int width, int justification) throws PosException {
        checkStation(station);
        BaseBitmapMethod.PrintArea area = createBitmapArea(width, justification);

        // Bitmap numbers 0 to 255 are accepted here.
        if (bitmapNumber < 0 || bitmapNumber > 255) {
            throw new PosException(ErrorCode.Illegal, "bitmapNumberが範囲外");
        }

        checkBusy();

        Rotation rotation = session.getBitmapRotation();

        SetBitmapMethod method = new SetBitmapMethod(data, bitmapNumber, area, configuration
            , rotation, halftoneController.currentHalftone());
        session.sendMethod(method, printOptions.asyncMode.getWithoutLog());
    }
    public void defineBitmapFromBitmap(int bitmapNumber, int station, @Nullable Bitmap bitmap, int width, int justification) throws PosException {
        checkStation(station);
        BaseBitmapMethod.PrintArea area = createBitmapArea(width, justification);

        // The range here starts at 1, so number 0 is accepted from a string but rejected for a
        // Bitmap.
        if (bitmapNumber < 1 || bitmapNumber > 255) {
            throw new PosException(ErrorCode.Illegal, "bitmapNumberが範囲外");
        }

        checkBusy();

        Rotation rotation = session.getBitmapRotation();

        SetBitmapMethod method = new SetBitmapMethod(bitmap, bitmapNumber, area, configuration
            , rotation, halftoneController.currentHalftone());
        session.sendMethod(method, printOptions.asyncMode.getWithoutLog());
    }
    /**
     * Stations 1 and 2 are both accepted. Nothing is sent; the data is only appended to a command
     * buffer.
     */
    public void setLogo(int station, @Nullable String data) throws PosException {
        checkEnabled();
        if (station != 1 && station != 2) {
            throw new PosException(ErrorCode.Illegal);
        }

        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }

        checkBusy();

        // station 1 writes to the top logo, station 2 to the bottom logo
        (station == 1 ? logos.topLogo : logos.bottomLogo)
            .add(data, BinaryConversion.None, printOptions.characterSet.getWithoutLog()
            , printOptions.receiptState, configuration, printOptions.mapMode.getWithoutLog()
            , speedController);
    }
    public void cutPaper(int station, int control) throws PosException {
        checkStation(station);

        // Only 11 and 12 are valid. 11 cuts at once through cutNow, and 12 goes through
        // session.cut with the async mode flag.
        if (control != 11 && control != 12) {
            throw new PosException(ErrorCode.Illegal, "controlが範囲外");
        }

        checkBusy();

        if (control == 11) {
            session.cutNow();
        } else {
            session.cut(printOptions.asyncMode.getWithoutLog());
        }
    }
    /**
     * There is no busy check and no sendMethod call. TextPrintHelper tokenizes and checks the text
     * with the current character set and map mode.
     */
    public void validateData(int station, @Nullable String data) throws PosException {
        checkStation(station);

        if (data == null) {
            throw new PosException(ErrorCode.Illegal);
        }

        TextPrintHelper.validateText(data, printOptions.characterSet.getWithoutLog(), BinaryConversion.None
            , printOptions.receiptState, configuration, printOptions.mapMode.getWithoutLog()
            , logos);
    }
    /**
     * 11 starts merging printed data, 12 sends what was merged.
     */
    public void transactionPrint(int station, int control) throws PosException {
        checkStation(station);

        if (control == PosPrinterConst.PTR_TP_TRANSACTION) {
            session.beginTransaction();
        } else if (control == PosPrinterConst.PTR_TP_NORMAL) {
            session.endTransaction(printOptions.asyncMode.getWithoutLog());
        } else {
            throw new PosException(ErrorCode.Illegal, "controlが範囲外");
        }
    }
    /**
     * Hands the rotation code to the session; a code that is no rotation ends rotated printing.
     */
    public void rotatePrint(int station, int rotation) throws PosException {
        checkStation(station);
        session.applyMode(rotation, printOptions.asyncMode.getWithoutLog(), station);
    }
}
