/*
 * Prints an external health-check report as plain text. The text is built before the superclass
 * constructor runs and is sent through the normal print path with no binary conversion and no
 * rotation. Transactions and async mode are both reported as unsupported.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

public class CheckHealthExternalMethod extends PrintNormalMethod {
    CheckHealthExternalMethod(@NonNull String description, int version, @Nullable String deviceName, @NonNull PrinterPropertyHolder profile, @NonNull PrinterConfiguration configuration, @NonNull CommandBufferPair stack, @NonNull PrintSpeedController speedController) throws PosException {
        super(buildReport(description, version, deviceName), PosPrinterConst.PTR_CS_ASCII, BinaryConversion.None, profile, configuration, 1, Rotation.None, stack, speedController);
    }

    @NonNull
    private static String buildReport(@NonNull String description, int version, @Nullable String deviceName) {
        StringBuilder builder = new StringBuilder();
        builder.append("External HCheck Complete.\n");
        builder.append("Description:\n");
        builder.append(" ").append(description).append("\n");
        builder.append("Version:").append("\n");
        builder.append(" ").append(version).append("\n");
        builder.append("DeviceName:").append("\n");
        // A null deviceName is appended by StringBuilder as the text "null".
        builder.append(" ").append(deviceName).append("\n\n");
        return builder.toString();
    }

    @Override
    public boolean supportTransaction() {
        return false;
    }

    @Override
    public boolean supportAsyncMode() {
        return false;
    }
}
