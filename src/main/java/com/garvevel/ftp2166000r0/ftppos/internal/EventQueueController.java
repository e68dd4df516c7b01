/*
 * Queues printer events and delivers them on a background thread: the queue methods and
 * createInternalError append events under the controller's lock, and a worker thread started by
 * the constructor polls the queue, handing each event in FIFO order to the matching EventCallbacks
 * method. Enqueueing is gated by the deviceEnabled property except in the Always variants, and
 * delivery is held back while the freezeEvents property is true. failPendingErrors and
 * removePendingErrors settle queued InternalErrorEvents without delivering them, and release stops
 * the worker and discards everything still queued.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garvevel.ftp2166000r0.ftppos.PosPrinter;
import com.garvevel.ftp2166000r0.ftppos.events.DirectIOEvent;
import com.garvevel.ftp2166000r0.ftppos.events.ErrorEvent;
import com.garvevel.ftp2166000r0.ftppos.events.OutputCompleteEvent;
import com.garvevel.ftp2166000r0.ftppos.events.PosEvent;
import com.garvevel.ftp2166000r0.ftppos.events.StatusUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import app.printer.PrinterStatus;

/**
 * FTP216用イベントキュー
 */
public final class EventQueueController
{
    @NonNull
    private final List<PosEvent> events = new ArrayList<PosEvent>();

    @NonNull
    private final EventCallbacks callbacks;
    /**
     * Set by release; the worker loop checks it before each pass and stops once it reads true.
     */
    private volatile boolean released = false;

    @NonNull
    private final GettableProperty<Boolean> deviceEnabled;
    @NonNull
    private final GettableProperty<Boolean> freezeEvents;

    /**
     * The PosPrinter given to the constructor, used as the source of every event created here.
     */
    @NonNull
    private final Object printer;

    EventQueueController(@NonNull final EventCallbacks callbacks, @NonNull final GettableProperty<Boolean> deviceEnabled, @NonNull final PosPrinter printer, @NonNull final GettableProperty<Boolean> freezeEvents)
    {
        this.callbacks = callbacks;
        this.deviceEnabled = deviceEnabled;
        this.freezeEvents = freezeEvents;
        this.printer = printer;

        // イベントを処理するスレッドを作成
        final Thread thread = new Thread(this.createEventRunnable());
        // The thread starts before the constructor returns, so it polls from the moment the
        // controller exists until release is called.
        thread.start();
    }

    private void enqueueIfEnabled(@NonNull final PosEvent event)
    {
        synchronized (this)
        {
            // When deviceEnabled is false the event is dropped, not deferred, so it is never
            // delivered later.
            if(this.deviceEnabled.getWithoutLog())
            {
                this.events.add(event);
            }
        }
    }

    private void enqueue(@NonNull final PosEvent event)
    {
        synchronized (this)
        {
            this.events.add(event);
        }
    }

    @Nullable
    private PosEvent dequeue()
    {
        synchronized (this)
        {
            if(this.events.size() == 0)
            {
                return null;
            }

            // Taking index 0 while appends go to the end gives FIFO delivery.
            final PosEvent rv = this.events.get(0);
            this.events.remove(0);
            return rv;
        }
    }

    @NonNull
    private Runnable createEventRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                while(!EventQueueController.this.released)
                {
                    // While events are frozen, they stay queued and the loop only sleeps, so
                    // nothing is lost during a pause.
                    if(!EventQueueController.this.freezeEvents.getWithoutLog())
                    {
                        synchronized (this)
                        {
                            final PosEvent event = EventQueueController.this.dequeue();
                            if(event != null)
                            {
                                EventQueueController.this.dispatchEvent(event);
                                // After a delivered event the loop polls again at once, so a
                                // backlog drains without the 100 ms wait between events.
                                continue;
                            }
                        }
                    }

                    // 空または一時停止中なら100msだけ待つ
                    Utility.sleep(100);
                }

