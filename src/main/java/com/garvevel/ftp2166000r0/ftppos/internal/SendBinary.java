/*
 * Sends the caller's bytes unchanged as one RawData token; queued, and allowed in transactions and
 * in async mode.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;

class SendBinary extends NamedMethod implements SendableMethod {
    @NonNull
    private final CommandToken token;

    SendBinary(@NonNull byte[] data) {
        super("sendBinary");
        token = new CommandToken(CommandTokenType.RawData, data.clone(), ErrorCode.Success);
    }

    @Override
    @NonNull
    public Collection<CommandToken> getTokenList() {
        return Collections.singletonList(token);
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public boolean supportTransaction() {
        return true;
    }

    @Override
    public boolean supportAsyncMode() {
        return true;
    }
}
