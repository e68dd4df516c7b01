/*
 * Immutable print-command token pairing a CommandTokenType with its raw bytes and an ErrorCode;
 * the constructor stores all three, and getData hands out a copy so callers cannot change the
 * stored bytes.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * 印刷時のトークン
 */
public class CommandToken
{
    @NonNull
    final CommandTokenType type;
    @NonNull
    private final byte[] data;
    @NonNull
    final ErrorCode errorCode;

    public CommandToken(@NonNull final CommandTokenType commandTokenType, @NonNull final byte[] data, @NonNull final ErrorCode errorCode)
    {
        this.type = commandTokenType;
        this.data = data;

        // Every branch stores the given code unchanged; codes other than Illegal, Failure and
        // Success reach the assertion call first.
        switch(errorCode)
        {
            case Illegal:
            case Failure:
                this.errorCode = errorCode;
                break;
            case Success:
                this.errorCode = errorCode;
                break;
            default:
                Debug.raiseAssertion("範囲外のエラーコード");
                this.errorCode = errorCode;
                break;
        }
    }

    @NonNull
    public byte[] getData()
    {
        return this.data.clone();
    }
}
