/*
 * The message and feature specification of one printer model. Printer uses the init command, the
 * status record length and the status parser; the POS layer reads the widths, fonts, cutter,
 * barcode and bit image features. getAll holds one specification for each ModelType.
 *
 * A status record is STATUS_LENGTH bytes: the echoed FS r sequence byte, two flag bytes (see the
 * parser's masks) and the firmware version.
 */
package app.printer.spec;

import app.printer.StatusParser;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PrinterSpecification {
	/** Bytes in one status record. */
	public static final int STATUS_LENGTH = 4;

	@NonNull
	private static final List<PrinterSpecification> ALL;

	static {
		List<PrinterSpecification> all = new ArrayList<>();
		for (ModelType model : ModelType.values()) {
			all.add(new PrinterSpecification(model));
		}
		ALL = Collections.unmodifiableList(all);
	}

	@NonNull
	private final ModelType modelType;
	@NonNull
	private final Map<Integer, LineWidthEntry> lineWidths = new LinkedHashMap<>();
	@NonNull
	private final PrinterStyle printerStyle = new PrinterStyle();
	@NonNull
	private final CutCapability cutCapability;
	@NonNull
	private final BarcodeCapability barcodeCapability;

	private PrinterSpecification(@NonNull ModelType modelType) {
		this.modelType = modelType;
		boolean threeInch = isThreeInch(modelType);
		int[] widths = threeInch ? new int[] {576, 640} : new int[] {384, 432};
		for (int dots : widths) {
			lineWidths.put(dots, new LineWidthEntry(dots, 1024, 256));
		}
		boolean cutter = modelType != ModelType.Ftp_627Dsl440;
		this.cutCapability = new CutCapability(cutter, cutter && threeInch, 13.0);
		this.barcodeCapability = new BarcodeCapability(true, true, true, threeInch);
	}

	private static boolean isThreeInch(@NonNull ModelType modelType) {
		return modelType.name().startsWith("Ftp_63");
	}

	@NonNull
	public static List<PrinterSpecification> getAll() {
		return ALL;
	}

	@NonNull
	public ModelType getModelType() { return modelType; }

	/** ESC @: resets the printer before the session's own init bytes. */
	@NonNull
	public byte[] getInitCommand() {
		return new byte[] {0x1B, 0x40};
	}

	public int getStatusLength() { return STATUS_LENGTH; }

	@NonNull
	public StatusParser getStatusParser() { return PARSER; }

	/** Line widths keyed by their dots. */
	@NonNull
	public Map<Integer, LineWidthEntry> getLineWidths() { return lineWidths; }

	@NonNull
	public PrinterStyle getPrinterStyle() { return printerStyle; }

	@NonNull
	public CutCapability getCutCapability() { return cutCapability; }

	@NonNull
	public BarcodeCapability getBarcodeCapability() { return barcodeCapability; }

	public boolean setsQualityHighBit() {
		return modelType == ModelType.Ftp_62hDsl100 || modelType == ModelType.Ftp_62hWsl001;
	}

	public boolean setsQualityBit5() { return isThreeInch(modelType); }

	public boolean supportsPageMode() { return modelType != ModelType.Ftp_62gDsl000; }

	public boolean isFullLineCapacity() { return isThreeInch(modelType); }

	/** Height of a bit image stored with GS &; 0 when the model stores none. */
	public int getBitmapHeight() { return modelType == ModelType.Ftp_62gDsl000 ? 0 : 240; }

	public boolean isColumnScanSupported() { return true; }

	/** Flag bits of status byte 1. */
	public static final int COVER_OPEN = 0x01, PAPER_OUT = 0x02, HEAD_OPEN = 0x04, RIBBON_OUT = 0x08,
			BUSY = 0x10, CUTTER_ERROR = 0x20, LOW_VOLTAGE = 0x40, OVERHEAT = 0x80;
	/** Flag bits of status byte 2. */
	public static final int PAPER_JAM = 0x01, LABEL_END = 0x02, PRINTING = 0x04, READY = 0x08;

	@NonNull
	private static final StatusParser PARSER = new StatusParser() {
		private boolean bit(byte[] status, int index, int mask) {
			return (status[index] & mask) != 0;
		}

		@Override public boolean isCoverOpen(@NonNull byte[] status) { return bit(status, 1, COVER_OPEN); }
		@Override public boolean isPaperOut(@NonNull byte[] status) { return bit(status, 1, PAPER_OUT); }
		@Override public boolean isHeadOpen(@NonNull byte[] status) { return bit(status, 1, HEAD_OPEN); }
		@Override public boolean isRibbonOut(@NonNull byte[] status) { return bit(status, 1, RIBBON_OUT); }
		@Override public boolean isBusy(@NonNull byte[] status) { return bit(status, 1, BUSY); }
		@Override public boolean isCutterError(@NonNull byte[] status) { return bit(status, 1, CUTTER_ERROR); }
		@Override public boolean isLowVoltage(@NonNull byte[] status) { return bit(status, 1, LOW_VOLTAGE); }
		@Override public boolean isOverheat(@NonNull byte[] status) { return bit(status, 1, OVERHEAT); }
		@Override public boolean isPaperJam(@NonNull byte[] status) { return bit(status, 2, PAPER_JAM); }
		@Override public boolean isLabelEnd(@NonNull byte[] status) { return bit(status, 2, LABEL_END); }
		@Override public boolean isPrinting(@NonNull byte[] status) { return bit(status, 2, PRINTING); }
		@Override public boolean isReady(@NonNull byte[] status) { return bit(status, 2, READY); }

		/** The echoed sequence byte, sign kept so that it equals the byte Printer sent. */
		@Override public short getStatusCode(@NonNull byte[] status) { return status[0]; }

		@Override public byte getVersion() { return 1; }
	};
}
