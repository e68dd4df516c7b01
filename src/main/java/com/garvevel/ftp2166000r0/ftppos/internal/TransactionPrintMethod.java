/*
 * The tokens merged during a transaction, sent together as one request.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

final class TransactionPrintMethod extends NamedMethod implements SendableMethod {
    @NonNull
    private final ArrayList<CommandToken> tokens;

    TransactionPrintMethod(@NonNull Collection<CommandToken> tokens) {
        super("transactionPrint");
        // A copy, since the controller clears its buffer once this is built.
        this.tokens = new ArrayList<>(tokens);
    }

    @Override
    @NonNull
    public Collection<CommandToken> getTokenList() {
        return Collections.unmodifiableCollection(tokens);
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
