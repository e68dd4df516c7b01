/*
 * The send queue under its own lock. getNextToken hands out the first immediate token, or else the
 * oldest, and keeps it queued until removeCurrentToken; while paused it hands out nothing.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

final class SendQueueController {
    @NonNull
    private final List<SendingToken> tokens = new ArrayList<>();
    @Nullable
    private SendingToken current = null;
    private boolean paused = false;

    synchronized void addToken(@NonNull SendingToken token) {
        tokens.add(token);
    }

    @Nullable
    synchronized SendingToken getNextToken() {
        if (paused || tokens.isEmpty()) {
            return null;
        }
        current = tokens.get(0);
        for (SendingToken token : tokens) {
            if (token.isImmediate()) {
                current = token;
                break;
            }
        }
        return current;
    }

    synchronized void removeCurrentToken() {
        tokens.remove(current);
        current = null;
    }

    synchronized boolean isSending() {
        return !tokens.isEmpty();
    }

    synchronized boolean isImmediateSending() {
        for (SendingToken token : tokens) {
            if (token.isImmediate()) {
                return true;
            }
        }
        return false;
    }

    synchronized void pause() {
        paused = true;
    }

    synchronized void resume() {
        paused = false;
    }

    /** Fails every waiting token, so that a caller blocked in send sees the error. */
    synchronized void deleteAllSendingTokenForFatalError() {
        for (SendingToken token : tokens) {
            if (token.getErrorStatus().getErrorCode() == null) {
                token.getErrorStatus().setError(ErrorCode.NoHardware, ErrorCodeExtended.None);
            }
        }
        tokens.clear();
    }

    synchronized void clearAllToken() {
        tokens.clear();
    }
}
