/*
 * Takes the error that an InternalErrorEvent reports; the controller's status tracker implements it.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import app.printer.ErrorCode2;
import app.printer.PrinterStatus;

interface ErrorStateHandler {
    void update(@NonNull ErrorCode2 libErrorCode, @NonNull PrinterStatus libPrinterStatus);
}
