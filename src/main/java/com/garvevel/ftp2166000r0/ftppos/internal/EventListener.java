/*
 * Holds at most one listener of type E despite the list: add replaces any existing listener,
 * remove drops it when equal, and getAll exposes the list read-only.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * イベントリスナー
 *
 */
public class EventListener<E>
{
    @NonNull
    private final CopyOnWriteArrayList<E> listeners = new CopyOnWriteArrayList<E>();

    public EventListener()
    {
    }

    /**
     * Null is ignored, so passing null neither clears nor replaces the current listener.
     */
    public void add(@Nullable final E listener)
    {
        if(listener == null)
        {
            return;
        }

        // リスナーは1つだけ保持するので、既存のリスナーは破棄する
        if(this.listeners.size() != 0)
        {
            this.listeners.clear();
        }

        this.listeners.add(listener);
    }

    public void remove(@Nullable final E listener)
    {
        if(listener == null)
        {
            return;
        }

        this.listeners.remove(listener);
    }

    @NonNull
    public List<E> getAll()
    {
        // The unmodifiable wrapper is a live view, not a copy; its iterator comes from
        // CopyOnWriteArrayList, so a loop sees a snapshot even if add runs meanwhile.
        return Collections.unmodifiableList(this.listeners);
    }
}
