/*
 * A request that PosPrinterController can send: its command tokens and how it may be queued.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

interface SendableMethod {
    @NonNull
    Collection<CommandToken> getTokenList();

    /** Sent ahead of the queued requests. */
    boolean isImmediate();

    /** May be merged into a transaction. */
    boolean supportTransaction();

    /** May be sent asynchronously with an output id. */
    boolean supportAsyncMode();
}
