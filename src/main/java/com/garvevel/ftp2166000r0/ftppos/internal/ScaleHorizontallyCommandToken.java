/*
 * A ScaleHorizontally command token that keeps the horizontal scale it selects beside its bytes.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

final class ScaleHorizontallyCommandToken extends CommandToken
{
    final int scale;

    ScaleHorizontallyCommandToken(@NonNull final byte[] data, final int scale, @NonNull final ErrorCode errorCode)
    {
        super(CommandTokenType.ScaleHorizontally, data, errorCode);

        this.scale = scale;
    }
}
