/*
 * Base for this package's events. Each instance gets a process-wide creation sequence number and a
 * wall-clock timestamp when it is constructed. The constructor is package-private, so only classes
 * in this package can subclass it.
 */
package com.garvevel.ftp2166000r0.ftppos.events;

import android.support.annotation.NonNull;

import java.util.EventObject;

/*
 * FTP用のイベントオブジェクト。
 */
public abstract class PosEvent extends EventObject {
    /*
     * オブジェクトの生成順を示す番号を採番するカウンタ
     */
    private static long sequenceCounter = 0;

    /*
     * このイベントオブジェクトの生成順を示す番号
     */
    private long sequenceNumber;

    /*
     * このオブジェクトが生成された時刻
     */
    private final long timestamp;

    PosEvent(@NonNull Object source) {
        super(source);
        updateSequenceNumber();
        this.timestamp = System.currentTimeMillis();
    }

    private synchronized void updateSequenceNumber() {
        sequenceNumber = nextSequenceNumber();
    }

    /**
     * Locks the class, so concurrent constructions get distinct numbers; the first event gets 1.
     */
    static synchronized long nextSequenceNumber() {
        sequenceCounter += 1;
        return sequenceCounter;
    }

    /*
     * このオブジェクトの生成順を示す番号を返す
     *
     * @return イベントの生成順を示す番号
     */
    public final long getSequenceNumber() {
        return sequenceNumber;
    }

    /*
     * イベントオブジェクトが生成された時刻を返す
     *
     * @return イベントの生成時刻
     */
    public long getWhen() {
        return timestamp;
    }
}
