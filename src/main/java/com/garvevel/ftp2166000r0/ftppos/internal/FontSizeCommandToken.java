/*
 * A FontSize command token that always carries ErrorCode.Success and keeps an android.util.Size
 * next to its raw bytes.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

/**
 * 文字のrawサイズ指定
 */
public final class FontSizeCommandToken extends CommandToken
{
    @NonNull
    final Size size;

    FontSizeCommandToken(@NonNull final byte[] data, @NonNull final Size size)
    {
        super(CommandTokenType.FontSize, data, ErrorCode.Success);

        this.size = size;
    }
}
