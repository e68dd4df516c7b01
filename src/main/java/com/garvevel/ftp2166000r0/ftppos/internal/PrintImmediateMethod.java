/*
 * Sends text through TextCommandMethod under its own method name, passing every argument on
 * unchanged. It reports itself as immediate, with neither transaction nor async support.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

final class PrintImmediateMethod extends TextCommandMethod {
    @NonNull
    private final static String IMMEDIATE_METHOD_NAME = "printImmediate";

    PrintImmediateMethod(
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
                IMMEDIATE_METHOD_NAME,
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

    @Override
    public boolean isImmediate() {
        return true;
    }

    /**
     * Both flags are false here, the opposite of PrintNormalMethod, which takes the same
     * constructor arguments and also differs in isImmediate.
     */
    @Override
    public boolean supportTransaction() {
        return false;
    }

    @Override
    public boolean supportAsyncMode() {
        return false;
    }
}
