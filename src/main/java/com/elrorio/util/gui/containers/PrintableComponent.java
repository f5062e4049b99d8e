/*
 * Printable that draws a Swing component page by page. Each page shows the next horizontal slice
 * of the component, scaled down to fit the printable width.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import javax.swing.JComponent;

/**
 * Prints a component scaled to the page width, over as many pages as its height needs.
 */
public class PrintableComponent implements Printable {

    private final JComponent component;

    public PrintableComponent(JComponent component) {
        Assert.notNull(component);
        this.component = component;
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        if (component.getWidth() <= 0) {
            component.setSize(component.getPreferredSize());
        }
        int width = Math.max(1, component.getWidth());
        int height = component.getHeight();
        // Scale is capped at 1, so narrow components print at full size; for example, a 500-pixel
        // width on a 250-point imageable width gives 0.5.
        double scale = Math.min(1.0, format.getImageableWidth() / width);
        double pageHeight = format.getImageableHeight() / scale;
        // Page height is in component units, and printing stops once a page's top lies past the
        // component; with height 0, page 0 still prints because 0 >= 1 is false.
        if (pageIndex * pageHeight >= Math.max(height, 1)) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        g.translate(format.getImageableX(), format.getImageableY());
        g.scale(scale, scale);
        g.translate(0, -pageIndex * pageHeight);
        // Clipping to this page's slice keeps the rows of the next page from being drawn below it.
        g.clipRect(0, (int) (pageIndex * pageHeight), width, (int) Math.ceil(pageHeight));
        component.printAll(g);
        return PAGE_EXISTS;
    }
}
