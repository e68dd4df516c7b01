/*
 * Lists print widths in dots; PrinterConfiguration accepts only widths matching its
 * PrinterSpecification's line widths.
 */
package com.garvevel.ftp2166000r0.ftppos;

public enum PrintingWidth
{
	Width384 (384),
	Width432 (432),
	Width576 (576),
	Width640 (640),
	Width832 (832),
	WIDTH960 (960),
	Width1152 (1152),
	Width1696 (1696);

	private final int dots;

	PrintingWidth (final int dots)
	{
		this.dots = dots;
	}

	public int toDots ()
	{
		return dots;
	}
}
