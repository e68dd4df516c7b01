/*
 * Takes the error that an InternalErrorEvent reports; the controller's status tracker implements it.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import app.printer.PrinterStatus;

interface ErrorStateHandler {
    void update(@NonNull app.printer.ErrorCode libErrorCode, @NonNull PrinterStatus libPrinterStatus);
}
