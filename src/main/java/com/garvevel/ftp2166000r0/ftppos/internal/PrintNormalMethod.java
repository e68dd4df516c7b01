/*
 * Sends text through TextCommandMethod under the name PrintNormal, passing every argument on
 * unchanged. It reports itself as not immediate and allows both transactions and async mode.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

class PrintNormalMethod extends TextCommandMethod {
    @NonNull
    private static final String NORMAL_METHOD_NAME = "PrintNormal";

    PrintNormalMethod(
            @NonNull String text,
            int bitWidth,
            @NonNull BinaryConversion charset,
            @NonNull PrinterPropertyHolder propertyHolder,
            @NonNull PrinterConfiguration printerConfiguration,
            int lineCount,
            @NonNull Rotation rotation,
            @NonNull CommandBufferPair sharedBufferPair,
            @NonNull PrintSpeedController printSpeedController) throws PosException {
        super(
                text,
                NORMAL_METHOD_NAME,
                bitWidth,
                charset,
                propertyHolder,
                printerConfiguration,
                lineCount,
                rotation,
                sharedBufferPair,
                printSpeedController
        );
    }

    /**
     * The constructor matches PrintImmediateMethod's argument for argument, so these three
     * overrides and the method name are what set the two apart.
     */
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
