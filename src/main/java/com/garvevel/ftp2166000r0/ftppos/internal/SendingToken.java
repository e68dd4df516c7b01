/*
 * One queued request: the method's tokens, the station, its output id and where its result goes.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * SendQueueController chooses a token by isImmediate. On a fatal error it sets NoHardware on this
 * token's errorStatus, but only when no error code has been set there yet, so the ErrorStatus
 * passed in here is how a waiting caller sees the result.
 */
final class SendingToken {
    @NonNull
    private final Station station;
    @NonNull
    private final SendableMethod method;
    private final int outputId;
    @NonNull
    private final ErrorStatus errorStatus;
    private final boolean indexed;

    SendingToken(@NonNull Station station, @NonNull SendableMethod method, int outputId,
                 @NonNull ErrorStatus errorStatus, boolean indexed) {
        this.station = station;
        this.method = method;
        this.outputId = outputId;
        this.errorStatus = errorStatus;
        this.indexed = indexed;
    }

    /** The bytes of all tokens in order. */
    @NonNull
    byte[] getData() {
        // The bytes are rebuilt from the method's token list on every call. For a
        // RotatePrintMethod, for example, this gives the ESC L header, then each held-back text
        // token, then the ESC FF ESC S footer, joined into one array.
        MutableByteArray data = new MutableByteArray();
        for (CommandToken token : method.getTokenList()) {
            data.add(token.getData());
        }
        return data.getBinary();
    }

    @NonNull
    Collection<CommandToken> getTokenList() {
        // This is the method's own collection, not a copy. Every method shown here returns an
        // unmodifiable view or a singleton list.
        return method.getTokenList();
    }

    @NonNull
    ErrorStatus getErrorStatus() {
        return errorStatus;
    }

    int getOutputId() {
        return outputId;
    }

    boolean isIndexed() {
        return indexed;
    }

    boolean isImmediate() {
        return method.isImmediate();
    }
}
