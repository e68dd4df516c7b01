/*
 * Text features of a model: its fonts (narrowest first), line feed counting, the styles it prints
 * and the largest character scales of GS !.
 */
package app.printer.spec;

import android.support.annotation.NonNull;
import android.util.Size;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PrinterStyle {
	@NonNull
	private final List<Size> fontSizes = Collections.unmodifiableList(Arrays.asList(new Size(8, 16), new Size(12, 24)));

	@NonNull
	public List<Size> getFontSizes() { return fontSizes; }

	public boolean isLineFeedEnabled() { return true; }

	public boolean isLastLineCounted() { return true; }

	public boolean isBoldSupported() { return true; }

	public boolean isAlignmentSupported() { return true; }

	public boolean isReverseSupported() { return true; }

	public boolean isUnderlineSupported() { return true; }

	public int getMaxHorizontalScale() { return 8; }

	public int getMaxVerticalScale() { return 8; }
}
