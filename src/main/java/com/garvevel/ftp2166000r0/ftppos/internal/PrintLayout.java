/*
 * Tracks the text layout for one station in printer dots: how many characters fit across the
 * printing width, the current line height and the largest line height. Changing the column count
 * picks a font size from the printer style by dividing the printing width by each font width, and
 * that choice also resets the line height. The getters convert dot values into the caller's units
 * using the printer resolution and a font direction. The layout getters and setters are
 * synchronized on the instance, so they see values that setColumns writes as a consistent set.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

import com.garvevel.ftp2166000r0.ftppos.PosException;
import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

import app.printer.spec.PrinterStyle;

import java.util.List;
import java.util.ListIterator;

final class PrintLayout implements OutputLog {

    private final Station station;
    @NonNull
    private final PrinterConfiguration configuration;
    private int columns;
    private int lineHeight;
    /**
     * It starts 10 above the initial line height and never falls below the current line height:
     * setLineSize raises it when needed, and setMaxLineHeight takes the larger of the two values.
     */
    private int maxLineHeight;

    private synchronized void setLineSize(@NonNull Size fontSize)
    {
        // Integer division drops leftover dots. Example: a 576-dot width with a 12-dot-wide font
        // gives 48 columns, and with a 13-dot-wide font it gives 44.
        columns = configuration.getPrintingWidth().toDots() / fontSize.getWidth();
        lineHeight = fontSize.getHeight();
        if (lineHeight > maxLineHeight)
        {
            maxLineHeight = lineHeight;
        }
    }

    PrintLayout(Station station, @NonNull PrinterConfiguration configuration)
    {
        columns  = Utility.computeFontCount(configuration.getPrintingWidth().toDots(), configuration.getPrinterSpecification());
        lineHeight = Utility.selectSize(configuration.getPrinterSpecification()).getHeight();
        maxLineHeight = lineHeight + 10;
        this.configuration = configuration;

        this.station = station;
    }

     @Override
     public void outputToLogFile(String msg){
     }

    synchronized int getColumnCount()
    {
        return getColumns();
    }

    synchronized int getColumns()
    {
        return columns;
    }

    synchronized int getCurrentLineDots(int fontDirection)
    {
        return getCurrentHeightDots(fontDirection);
    }

    /**
     * Returns the current line height, converted from dots into the caller's units for the given
     * font direction.
     */
    synchronized int getCurrentHeightDots(int fontDirection)
    {
        return toLines(lineHeight, fontDirection);
    }

    synchronized int getMaxLineDots(int fontDirection)
    {
        return getMaxHeightDots(fontDirection);
    }

    synchronized int getMaxHeightDots(int fontDirection)
    {
        return toLines(maxLineHeight, fontDirection);
    }

    synchronized void setMaxLineHeight(int value, int fontDirection)
        throws PosException
    {
        // The value is converted into dots with the resolution and font direction, and the result
        // must be 16-255 dots. A result below the current line height is raised to the line
        // height.
        int dotCount = toHeightDots(value, fontDirection);
        if (dotCount < 16 || dotCount > 255)
        {
            throw new PosException(ErrorCode.Illegal);
        } else {
            maxLineHeight = Math.max(dotCount, lineHeight);
        }
    }

    //return number of the characters that can be printed.
    synchronized int getPrintableColumns()
    {
        return Utility.getValueForKey(configuration.getPrintingWidth().toDots(), getColumns(), configuration.getPrinterSpecification());
    }

    synchronized int getPrintableLines()
    {
        return Utility.computeLineCount(configuration.getPrintingWidth().toDots(), maxLineHeight, configuration.getPrinterSpecification());
    }

    private int toHeightDots(int lines, int fontDirection)
    {
        return Utility.toDeviceUnits(lines, fontDirection, configuration.getResolution());
    }

    private int toLines(int dotCount, int fontDirection)
    {
        return Utility.toMapUnits(dotCount, fontDirection, configuration.getResolution());
    }


    /**
     * Converts the cut distance into dots with the resolution, truncating the result, and counts
     * the lines of lineHeight that fit. It adds one line for the line the cut passes through, or
     * two when the distance does not divide evenly. Example: 100 dots with 24-dot lines gives 4 +
     * 2 = 6, and 96 dots gives 4 + 1 = 5. A distance under one dot gives 0.
     */
    private static synchronized int countLines(@NonNull PrinterConfiguration configuration, int lineHeight)
    {
        double paperDots = configuration.getPrinterSpecification().getCutCapability().getCutDistance() * configuration.getResolution();

        int paperLines = (int)(paperDots);

        if (paperLines == 0)
        {
            return 0;
        } else if ((paperLines % lineHeight) == 0)
        {
            return paperLines / lineHeight + 1; // 切れた一行を追加
        } else {
            return paperLines / lineHeight + 2; // 切れた一行を追加
        }

    }
    synchronized int getLineCount()
    {
        return getMaxLineCount();
    }

    synchronized int getMaxLineCount()
    {
        return countLines(configuration, maxLineHeight);
    }

    /**
     * 印字幅に対して1行あたりの文字数を変更する
     */
    synchronized void setColumns(int columns)
            throws PosException
    {
        if (columns < 1)
        {
            throw new PosException(ErrorCode.Illegal);
        }

        // 指定された文字数に印字幅が等分できるなら、そのサイズで設定する。
        PrinterStyle ds = configuration.getPrinterSpecification().getPrinterStyle();
        // First pass: the first font in the style's list whose width gives exactly the requested
        // count is used at once.
        for (Size fontSize : ds.getFontSizes()) {
            if (columns == configuration.getPrintingWidth().toDots() / fontSize.getWidth()) {
                this.setLineSize(fontSize);
                return;
            }
        }

        // 指定された文字数に印字幅が等分できない場合、印字幅が等分可能で、最も近いサイズにする。
        List<Size> sizes = ds.getFontSizes();
        Size newFontSize = sizes.get(0);
        // A request above the count given by the first listed size is rejected.
        if (columns > configuration.getPrintingWidth().toDots() / newFontSize.getWidth()) {
            throw new PosException(ErrorCode.Illegal);
        }

        // When the request is at least the last size's count, the list is walked backward from the
        // end. The candidate is replaced by the first earlier size whose count is above the
        // request, which is the nearest such size.
        if (columns >= configuration.getPrintingWidth().toDots() / sizes.get(sizes.size()-1).getWidth()) {
            newFontSize = sizes.get(sizes.size()-1);
            ListIterator<Size> iterator = sizes.listIterator(sizes.size());

            while(iterator.hasPrevious())
            {
                Size previousValue = iterator.previous();
                if (columns <= (configuration.getPrintingWidth().toDots() / previousValue.getWidth())) {

                    if ((columns < (configuration.getPrintingWidth().toDots() / previousValue.getWidth()))
                        && configuration.getPrintingWidth().toDots() / newFontSize.getWidth() < columns) {
                        newFontSize = previousValue;
                    }

                }
            }
        } else {
            // 最後のサイズの文字数に満たない場合は最後のサイズにする。
            newFontSize = sizes.get(sizes.size() - 1);
        }

        // Columns are recomputed by integer division from the chosen font, so the stored count can
        // differ from the request.
        setLineSize(newFontSize);
    }

    synchronized int getWidthDots(int fontDirection)
    {
        return getPrintWidthDots(fontDirection);
    }

    synchronized int getPrintWidthDots(int fontDirection)
    {
        return toLines(configuration.getPrintingWidth().toDots(), fontDirection);
    }

    /**
     * Finds the font by matching the current column count against each size's count and returns
     * the first match, so two sizes that give the same count cannot be told apart.
     */
    @NonNull
    synchronized Size getCurrentFontSize()
    {
        List<Size> sizes = configuration.getPrinterSpecification().getPrinterStyle().getFontSizes();
        int printWidthDots = configuration.getPrintingWidth().toDots();
        for (Size fontSize : sizes)
        {
            if (printWidthDots / fontSize.getWidth() == columns)
            {
                return fontSize;
            }
        }

        Debug.raiseAssertion("ここにはこないはず");
        return sizes.get(0); // fallback
    }

    /**
     * Ignores its arguments and throws an Illegal PosException on every call.
     */
    synchronized void setUnsupported(int size, int fontDirection) throws PosException
    {
        throw new PosException(ErrorCode.Illegal);
    }
}
