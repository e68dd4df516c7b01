/*
 * Receiver of queued events: EventQueueController's worker thread calls one of these methods for
 * each dequeued event, chosen by its type, so implementations run on that thread rather than on
 * the thread that queued the event.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.events.DirectIOEvent;
import com.garvevel.ftp2166000r0.ftppos.events.ErrorEvent;
import com.garvevel.ftp2166000r0.ftppos.events.OutputCompleteEvent;
import com.garvevel.ftp2166000r0.ftppos.events.StatusUpdateEvent;

/**
 * イベント発行元
 */
public interface EventCallbacks
{
    void fireStatusUpdateEvent(@NonNull final StatusUpdateEvent event);

    void fireDirectIOEvent(@NonNull final DirectIOEvent event);

    void fireOutputCompleteEvent(@NonNull final OutputCompleteEvent event);

    void fireErrorEvent(@NonNull final ErrorEvent event);
}
