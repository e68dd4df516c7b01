/*
 * Groups one EventListener slot per event kind (direct IO, error, output complete, status update);
 * since each EventListener keeps only its newest listener, at most one listener per kind is
 * registered at a time.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.events.DirectIOListener;
import com.garvevel.ftp2166000r0.ftppos.events.ErrorListener;
import com.garvevel.ftp2166000r0.ftppos.events.OutputCompleteListener;
import com.garvevel.ftp2166000r0.ftppos.events.StatusUpdateListener;

/**
 * プリント時に使用するイベント群
 */
public final class EventListenerLists
{
    /**
     * The fields are final, so the slots themselves are never swapped; only their contents change
     * through add and remove.
     */
    @NonNull
    public final EventListener<DirectIOListener> mDirectIOListeners = new EventListener<DirectIOListener>();
    @NonNull
    public final EventListener<ErrorListener> mErrorListeners = new EventListener<ErrorListener>();
    @NonNull
    public final EventListener<OutputCompleteListener> mOutputCompleteListeners = new EventListener<OutputCompleteListener>();
    @NonNull
    public final EventListener<StatusUpdateListener> mStatusUpdateListeners = new EventListener<StatusUpdateListener>();
}
