/*
 * The symbologies beyond the linear ones that a model prints.
 */
package app.printer.spec;

/**
 * Immutable flags set by PrinterSpecification's constructor. GS1 DataBar, PDF417 and QR code are
 * true for every model, and MaxiCode is true only for models whose names start with Ftp_63.
 */
public final class BarcodeCapability {
	private final boolean gs1DataBar;
	private final boolean pdf417;
	private final boolean qrCode;
	private final boolean maxiCode;

	BarcodeCapability(boolean gs1DataBar, boolean pdf417, boolean qrCode, boolean maxiCode) {
		this.gs1DataBar = gs1DataBar;
		this.pdf417 = pdf417;
		this.qrCode = qrCode;
		this.maxiCode = maxiCode;
	}

	public boolean supportsGs1DataBar() { return gs1DataBar; }

	public boolean supportsPdf417() { return pdf417; }

	public boolean supportsQrCode() { return qrCode; }

	public boolean supportsMaxiCode() { return maxiCode; }
}
