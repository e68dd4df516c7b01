/*
 * Groups the two logo buffers, topLogo and bottomLogo. Both are created with the pair and are
 * never replaced.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

final class CommandBufferPair {
    @NonNull
    final CommandTokenBuffer topLogo = new CommandTokenBuffer();

    @NonNull
    final CommandTokenBuffer bottomLogo = new CommandTokenBuffer();
}
