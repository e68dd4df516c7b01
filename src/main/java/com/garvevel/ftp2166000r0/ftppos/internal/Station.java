/*
 * Print stations; only the receipt station is driven.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

enum Station {
    Receipt;

    @NonNull
    String getName() {
        return name();
    }
}
