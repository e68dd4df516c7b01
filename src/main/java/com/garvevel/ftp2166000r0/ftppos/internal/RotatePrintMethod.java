/*
 * Prints the text methods held back during a 90-degree rotation as one page-mode request: ESC L,
 * ESC T with 1 for L90 or 3 for R90, ESC W over the printing width and the width's line capacity,
 * the methods' own tokens, then ESC FF and ESC S, the same frame PrintBitmapMethod uses for
 * rotated bitmaps.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import app.printer.spec.PrinterSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

final class RotatePrintMethod extends NamedMethod implements SendableMethod {
    @NonNull
    private final ArrayList<CommandToken> tokens = new ArrayList<>();

    RotatePrintMethod(@NonNull List<PrintNormalMethod> methods, @NonNull Rotation rotation,
                      @NonNull PrinterConfiguration configuration, int station) {
        super("rotatePrint");
        final int width = configuration.getPrintingWidth().toDots();
        final int length = configuration.getPrinterSpecification().getLineWidths().get(width).getLineCapacity();
        final byte[] header = {
                0x1b, 0x4c,
                0x1b, 0x54, (byte) (rotation == Rotation.L90 ? 1 : 3),
                0x1b, 0x57, 0, 0, 0, 0,
                (byte) (width % 256), (byte) (width / 256), (byte) (length % 256), (byte) (length / 256)
        };
        tokens.add(new CommandToken(CommandTokenType.RotateR90Header, header, ErrorCode.Success));
        for (PrintNormalMethod method : methods) {
            tokens.addAll(method.getTokenList());
        }
        tokens.add(new CommandToken(CommandTokenType.RotateLR90Footer, new byte[] {0x1b, 0x0c, 0x1b, 0x53}, ErrorCode.Success));
    }

    /**
     * 90-degree rotations need page mode; a printer without it refuses them as Illegal.
     */
    static void checkRotation(int rotation, @NonNull PrinterSpecification specification) throws PosException {
        final Rotation requested = Rotation.toRotation(rotation & 0xfff);
        if ((requested == Rotation.R90 || requested == Rotation.L90) && !specification.supportsPageMode()) {
            throw new PosException(ErrorCode.Illegal, "page mode is not supported");
        }
    }

    @Override
    @NonNull
    public Collection<CommandToken> getTokenList() {
        return Collections.unmodifiableCollection(tokens);
    }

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
