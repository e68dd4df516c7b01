/*
 * Reports a printer error as two int codes, computed once in the constructor by
 * Utility.getErrorCodeAndExtended from an ErrorCode and the printer status. The response value
 * starts at 11 and is the only mutable field, changed through setErrorResponse. The locus is fixed
 * at 1.
 */
package com.garvevel.ftp2166000r0.ftppos.events;

import app.printer.ErrorCode;
import app.printer.PrinterStatus;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.internal.ErrorCodes;
import com.garvevel.ftp2166000r0.ftppos.internal.Utility;

public class ErrorEvent extends PosEvent {

    private final int errorCode;
    private final int errorCodeExtended;
    private int errorResponse = 11;

    public ErrorEvent(@NonNull Object source, @NonNull ErrorCode errorCode, @NonNull PrinterStatus printerStatus) {
        super(source);
        // Both stored ints come from this single lookup, so they always describe the same error.
        ErrorCodes errorCodes = Utility.getErrorCodeAndExtended(errorCode, printerStatus);
        this.errorCodeExtended = errorCodes.mErrorCodeExtended.toInt();
        this.errorCode = errorCodes.mErrorCode.toInt();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorCodeExtended() {
        return errorCodeExtended;
    }

    public int getErrorLocus() {
        return 1;
    }

    public int getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(int errorResponse) {
        this.errorResponse = errorResponse;
    }
}
