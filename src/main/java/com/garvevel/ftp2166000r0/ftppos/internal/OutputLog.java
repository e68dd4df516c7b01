/*
 * Sink that writes a string of printed output to a log file.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * 印字ログを出力
 */
public interface OutputLog
{
    void outputToLogFile(@NonNull final String data);
}