                logDebug("イベントスレッド終了");
            }
        };
    }

    private void dispatchEvent(@NonNull final PosEvent event)
    {
        // InternalErrorEvent is tested first because it extends ErrorEvent; only that subclass
        // reaches fireErrorEvent, and any unmatched type hits the assertion call and is dropped.
        if(event instanceof InternalErrorEvent)
        {
            this.callbacks.fireErrorEvent((ErrorEvent) event);
        }
        else if(event instanceof StatusUpdateEvent)
        {
            this.callbacks.fireStatusUpdateEvent((StatusUpdateEvent) event);
        }
        else if(event instanceof DirectIOEvent)
        {
            this.callbacks.fireDirectIOEvent((DirectIOEvent) event);
        }
        else if(event instanceof OutputCompleteEvent)
        {
            this.callbacks.fireOutputCompleteEvent((OutputCompleteEvent) event);
        }
        else
        {
            Debug.raiseAssertion("謎のイベント");
        }
    }

    private static void logDebug(@NonNull final String message)
    {
        Debug.outputDebugMessage(EventQueueController.class.getSimpleName(), message);
    }

    void queueStatusUpdate(final int status)
    {
        this.enqueueIfEnabled(new StatusUpdateEvent(this.printer, status));
    }

    void queueDirectIO(final int eventNumber, final int data, @Nullable final Object dataObject)
    {
        this.enqueueIfEnabled(new DirectIOEvent(this.printer, eventNumber, data, dataObject));
    }

    void queueStatusUpdateAlways(final int status)
    {
        this.enqueue(new StatusUpdateEvent(this.printer, status));
    }

    void queueDirectIOAlways(final int eventNumber, final int data, @Nullable final Object dataObject)
    {
        this.enqueue(new DirectIOEvent(this.printer, eventNumber, data, dataObject));
    }

    void queueOutputComplete(final int outputId)
    {
        this.enqueueIfEnabled(new OutputCompleteEvent(this.printer, outputId));
    }

    @NonNull
    @SuppressWarnings("UnusedReturnValue")
    InternalErrorEvent createInternalError(@NonNull final app.printer.ErrorCode command, @NonNull final PrinterStatus context, @NonNull final ErrorStateHandler errorHandler)
    {
        final InternalErrorEvent rv = new InternalErrorEvent(this.printer, command, context, errorHandler);
        // The event is returned even when deviceEnabled is false and it was not queued, so the caller
        // holds it either way.
        this.enqueueIfEnabled(rv);
        return rv;
    }

    void failPendingErrors()
    {
        synchronized (this)
        {
            for (final PosEvent event : this.events)
            {
                // Every queued InternalErrorEvent gets error response 12 and is marked fired;
                // afterwards the whole queue, other event types included, is cleared.
                final PosEvent baseClassEvent = event;
                if(event instanceof InternalErrorEvent)
                {
                    final InternalErrorEvent internalErrorEvent = (InternalErrorEvent) baseClassEvent;
                    internalErrorEvent.setErrorResponse(12);
                    internalErrorEvent.setFired();
                }
            }

            // 処理したエラーを削除する
            this.events.clear();
        }
    }

    void removePendingErrors()
    {
        synchronized (this)
        {
            // イベントキューを全列挙
            for(int i = 0;i < this.events.size();)
            {
                // Unlike failPendingErrors, non-error events stay queued; i advances only past
                // them, because removing at i shifts the next event into slot i, e.g. [Status,
                // Error, Error, Status] ends as [Status, Status].
                final PosEvent baseClassEvent = this.events.get(i);
                if(!(baseClassEvent instanceof InternalErrorEvent))
                {
                    i++;
                    continue;
                }

                final InternalErrorEvent internalErrorEvent = (InternalErrorEvent) baseClassEvent;
                internalErrorEvent.setErrorResponse(12);
                internalErrorEvent.setFired();

                // 処理したエラーを削除する
                this.events.remove(i);
            }
        }
    }

    public void release()
    {
        synchronized (this)
        {
            this.released = true;
            this.events.clear();
        }
    }
}
