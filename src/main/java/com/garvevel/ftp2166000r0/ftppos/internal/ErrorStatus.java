/*
 * Records one token's outcome, written once and read afterwards.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.printer.PrinterException;
import app.printer.PrinterStatus;

/**
 * Tokenの実行後のエラー情報を保持するクラス
 */
class ErrorStatus {
    @Nullable
    private ErrorCode errorCode = null;
    @Nullable
    private ErrorCodeExtended errorCodeExtended = null;

    /**
     * エラー設定
     * 正常、異常に関わらず設定可、ただし設定可能なのは1回のみで過去コードを上書きするとAssertionが作動する
     * @param errorCode エラーコード
     * @param errorCodeExtended エラーコードエクステンデッド
     */
    void setError(@NonNull ErrorCode errorCode, @NonNull ErrorCodeExtended errorCodeExtended) {
        if(this.errorCode != null) {
            Debug.raiseAssertion("2回書き込もうとした");
            return;
        }

        this.errorCode = errorCode;
        this.errorCodeExtended = errorCodeExtended;
    }

    /**
     * Maps the exception code and printer status through Utility into a code pair and stores it
     * with setError, so the write-once rule holds here too.
     */
    void setErrorFromResult(@NonNull PrinterException e, @NonNull PrinterStatus state) {
        final ErrorCodes errorCodes = Utility.getErrorCodeAndExtended(e.getCode(), state);
        setError(errorCodes.mErrorCode, errorCodes.mErrorCodeExtended);
    }

    @Nullable
    ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Before anything is recorded, this returns None rather than null while getErrorCode returns
     * null, so only getErrorCode shows that nothing was set.
     */
    @Nullable
    ErrorCodeExtended getErrorCodeExtended() {
        if(errorCode == null) {
            return ErrorCodeExtended.None;
        }
        return errorCodeExtended;
    }

}
