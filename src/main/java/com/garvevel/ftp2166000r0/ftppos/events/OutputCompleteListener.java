/*
 * Callback interface that receives each OutputCompleteEvent through outputCompleteOccurred.
 */
package com.garvevel.ftp2166000r0.ftppos.events;

import java.util.EventListener;

public interface OutputCompleteListener extends EventListener {
    void outputCompleteOccurred(OutputCompleteEvent event);
}
