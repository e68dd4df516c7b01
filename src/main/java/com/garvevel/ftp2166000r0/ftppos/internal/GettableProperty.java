/*
 * Read access to a property value: getWithLog may throw PosException, while getWithoutLog, used by
 * the polling code, declares none.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;

/**
 * プロパティを読み取る
 **/
public interface GettableProperty<T>
{
    /**
     * プロパティの値を取得する
     * @return プロパティの値
     **/
    @NonNull
    T getWithLog() throws PosException;

    @NonNull
    T getWithoutLog();
}
