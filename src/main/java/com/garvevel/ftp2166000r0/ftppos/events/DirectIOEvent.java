/*
 * Carries a direct-IO notification: a fixed event number, plus an int and an optional object that
 * setters can replace after construction. The sequence number and timestamp come from PosEvent.
 */
package com.garvevel.ftp2166000r0.ftppos.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DirectIOEvent extends PosEvent {
    //イベント種別番号
    private final int eventNumber;

    //イベント固有の数値データ
    private int data;

    //イベント固有のオブジェクト
    @Nullable
    protected Object object;

    public DirectIOEvent(@NonNull Object source, int eventNumber, int data, @Nullable Object object) {
        super(source);
        this.eventNumber = eventNumber;
        this.data = data;
        this.object = object;
    }

    public int getEventNumber() {
        return eventNumber;
    }

    public int getData() {
        return data;
    }

    /**
     * Overwrites the value given at construction; eventNumber has no setter and stays fixed.
     */
    public void setData(int data) {
        this.data = data;
    }

    @Nullable
    public Object getObject() {
        return object;
    }

    public void setObject(@Nullable Object object) {
        this.object = object;
    }
}
