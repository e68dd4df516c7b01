/*
 * Wraps a PrinterController driver and decides how each SendableMethod reaches it. sendMethod
 * holds PrintNormalMethod objects in rotatedMethods while a 90-degree rotation is pending. During
 * a transaction it merges the tokens of any method that supports transactions into commandTokens;
 * everything else goes to driver.send. applyMode sets the pending rotation and the rotateBarcode
 * and rotateBitmap flags from bits of the mode code. A mode code that is not a rotation code but
 * has its low bit set flushes the held methods as one RotatePrintMethod. beginTransaction and
 * endTransaction bracket the token merging. The deviceEnabled property's listener resets the
 * driver's status when the device is enabled and drops its pending errors when it is disabled.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PosPrinter;
import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PosPrinterの制御を行うコントローラ。
 */
final class PosPrinterController {

    /**
     * コマンドトークンリスト。トランザクションなど複数データの一括印刷用。
     */
    @NonNull
    private final CopyOnWriteArrayList<CommandToken> commandTokens = new CopyOnWriteArrayList<>();

    /**
     * プリンター設定。
     */
    @NonNull
    private final PrinterConfiguration configuration;

    /**
     * デバイスへ送信メッセージの管理を行うプリンターコントローラ。
     */
    @NonNull
    private final PrinterController driver;

    /**
     * Shared with the driver, not copied: it is the driver's own statusProperties object.
     */
    @NonNull
    final StatusProperties status;

    /**
     * {@code transaction}中など印字データを連結するかの状態を表す参照。
     *
     */
    private boolean inTransaction = false;

    /**
     * 回転方向情報保持インスタンス。
     *
     */
    @NonNull
    private Rotation pendingRotation = Rotation.None;

    /**
     * Set from the PTR_RP_BITMAP bit (0x2000) of the last rotation code given to applyMode. While
     * it is false, getBitmapRotation reports None.
     */
    private boolean rotateBitmap = false;
    /**
     * Set from the PTR_RP_BARCODE bit (0x1000) of the last rotation code. getBarcodeRotation
     * returns a pending rotation only when this is true.
     */
    private boolean rotateBarcode = false;

    /**
     * PrintNormalMethod objects held back while an R90 or L90 rotation is pending. They are
     * printed together by printRotated.
     */
    @NonNull
    private final CopyOnWriteArrayList<PrintNormalMethod> rotatedMethods = new CopyOnWriteArrayList<>();

    /**
     * Read only by getBarcodeRotation, and only when no rotation is pending.
     */
    @NonNull
    private final GettableProperty<Integer> rotationProperty;

    @NonNull
    final SimpleProperty<Boolean> deviceEnabled;

    @NonNull
    private final Station station;

    /**
     * コンストラクタ。
     *
     * @param station ステーションオブジェクト。
     * @param printerConfiguration プリンター設定。
     * @param context コンテキスト。
     * @param device プリンター。
     * @param eventCallbacks イベント通知オブジェクト。
     * @param onlineNotify OnlineNotify プロパティの参照。
     * @param rotationProperty 回転設定の参照。
     * @param printerState プリンター状態の参照。
     * @param freezeEvents FreezeEvents プロパティの参照。
     * @throws PosException プリンターコントローラーの開始に失敗した場合。
     */
    PosPrinterController(@NonNull final Station station, @NonNull final PrinterConfiguration printerConfiguration,
                       @Nullable final Context context, @NonNull final PosPrinter device, @NonNull final EventCallbacks eventCallbacks,
                       @NonNull GettableProperty<Integer> onlineNotify, @NonNull GettableProperty<Integer> rotationProperty,
                       @NonNull SimpleProperty<Integer> printerState, @NonNull GettableProperty<Boolean> freezeEvents)
            throws PosException {

        // The listener compares the current value, read without logging, with the requested one,
        // so only real false-to-true or true-to-false changes trigger any work.
        deviceEnabled = new SimpleProperty<>(false, "DeviceEnabled", new SetSimplePropertyListener<Boolean>() {
            @Override
            public boolean isValueUpdatingOk(@NonNull final Boolean value) {
                //Deviceが有効になるときにだけ処理される。
                if (!deviceEnabled.getWithoutLog() && value) {
                    onDeviceEnabled();
                } else if (deviceEnabled.getWithoutLog() && !value){ //Deviceが無効になるときに処理される。
                    int mode = driver.printerState.getWithoutLog();
                    // While the driver state is 3 or 4 the listener returns false, which rejects
                    // the disable request and leaves the driver running.
                    if (mode == 3 || mode == 4) {
                        return false;
                    }

                    driver.removePendingErrors();
                }
                return true;
            }
        });
        configuration = printerConfiguration;
        this.station = station;
        // The driver receives the same deviceEnabled, onlineNotify, printerState and freezeEvents
        // objects, so changes made here and in the driver are seen by both.
        driver = new PrinterController(printerConfiguration, eventCallbacks, context, device, deviceEnabled,
                onlineNotify, printerState, freezeEvents);
        driver.start();

        status = driver.statusProperties;
        this.rotationProperty = rotationProperty;
    }

