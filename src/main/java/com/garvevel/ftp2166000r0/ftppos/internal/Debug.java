/*
 * Debug hooks for logging, assertions and titled messages; every method body is empty, so calls
 * made through them produce no output and never interrupt the caller.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * デバッグ
 */
public final class Debug
{
    static void logMessage(@NonNull final String message)
    {
    }

    public static void raiseAssertion(@NonNull final String message)
    {
    }

    public static void outputDebugMessage(@NonNull final String title, @NonNull final String message)
    {
    }
}
