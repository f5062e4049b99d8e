/*
 * Draws a grouped bar chart. It first finds the greatest value over all categories and scales
 * every bar against it, then draws the title, the axes, each group of bars with its category
 * label, and a legend of series colours at the top right. Null values count as zero.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws a chart as groups of bars, one group per category and one bar per series.
 */
public class BarChartFormatter extends AbstractChartFormatter {

    /**
     * Colours are picked by series index modulo four, so a fifth series reuses the first colour.
     */
    private static final Color[] COLORS = {new Color(0x3366cc), new Color(0xdc3912), new Color(0xff9900), new Color(0x109618)};
    private static final int MARGIN = 40;

    public BarChartFormatter(ImageType imageType) {
        super(imageType);
    }

    protected void draw(Chart chart, Graphics2D graphics, int width, int height) {
        double max = 0;
        int series = chart.getSeriesNames().length;
        for (int i = 0; i < chart.getCategoryCount(); i++) {
            for (Number value : chart.getValues(i)) {
                // The maximum starts at zero, so negative values never raise it; an empty or
                // all-zero chart leaves it at zero.
                max = Math.max(max, value == null ? 0 : value.doubleValue());
            }
        }
        graphics.setColor(Color.BLACK);
        if (chart.getTitle() != null) {
            graphics.drawString(chart.getTitle(), MARGIN, MARGIN / 2);
        }
        int plotHeight = height - 2 * MARGIN;
        int bottom = height - MARGIN;
        graphics.drawLine(MARGIN, bottom, width - MARGIN, bottom);
        graphics.drawLine(MARGIN, MARGIN, MARGIN, bottom);
        graphics.drawString(String.valueOf(max), 2, MARGIN);
        int categories = chart.getCategoryCount();
        // With no categories only the title, axes and maximum label are drawn, and returning here
        // keeps the group width from dividing by zero.
        if (categories == 0) {
            return;
        }
        int groupWidth = (width - 2 * MARGIN) / categories;
        // For example, width 600 leaves 520 pixels; four categories give groups of 130, and two
        // series give bars of (130 - 4) / 2 = 63. The outer max keeps bars at least one pixel wide
        // and the inner one guards a chart without series.
        int barWidth = Math.max(1, (groupWidth - 4) / Math.max(1, series));
        for (int i = 0; i < categories; i++) {
            int x = MARGIN + i * groupWidth + 2;
            Number[] values = chart.getValues(i);
            for (int s = 0; s < values.length; s++) {
                double value = values[s] == null ? 0 : values[s].doubleValue();
                // Bars are scaled to the plot height and truncated: value 50 against a maximum of
                // 200 with plotHeight 220 gives 55 pixels. A zero maximum draws flat bars instead
                // of dividing by zero.
                int barHeight = max > 0 ? (int) (value / max * plotHeight) : 0;
                graphics.setColor(COLORS[s % COLORS.length]);
                graphics.fillRect(x + s * barWidth, bottom - barHeight, barWidth, barHeight);
            }
            graphics.setColor(Color.BLACK);
            graphics.drawString(String.valueOf(chart.getCategory(i)), x, bottom + 15);
        }
        for (int s = 0; s < series; s++) {
            graphics.setColor(COLORS[s % COLORS.length]);
            graphics.fillRect(width - MARGIN - 100, 5 + s * 12, 8, 8);
            graphics.setColor(Color.BLACK);
            graphics.drawString(String.valueOf(chart.getSeriesNames()[s]), width - MARGIN - 88, 13 + s * 12);
        }
    }
}
