/*
 * Callback interface that receives each DirectIOEvent through directIOOccurred.
 */
package com.garvevel.ftp2166000r0.ftppos.events;

import java.util.EventListener;

public interface DirectIOListener extends EventListener {
    void directIOOccurred(DirectIOEvent event);
}
