/*
 * The status properties of an enabled printer, kept from the driver's status readings. A change of
 * the cover or the receipt paper queues a StatusUpdateEvent. A change of the online state queues a
 * DirectIOEvent (event number 1, data 1 online or 0 offline) while the notify property is 1.
 * clear forgets the cover and paper readings, so the states found after an enable are reported
 * again.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;

import app.printer.PrinterStatus;

final class StatusProperties {
    @NonNull
    private final EventQueueController queue;
    @NonNull
    private final GettableProperty<Integer> onlineNotify;

    @NonNull
    private PrinterStatus status = new PrinterStatus();
    // built once the driver has connected
    private boolean online = true;
    private int statusCode = 0;

    StatusProperties(@NonNull EventQueueController queue, @NonNull GettableProperty<Integer> onlineNotify) {
        this.queue = queue;
        this.onlineNotify = onlineNotify;
    }

    synchronized void update(@NonNull PrinterStatus current) {
        setOnline(true);
        if (current.isCoverOpen() != status.isCoverOpen()) {
            report(current.isCoverOpen() ? PosPrinterConst.PTR_SUE_COVER_OPEN : PosPrinterConst.PTR_SUE_COVER_OK);
        }
        if (current.isPaperEmpty() != status.isPaperEmpty()) {
            report(current.isPaperEmpty() ? PosPrinterConst.PTR_SUE_REC_EMPTY : PosPrinterConst.PTR_SUE_REC_PAPEROK);
        }
        status = current;
    }

    private void report(int code) {
        statusCode = code;
        queue.queueStatusUpdate(code);
    }

    synchronized void setOnline(boolean value) {
        if (online != value && onlineNotify.getWithoutLog() == 1) {
            queue.queueDirectIO(1, value ? 1 : 0, null);
        }
        online = value;
    }

    synchronized void clear() {
        status = new PrinterStatus();
        statusCode = 0;
    }

    synchronized boolean isOnline() {
        return online;
    }

    synchronized boolean isReady() {
        return online && status.isReady();
    }

    /** The last status update code reported, 0 before any. */
    synchronized int getStatusCode() {
        return statusCode;
    }

    synchronized boolean isStatusOk() {
        return online && !status.hasError();
    }

    synchronized boolean isCoverOpen() {
        return status.isCoverOpen();
    }

    synchronized boolean isPaperEnd() {
        return status.isPaperEmpty();
    }
}