    /**
     * デバイスコマンドトークンの追加。
     *
     * @param tokens デバイスコマンドトークン。
     */
    private void addTokens(@NonNull final Collection<CommandToken> tokens) {
        commandTokens.addAll(tokens);
    }

    /**
     * {@code transaction}中など印字データを連結するかを返す。
     *
     * @return 印字データ連結中は {@code true}。
     */
    private boolean isTransactionMode() {
        return inTransaction;
    }

    /**
     * デバイス有効時の処理。
     */
    private void onDeviceEnabled() {

        driver.resetStatus();
    }

    private void printRotated(final boolean asyncMode, int param) throws PosException {
        try {
            // An early return still runs the finally block, so an empty buffer also resets the
            // pending rotation to None.
            if (rotatedMethods.size() == 0) {
                return;
            }
            // param is the station value that applyMode passes through.
            final RotatePrintMethod method = new RotatePrintMethod(rotatedMethods, pendingRotation, configuration, param);

            sendMethod(method, asyncMode);
        } finally {
            /* バッファーリングの中止 */
            rotatedMethods.clear();// This will NOT clear all pending-methods in controller's pending-methods.
            // The buffer and rotation are reset even when sending throws, so a failed flush never
            // leaves methods waiting in rotated mode.
            pendingRotation = Rotation.None;
        }
    }

    /**
     * Clears the transaction, rotation and flag state, then resets the driver, returning the
     * controller to the same state as right after construction.
     */
    void reset() {
        commandTokens.clear();
        inTransaction = false;
        rotatedMethods.clear();
        pendingRotation = Rotation.None;
        rotateBitmap = false;
        rotateBarcode = false;
        driver.reset();
    }

    /**
     * {@code transaction}によって連結している現在のデータを出力する。
     *
     * @param asyncMode true sends with an output id and returns at once; false waits for output.
     * @throws PosException デバイス制御の処理が不正の場合。
     */
    void endTransaction(final boolean asyncMode) throws PosException {
        // The flag is cleared before the empty check, so ending a transaction that buffered
        // nothing still leaves transaction mode.
        inTransaction = false;

        if (commandTokens.size() == 0) {
            return;
        }

        /* 連結した送信データを取得して一括送信 */
        final TransactionPrintMethod method = new TransactionPrintMethod(commandTokens);
        // After this the buffer is empty. sendMethod also refuses to merge a
        // TransactionPrintMethod back into it, so the batch reaches the driver.
        commandTokens.clear();

        sendMethod(method, asyncMode);
    }

    /**
     * メソッドをプリンターコントローラーを使用して、更にデータを連結するためのトランザクションモードにする。
     */
    void beginTransaction() {
        // Any tokens left from an earlier unfinished transaction are thrown away.
        commandTokens.clear();
        inTransaction = true;
    }

    @NonNull
    Rotation getPendingRotation() {
        return pendingRotation;
    }

