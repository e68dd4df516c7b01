/*
 * One supported print width: its dots, the dots a page-mode area may take along the paper, and
 * the strip height used for high-speed bit images.
 */
package app.printer.spec;

public final class LineWidthEntry {
	private final int dots;
	private final int lineCapacity;
	private final int lineSpacing;

	LineWidthEntry(int dots, int lineCapacity, int lineSpacing) {
		this.dots = dots;
		this.lineCapacity = lineCapacity;
		this.lineSpacing = lineSpacing;
	}

	public int getDots() { return dots; }

	public int getLineCapacity() { return lineCapacity; }

	public int getLineSpacing() { return lineSpacing; }
}
