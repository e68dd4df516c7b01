/*
 * Selects the print quality level (1 to 16) with the GS E command that PrintingQuality builds for
 * the printer's specification, sent like any binary; a level out of range is Illegal.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrintingQuality;

import app.printer.spec.PrinterSpecification;

final class PrintQualityCommand extends SendBinary {
    PrintQualityCommand(int level, @NonNull PrinterSpecification specification) throws PosException {
        super(PrintingQuality.createWithEnergy(level, PrintingQuality.DEFAULT_ENERGY).generateQualityCommand(specification));
    }
}
