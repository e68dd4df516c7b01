/*
 * Callback interface that receives each StatusUpdateEvent through statusUpdateOccurred.
 */
package com.garvevel.ftp2166000r0.ftppos.events;

import java.util.EventListener;

public interface StatusUpdateListener extends EventListener {
    void statusUpdateOccurred(StatusUpdateEvent event);
}
