/*
 * Keeps the latest printer status as a message and a level. The update method refreshes both from
 * a library error code and detailed status, first classifying them through
 * Utility.getErrorCodeAndExtended. update writes both fields inside one synchronized block, and
 * each getter reads under the same lock. Until the first update, the message is empty and the
 * level is 1. Timeout detection relies on the message text that update sets.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;


/**
 * プリンターの状態を保持する。<br>
 */
final class PrinterStatus implements ErrorStateHandler {

    @NonNull
    private static final String TIMEOUT_MESSAGE = "Timeout";

    @NonNull
    private String message = "";
    /**
     * Levels used: 1 for no problem or a timeout, 2 for paper, cover, presenter, mark, cutter,
     * head-heat and offline states, and 3 for power supply and hardware errors.
     */
    private int level = 1;

    PrinterStatus() {

    }

    /**
     * プリンターの状態を更新する。
     *
     * @param libErrorCode       通信時のエラーコード
     * @param libPrinterStatus プリンターの詳細ステータス
     */
    @Override
    public void update(@NonNull app.printer.ErrorCode libErrorCode, @NonNull app.printer.PrinterStatus libPrinterStatus) {
        synchronized (this) {
            ErrorCodes errorCodes = Utility.getErrorCodeAndExtended(libErrorCode, libPrinterStatus);

            // Success, Failure and any other unlisted code reach the default branch and reset to
            // an empty message at level 1, the same as NoService.
            switch (errorCodes.mErrorCode) {
                case Extended: {
                    switch (errorCodes.mErrorCodeExtended) {
                        case RecEmpty:
                            this.message = "Paper End";
                            this.level = 2;
                            break;
                        case CoverOpen:
                            this.message = "Cover Open";
                            this.level = 2;
                            break;
                        case PresenterError:
                            this.message = "Presenter Error";
                            this.level = 2;
                            break;
                        case MarkError:
                            this.message = "Mark Error";
                            this.level = 2;
                            break;
                        case CutterError:
                            this.message = "Cutter Error";
                            this.level = 2;
                            break;
                        case HeadTooHot:
                            this.message = "Head Hot";
                            this.level = 2;
                            break;
                        case PowerSupplyError:
                            this.message = "Power Supply Error";
                            this.level = 3;
                            break;
                        case HardwareError:
                            this.message = "Hardware Error";
                            this.level = 3;
                            break;
                        case None:
                        default:
                            this.message = "";
                            this.level = 1;
                            break;
                    }
                    break;
                }
                case NoHardware:
                    this.message = "Offline";
                    this.level = 2;
                    break;
                case Timeout:
                    this.message = TIMEOUT_MESSAGE;
                    this.level = 1;
                    break;
                case NoService:
                    this.message = "";
                    this.level = 1;
                    break;
                default:
                    this.message = "";
                    this.level = 1;
                    break;
            }

        }
    }

    @NonNull
    String getMessage() {
        synchronized (this) {
            return this.message;
        }
    }

    /**
     * Returns 2, the receipt station, regardless of the stored state; the lock is taken but no
     * field is read.
     */
    int getErrorStation() {

        synchronized (this) {
            return 2;
        }
    }

    int getLevel() {
        synchronized (this) {
            return this.level;
        }
    }

    /**
     * プリンター状態がタイムアウトかどうかを取得します。
     *
     * @return タイムアウトの場合trueを返します。そうでない場合falseを返します。
     */
    boolean isTimeout() {
        // A timeout is detected by comparing the message text, so this holds only while the last
        // update mapped to Timeout.
        synchronized (this) {
            return this.message.compareTo(TIMEOUT_MESSAGE) == 0;
        }
    }
}
