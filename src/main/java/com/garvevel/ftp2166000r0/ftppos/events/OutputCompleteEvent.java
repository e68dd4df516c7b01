/*
 * Signals that an output has finished and carries its output ID alongside PosEvent's sequence
 * number and timestamp.
 */
package com.garvevel.ftp2166000r0.ftppos.events;

import android.support.annotation.NonNull;

public class OutputCompleteEvent extends PosEvent {
    private final int outputID;

    public OutputCompleteEvent(@NonNull Object source, int outputID) {
        super(source);
        this.outputID = outputID;
    }

    public int getOutputID() {
        return outputID;
    }
}