    /**
     * 外部動作から、印刷時の回転パラメーターに補正をいれる。
     *
     * @return 内部作業用のパラメーター。
     */
    @NonNull
    Rotation getBarcodeRotation() {
        // With no pending rotation, the answer comes from rotationProperty. A pending rotation
        // counts only when rotateBarcode is set. For example, applyMode(4353) (0x1101) sets R90
        // and rotateBarcode, so the result is R90. applyMode(257) (0x101) sets R90 without
        // rotateBarcode, so the result is None.
        switch (pendingRotation) {
            case None:
                final int actual = rotationProperty.getWithoutLog();
                final Rotation rotation = Rotation.toRotation(actual);
                switch (rotation) {
                    case None:
                        return Rotation.None;

                    case R90:
                        return Rotation.R90;

                    case L90:
                        return Rotation.L90;

                    case UpsideDown:
                        return Rotation.UpsideDown;

                    default:
                        Debug.raiseAssertion("パラメーターが範囲外");
                        return Rotation.None;
                }

            case R90:
                if (!rotateBarcode) {
                    return Rotation.None;
                }
                return Rotation.R90;

            case L90:
                if (!rotateBarcode) {
                    return Rotation.None;
                }
                return Rotation.L90;

            case UpsideDown:
                if (!rotateBarcode) {
                    return Rotation.None;
                }
                return Rotation.UpsideDown;
        }

        Debug.raiseAssertion("パラメーターが範囲外");
        return Rotation.None;
    }

    /**
     * 外部動作から、印刷時の回転パラメーターに補正をいれる。
     *
     * @return 内部作業用のパラメーター。
     */
    @NonNull
    Rotation getBitmapRotation() {
        // For example, 8449 (0x2101) sets rotateBitmap, so R90 is returned, while 257 leaves it
        // false and None is returned.
        if (!rotateBitmap) {
            return Rotation.None;
        }
        return pendingRotation;
    }

    /**
     * 回転印字モードの変更。
     *
     * @param output 回転印字モード。
     * @param asyncMode true sends with an output id and returns at once; false waits for output.
     * @param station ステーション。
     * @throws PosException パラメーターが不正の場合にスロー。
     */
    void applyMode(final int output, final boolean asyncMode, final int station) throws PosException {

        /* エラー処理。 */
        RotatePrintMethod.checkRotation(output, configuration.getPrinterSpecification());

        // Each group of four codes differs only in bits 0x1000 and 0x2000, which set rotateBarcode
        // and rotateBitmap below. Validation by checkRotation runs before any state changes.
        switch (output) {
            case PosPrinterConst.PTR_RP_RIGHT90:
            case PosPrinterConst.PTR_RP_RIGHT90 | PosPrinterConst.PTR_RP_BARCODE:
            case PosPrinterConst.PTR_RP_RIGHT90 | PosPrinterConst.PTR_RP_BITMAP:
            case PosPrinterConst.PTR_RP_RIGHT90 | PosPrinterConst.PTR_RP_BARCODE | PosPrinterConst.PTR_RP_BITMAP:
                /* 90度右回転 */
                if (pendingRotation != Rotation.None) {
                    // Moving straight from one pending rotation to another throws away the held
                    // methods without printing them.
                    rotatedMethods.clear();
                }
                pendingRotation = Rotation.R90;
                break;

            case PosPrinterConst.PTR_RP_LEFT90:
            case PosPrinterConst.PTR_RP_LEFT90 | PosPrinterConst.PTR_RP_BARCODE:
            case PosPrinterConst.PTR_RP_LEFT90 | PosPrinterConst.PTR_RP_BITMAP:
            case PosPrinterConst.PTR_RP_LEFT90 | PosPrinterConst.PTR_RP_BARCODE | PosPrinterConst.PTR_RP_BITMAP:
                /* 90度左回転 */
                if (pendingRotation != Rotation.None) {
                    rotatedMethods.clear();
                }
                pendingRotation = Rotation.L90;
                break;

            case PosPrinterConst.PTR_RP_ROTATE180:
            case PosPrinterConst.PTR_RP_ROTATE180 | PosPrinterConst.PTR_RP_BARCODE:
            case PosPrinterConst.PTR_RP_ROTATE180 | PosPrinterConst.PTR_RP_BITMAP:
            case PosPrinterConst.PTR_RP_ROTATE180 | PosPrinterConst.PTR_RP_BARCODE | PosPrinterConst.PTR_RP_BITMAP:
                /* 180度回転 */
                if (pendingRotation != Rotation.None) {
                    rotatedMethods.clear();
                }
                pendingRotation = Rotation.UpsideDown;
                break;

            default:
                // An odd code that is not a rotation code ends rotated mode. The held methods are
                // printed, and the method returns before the flags below, so rotateBarcode and
                // rotateBitmap keep their old values. An even code falls through to Illegal.
                if ((output & 1) != 0) {
                    printRotated(asyncMode, station);
                    return;
                }

                /* エラー処理 */
                throw new PosException(ErrorCode.Illegal);
        }

        if ((output & PosPrinterConst.PTR_RP_BARCODE) != 0) {
            rotateBarcode = true;
        } else {
            rotateBarcode = false;
        }
        if ((output & PosPrinterConst.PTR_RP_BITMAP) != 0) {
            rotateBitmap = true;
        } else {
            rotateBitmap = false;
        }
    }

