/*
 * Callback interface that receives each ErrorEvent through errorOccurred.
 */
package com.garvevel.ftp2166000r0.ftppos.events;

import java.util.EventListener;

public interface ErrorListener extends EventListener {
    void errorOccurred(ErrorEvent event);
}
