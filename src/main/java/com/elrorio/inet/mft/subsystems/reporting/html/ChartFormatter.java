package com.elrorio.inet.mft.subsystems.reporting.html;

import java.io.File;

/**
 * Draws a chart into an image file of the given directory and returns the HTML that shows it.
 */
public interface ChartFormatter {

    /**
     * Returns an HTML fragment that shows the written image.
     */
    String format(Chart chart, File directory, String filename) throws Exception;
}
