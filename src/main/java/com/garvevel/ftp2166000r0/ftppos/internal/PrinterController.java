/*
 * Drives a printer driver through two background threads: callers hand data to send(), which wraps
 * it in a token on a send queue, and the send thread takes tokens one at a time, writes them to
 * the driver and records each outcome in the token's error status or as events. The receive thread
 * polls the device status and feeds the status properties and the status tracker. Indexed sends
 * return at once and report completion or errors through the event queue, while non-indexed sends
 * block until the queue has finished them. The threads are built with the object but run only
 * after start(), and a shared stop flag ends both loops.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.printer.ConnectionState;
import app.printer.ConnectionType;
import app.printer.Printer;
import app.printer.PrinterException;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PosPrinter;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import java.util.Objects;

final class PrinterController {

    private static final int SEND_POLL_MS = 50;
    private static final int RECEIVE_POLL_MS = 100;

    @NonNull
    private final Printer printerDriver;
    @NonNull
    private final SendQueueController sendQueue = new SendQueueController();
    @NonNull
    private final PrinterConfiguration printerConfiguration;

    private volatile boolean stopRequested = false;

    /**
     * Both threads are created during field initialization, with runnables that read the fields
     * only when they run, so they must not start before the constructor has assigned printerDriver
     * and the other final fields; start() does that.
     */
    @NonNull
    private final Thread sendThread = new Thread(this.createSendTask());
    @NonNull
    private final Thread receiveThread = new Thread(this.createReceiveTask());

    @NonNull
    final StatusProperties statusProperties;

    /**
     * Starts true so the first token after construction gets the preamble command; it is set again
     * after any token containing a paper cut and cleared by sendPreamble.
     */
    private boolean needsCutReset = true;

    @NonNull
    private final OutputIdController outputIdController = new OutputIdController();

    @NonNull
    private final EventQueueController eventQueue;

    @NonNull
    private final PrinterStatus statusTracker;

    @NonNull
    private final FlagWhenIdle idleFlag;

    @NonNull
    final SimpleProperty<Integer> printerState;


    PrinterController(
            @NonNull PrinterConfiguration printerConfiguration,
            @NonNull EventCallbacks callbacks,
            @Nullable Context context,
            @NonNull PosPrinter parent,
            @NonNull GettableProperty<Boolean> deviceEnabled,
            @NonNull GettableProperty<Integer> onlineNotify,
            @NonNull SimpleProperty<Integer> printerState,
            @NonNull GettableProperty<Boolean> freezeEvents
    ) throws PosException {

        // Any driver construction failure reaches callers as NoHardware, whatever the driver's own
        // error code was.
        try {
            this.printerDriver = new Printer(
                    printerConfiguration.getPrinterSpecification(),
                    toDriverConnectionType(printerConfiguration.getConnectionType()),
                    printerConfiguration.getDeviceName(),
                    buildQualityCommand(printerConfiguration),
                    context
            );
        } catch (PrinterException _e) {
            throw new PosException(ErrorCode.NoHardware);
        }

        this.printerConfiguration = printerConfiguration;

        this.eventQueue = new EventQueueController(callbacks, deviceEnabled, parent, freezeEvents);

        this.statusProperties = new StatusProperties(eventQueue, onlineNotify);

        this.statusTracker = new PrinterStatus();

        this.printerState = printerState;

        this.idleFlag = new FlagWhenIdle(this.eventQueue, printerState);
    }

    @NonNull
    private Runnable createSendTask() {
        return new Runnable() {
            @Override
            public void run() {
                while (!stopRequested) {
                    // When disconnected the loop waits a second but does not skip the pass, so a
                    // token is still taken and sent.
                    if (printerDriver.getState() == ConnectionState.Disconnected) {
                        Utility.sleep(1000);
                    }

                    final SendingToken token = sendQueue.getNextToken();
                    // An empty queue sets printer state 2, flushes an idle flag left pending by
                    // setFlagWhenIdle, then polls again after 50 ms.
                    if (token == null) {
                        // 待機状態
                        printerState.setWithoutLog(2);
                        idleFlag.flushPending();
                        Utility.sleep(SEND_POLL_MS);
                        continue;
                    }

                    try {
                        sendToken(token);
                    } catch (PrinterException _e) {
                        handleFatalError();
                    }

                    // 正常終了or回復不能エラー
                    sendQueue.removeCurrentToken();
                }
                logDebug("送信スレッド終了");
            }
        };
    }

    /**
     * Retries the whole token, preamble included, while the application answers an indexed error
     * with response 11. Recoverable driver errors are recorded through setErrorFromResult; only
     * the five listed unexpected codes escape as exceptions.
     */
    private void sendToken(@NonNull SendingToken token) throws PrinterException {
        boolean should_retry = true;
        while (should_retry) {
            should_retry = false;
            try {
                sendPreamble(token);
                printerDriver.send(token.getData());
                token.getErrorStatus().setError(ErrorCode.Success, ErrorCodeExtended.None);
                if (hasPaperCutToken(token)) {
                    // カットが完了し、初期化フラグをセット
                    needsCutReset = true;
                }
                if (token.isIndexed()) {
                    // 処理完了イベント追加
                    eventQueue.queueOutputComplete(token.getOutputId());
                }
                // After a successful write the tracker is refreshed with no error and the driver's
                // current status.
                app.printer.PrinterStatus realStatus = printerDriver.getStatus();
                statusTracker.update(app.printer.ErrorCode.None, realStatus);
            } catch (PrinterException _e) {
                switch (_e.getCode()) {
                    case NoPermissionOrNotSupported:
                    case None:
                    case NotFoundDevice:
                    case IllegalParameter:
                    case FailedConnectingPrinter:
                        Debug.raiseAssertion("想定外のエラー");
                        throw _e;
                    default:
                        // Prefers the status carried by the exception, falling back to querying
                        // the driver.
                        app.printer.PrinterStatus realStatus = _e.getStatus() != null ? _e.getStatus() : printerDriver.getStatus();
                        if (token.isIndexed()) {
                            // エラーイベントを発行し、応答を待つ
                            sendQueue.pause();
                            printerState.setWithoutLog(4);
                            InternalErrorEvent errorHandle = eventQueue.createInternalError(_e.getCode(), realStatus, statusTracker);
                            // Polls every 50 ms until the error event has a response; a stop
                            // request returns at once, leaving the token's error status as it was.
                            while (!errorHandle.updateSequenceNumber()) {
                                if (stopRequested) {
                                    return;
                                }

                                // 待機
                                Utility.sleep(SEND_POLL_MS);
                            }
                            // Any response other than 11 gives up on the token: the state returns
                            // to 2 and the error is recorded below.
                            if (errorHandle.getErrorResponse() == 11) {
                                // 再試行
                                should_retry = true;
                                continue;
                            }

                            printerState.setWithoutLog(2);
                        }

                        // Non-indexed tokens skip the event and come straight here, so the caller
                        // blocked in send() sees the error through throwIfFailed.
                        token.getErrorStatus().setErrorFromResult(_e, realStatus);
                }
            }
        }
    }

    @NonNull
    private Runnable createReceiveTask() {
        return new Runnable() {
            @Override
            public void run() {
                while (!stopRequested) {
                    // The sleep comes first, so every pass waits at least 100 ms; a disconnected
                    // device adds a further second.
                    Utility.sleep(RECEIVE_POLL_MS);
                    if (printerDriver.getState() == ConnectionState.Disconnected) {
                        logDebug("切断された");
                        statusProperties.setOnline(false);
                        Utility.sleep(1000);
                        continue;
                    }
                    app.printer.PrinterStatus realStatus = printerDriver.getStatus();
                    statusProperties.update(realStatus);
                    // Readings with an error, or taken while the tracker reports a timeout, reach
                    // only the status properties; only the other readings go to the tracker as
                    // app.printer.ErrorCode.None.
                    if (realStatus.hasError() || statusTracker.isTimeout()) {
                        continue;
                    }
                    statusTracker.update(app.printer.ErrorCode.None, realStatus);
                }
                logDebug("受信スレッド終了");
            }
        };
    }

    /**
     * A result with no code recorded is set to Failure after raising an assertion; any code other
     * than Success is thrown with its extended code.
     */
    private static void throwIfFailed(@NonNull ErrorStatus result) throws PosException {
        if (result.getErrorCode() == null || result.getErrorCodeExtended() == null) {
            Debug.raiseAssertion("送信結果が記録されていない");
            result.setError(ErrorCode.Failure, ErrorCodeExtended.None);
        }
        if (result.getErrorCode() != ErrorCode.Success) {
            throw new PosException(result.getErrorCode(), Objects.requireNonNull(result.getErrorCodeExtended()));
        }
    }

    /**
     * Sets the shared stop flag, which ends both thread loops after their current pass, marks the
     * device offline and drops every queued token.
     */
    private void handleFatalError() {
        // 回復不能なため送信を停止する
        stopRequested = true;
        statusProperties.setOnline(false);
        sendQueue.deleteAllSendingTokenForFatalError();
    }

    @NonNull
    private static ConnectionType toDriverConnectionType(@NonNull ConnectionType type) throws PosException {
        switch (type) {
            case Usb:
                return ConnectionType.Usb;
            case BluetoothClassic:
                return ConnectionType.BluetoothClassic;
            // Any connection type other than USB and Bluetooth Classic is rejected as Illegal
            // before the driver is built.
            default:
                throw new PosException(ErrorCode.Illegal);
        }
    }

    /**
     * Call once after construction; a second call makes Thread.start throw
     * IllegalThreadStateException.
     */
    void start() {
        this.sendThread.start();
        this.receiveThread.start();
    }

    private void sendPreamble(@NonNull SendingToken token) throws PrinterException {
        // Tokens carrying an initialize command skip the preamble and leave needsCutReset
        // unchanged.
        if (hasInitializeToken(token)) {
            return;
        }

        boolean supportsCut = this.printerConfiguration.getPrinterSpecification().getCutCapability().supportsCut();
        // The fixed three-byte command goes out only when the device is ready, a reset is pending
        // and the printer supports cutting; the flag is cleared either way, so if the device is
        // not ready the reset is skipped until another cut re-arms it.
        if (statusProperties.isReady() && needsCutReset && supportsCut) {
            printerDriver.send(new byte[]{29, 116, 0});
        }

        needsCutReset = false;
    }

    int getLastOutputId() {
        return this.outputIdController.getLastOutputId();
    }

    /**
     * Only discards pending error events; the threads keep running.
     */
    void removePendingErrors() {
        this.eventQueue.removePendingErrors();
    }

    void send(
            @NonNull Station dst,
            @NonNull SendableMethod data,
            @NonNull ErrorStatus result,
            boolean isIndexed
    ) throws PosException {

        SendingToken token;
        // Indexed tokens take the next output id and set printer state 3; non-indexed ones use id
        // 0.
        if (isIndexed) {
            printerState.setWithoutLog(3);
            token = new SendingToken(dst, data, outputIdController.getNextOutputId(), result, true);
        } else {
            token = new SendingToken(dst, data, 0, result, false);
        }

        sendQueue.addToken(token);

        // インデックスなしの送信は完了まで待って結果を返す
        if (!token.isIndexed()) {
            // Immediate tokens wait only for the immediate-sending flag, others for the whole
            // queue to finish, polling every 50 ms with no timeout.
            while (true) {
                if (token.isImmediate()) {
                    if (!sendQueue.isImmediateSending()) {
                        break;
                    }
                } else if (!sendQueue.isSending()) {
                    break;
                }
                Utility.sleep(SEND_POLL_MS);
            }

            throwIfFailed(result);
        }
    }

    void resetStatus() {
        this.statusProperties.clear();
    }

    @NonNull
    String getErrorString() {
        return this.statusTracker.getMessage();
    }

    public int getErrorStation() {
        return this.statusTracker.getErrorStation();
    }

    int getErrorLevel() {
        return this.statusTracker.getLevel();
    }

    /**
     * Answers waiting error events as failed and resumes the queue paused by an indexed error.
     */
    void reset() {
        eventQueue.failPendingErrors();
        sendQueue.resume();
    }


    /**
     * Sets the stop flag before closing the driver and clearing the tokens; the threads are not
     * joined, so each may still finish its current pass.
     */
    void shutdown() {
        this.stopRequested = true;
        this.printerDriver.close();
        this.sendQueue.clearAllToken();
        this.eventQueue.release();
    }

    private static boolean hasInitializeToken(@NonNull SendingToken token) {
        for (CommandToken it : token.getTokenList()) {
            if (it.type == CommandTokenType.Initialize) {
                logDebug("初期化トークン発見");
                return true;
            }
        }
        return false;
    }

    /**
     * Any of the three cut token types counts as a cut, which re-arms the preamble for the next
     * token.
     */
    private static boolean hasPaperCutToken(@NonNull SendingToken token) {
        for (CommandToken it : token.getTokenList()) {
            switch (it.type) {
                case CutPaperMethod:
                case CutEscapeSequence:
                case FeedCut:
                    logDebug("用紙カットトークン発見");
                    return true;
            }
        }
        return false;
    }

    boolean getFlagWhenIdle() {
        return idleFlag.isPending();
    }

    /**
     * True marks the idle flag pending, to be flushed by the send thread the next time it finds
     * the queue empty; false clears it.
     */
    void setFlagWhenIdle(boolean value) {
        if (value) {
            idleFlag.markPending();
        } else {
            idleFlag.clearPending();
        }
    }

    private static void logDebug(@NonNull String message) {
        Debug.outputDebugMessage(PrinterController.class.getSimpleName(), message);
    }

    @NonNull
    private static byte[] buildQualityCommand(@NonNull PrinterConfiguration printerConfiguration) {
        return printerConfiguration.getQuality().generateQualityCommand(printerConfiguration.getPrinterSpecification());
    }
}
