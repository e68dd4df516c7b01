/*
 * Carries one immutable status number, set at construction, with PosEvent's sequence number and
 * timestamp.
 */
package com.garvevel.ftp2166000r0.ftppos.events;

import android.support.annotation.NonNull;

public class StatusUpdateEvent extends PosEvent {
    //ステータス番号
    private final int status;

    public StatusUpdateEvent(@NonNull Object source, int status) {
        super(source);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
