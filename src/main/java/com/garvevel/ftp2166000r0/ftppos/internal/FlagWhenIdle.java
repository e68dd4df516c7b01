/*
 * Tracks whether an idle notification is owed: markPending sets the flag and, when the watched
 * state reads 2, flushes it at once; otherwise a later flushPending queues status 1001 through the
 * EventQueueController and clears the flag.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * 実装系について、非同期に完了するため「アイドル」に戻る事を通知する機能のクラス(同期系なのにスレッドロックも含む）
 */
public final class FlagWhenIdle
{
    @NonNull
    private final EventQueueController queue;
    @NonNull
    private final GettableProperty<Integer> state;

    private boolean pending = false;

    FlagWhenIdle(@NonNull final EventQueueController queue, @NonNull final GettableProperty<Integer> state)
    {
        this.queue = queue;
        this.state = state;
    }

    private boolean readPending()
    {
        // 排他制御(スレッド排他)
        synchronized (this)
        {
            return this.pending;
        }
    }

    void markPending()
    {
        // 排他制御(スレッド排他)
        synchronized (this)
        {
            this.pending = true;

            // 2: アイドル状態
            if(this.state.getWithoutLog() != 2)
            {
                return;
            }

            // Java monitors are reentrant, so calling flushPending while already holding this lock
            // does not deadlock.
            this.flushPending();
        }
    }

    // アイドル通知イベントを発行
    void flushPending()
    {
        // 排他制御(スレッド排他)
        synchronized (this)
        {
            if(this.pending)
            {
                // 1001: アイドル通知のステータス
                this.queue.queueStatusUpdate(1001);
                // The flag is cleared even when queueStatusUpdate drops the event because
                // logEnabled is false.
                this.pending = false;
            }
        }
    }

    void clearPending()
    {
        // 排他制御(スレッド排他)
        synchronized (this)
        {
            this.pending = false;
        }
    }

    boolean isPending()
    {
        // 排他制御(スレッド排他)
        synchronized (this)
        {
            // readPending takes the same lock again, which reentrancy allows.
            return this.readPending();
        }
    }
}
