/*
 * The cutter of a model: which cuts it makes and the distance in millimetres from the print head
 * to the blade.
 */
package app.printer.spec;

public final class CutCapability {
	private final boolean fullCut;
	private final boolean partialCut;
	private final double cutDistance;

	CutCapability(boolean fullCut, boolean partialCut, double cutDistance) {
		this.fullCut = fullCut;
		this.partialCut = partialCut;
		this.cutDistance = cutDistance;
	}

	public boolean isFullCutSupported() { return fullCut; }

	public boolean isPartialCutSupported() { return partialCut; }

	public boolean supportsCut() { return fullCut || partialCut; }

	public double getCutDistance() { return cutDistance; }
}
