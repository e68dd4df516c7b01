/*
 * Groups two separate command token buffers, primary and secondary. Both are created with the pair
 * and are never replaced.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

final class CommandBufferPair {
    @NonNull
    final CommandTokenBuffer primary = new CommandTokenBuffer();

    @NonNull
    final CommandTokenBuffer secondary = new CommandTokenBuffer();
}
