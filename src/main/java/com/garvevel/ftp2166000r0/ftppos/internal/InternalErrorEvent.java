/*
 * An ErrorEvent that also keeps the command, status context and ErrorStateHandler it was built
 * with: updateToErrorState passes the command and context to the handler, setFired records that
 * the event has been settled, and updateSequenceNumber reports that record.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.events.ErrorEvent;

import app.printer.PrinterStatus;

public final class InternalErrorEvent extends ErrorEvent
{
    @NonNull
    private final ErrorStateHandler errorHandler;
    @NonNull
    private final app.printer.ErrorCode command;
    @NonNull
    private final PrinterStatus context;

    private boolean fired = false;

    InternalErrorEvent(@NonNull final Object printer, @NonNull final app.printer.ErrorCode command, @NonNull final PrinterStatus context, @NonNull final ErrorStateHandler errorHandler)
    {
        super(printer, command, context);
        this.errorHandler = errorHandler;
        this.command = command;
        this.context = context;
    }

    public void updateToErrorState()
    {
        this.errorHandler.update(this.command, this.context);
    }

    public void setFired()
    {
        // A second call still leaves fired true; it only triggers the assertion hook first.
        if(this.fired)
        {
            Debug.raiseAssertion("2回セットされた");
        }

        this.fired = true;
    }

    boolean updateSequenceNumber()
    {
        return this.fired;
    }
}
