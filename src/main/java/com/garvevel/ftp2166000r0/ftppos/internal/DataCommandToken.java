/*
 * A command token of type Data that carries a second byte array beside the base token's data.
 * copyData returns a clone of that array, so callers cannot change the stored bytes.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

final class DataCommandToken extends CommandToken {
    DataCommandToken(@NonNull byte[] input, @NonNull byte[] data2)
    {
        super(CommandTokenType.Data, input, ErrorCode.Success);
        this.data2 = data2;
    }

    byte[] copyData()
    {
        return data2.clone();
    }

    @NonNull
    private final byte[] data2;
}