    /**
     * 送信メッセージをプリンターコントローラーへ送信する。
     *
     * @param method 送信メッセージ。
     * @param asyncMode true sends with an output id and returns at once; false waits for output.
     * @throws PosException デバイス制御や公開メソッドの引数の異常などの場合。
     */
    void sendMethod(@NonNull final SendableMethod method, final boolean asyncMode) throws PosException {
        // Only R90 and L90 hold methods back. UpsideDown and None send them normally.
        if (pendingRotation == Rotation.L90 || pendingRotation == Rotation.R90) {
            if (method instanceof PrintNormalMethod) {
                rotatedMethods.add((PrintNormalMethod) method);
                return;
            }
        }

        // Merged methods are not sent now. Their tokens reach the printer only when endTransaction
        // runs.
        if (isTransactionMode() && !(method instanceof TransactionPrintMethod)
                && method.supportTransaction()) {
            addTokens(method.getTokenList());
            return;
        }

        final ErrorStatus errorStatus = new ErrorStatus();

        // The send is indexed, and does not wait, only if the method supports async mode and async
        // mode is on.
        driver.send(station, method, errorStatus, method.supportAsyncMode() && asyncMode);
    }

    /**
     * Feeds units lines of lineHeight dots with ESC J, at most 255 dots a command.
     */
    void feed(final int units, final boolean asyncMode, final int lineHeight) throws PosException {
        final MutableByteArray command = new MutableByteArray();
        for (int rest = units * lineHeight; rest > 0; rest -= 255) {
            command.add(new byte[]{0x1b, 0x4a, (byte) Math.min(rest, 255)});
        }
        sendMethod(new SendBinary(command.getBinary()), asyncMode);
    }

    /**
     * Queues a full cut like any other method, so it joins a transaction or a rotation.
     */
    void cut(final boolean asyncMode) throws PosException {
        sendMethod(new CutPaperCommand(100, configuration.getPrinterSpecification()), asyncMode);
    }

    /**
     * Sends a full cut at once, outside any transaction, and waits for it.
     */
    void cutNow() throws PosException {
        driver.send(station, new CutPaperCommand(100, configuration.getPrinterSpecification()), new ErrorStatus(), false);
    }

    /**
     * デバイスを無効にしてプリンターコントローラーを停止する。
     *
     * @throws PosException プリンター状態が処理中の場合。
     */
    void close() throws PosException {

        // Disables the device and shuts the driver down. It is refused with Busy while the driver
        // state is 3 or 4.
        switch (getState()) {
            case 3:
            case 4:
                throw new PosException(ErrorCode.Busy);

            default:
                break;
        }

        if (deviceEnabled.getWithoutLog()) {
            // Setting the property to false runs the listener, which stops the driver before
            // printerState is set to 1 and the driver is shut down.
            deviceEnabled.setWithLog(false);
        }

        driver.printerState.setWithoutLog(1);

        driver.shutdown();
    }

    /**
     * Returns the driver's last output id.
     */
    int getLastOutputId() {
        return driver.getLastOutputId();
    }

    void setFlagWhenIdle(final boolean flag) {
        driver.setFlagWhenIdle(flag);
    }

    boolean getFlagWhenIdle() {
        return driver.getFlagWhenIdle();
    }

    /**
     * Returns the error level of the last status the driver tracked.
     */
    int getErrorLevel() {
        return driver.getErrorLevel();
    }

    /**
     * Returns the station of the last error, always the receipt station.
     */
    int getErrorStation() {
        return driver.getErrorStation();
    }

    @NonNull
    String getErrorString() {
        return driver.getErrorString();
    }

    int getState() {
        return driver.printerState.getWithoutLog();
    }
}
