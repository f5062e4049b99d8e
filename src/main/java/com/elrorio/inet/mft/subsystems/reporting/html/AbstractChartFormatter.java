/*
 * Renders a chart onto a fixed 600 by 300 RGB canvas with a white background and lets a subclass
 * draw on it through draw. It then writes the image into the given directory and returns an img
 * tag that refers to the file by its bare name, so the page must sit in that directory. Subclasses
 * supply only the drawing; setting up the canvas, releasing the graphics and writing the file stay
 * here.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Draws charts with Java 2D and writes them as image files next to the report.
 */
public abstract class AbstractChartFormatter implements ChartFormatter {

    public enum ImageType {
        PNG("png"), JPEG("jpg");

        final String extension;

        ImageType(String extension) {
            this.extension = extension;
        }
    }

    protected static final int WIDTH = 600;
    protected static final int HEIGHT = 300;

    private final ImageType imageType;

    protected AbstractChartFormatter(ImageType imageType) {
        this.imageType = imageType;
    }

    public String format(Chart chart, File directory, String filename) throws Exception {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, WIDTH, HEIGHT);
            draw(chart, graphics, WIDTH, HEIGHT);
        } finally {
            // Disposing in finally releases the graphics even when draw throws, and in that case
            // no file is written.
            graphics.dispose();
        }
        String name = filename + '.' + imageType.extension;
        // ImageIO picks the encoder by the constant's name, PNG or JPEG, while the file takes the
        // extension, so a JPEG chart named sizes is written as sizes.jpg.
        ImageIO.write(image, imageType.name(), new File(directory, name));
        return "<img src=\"" + name + "\" alt=\"" + escape(chart.getTitle()) + "\"/>";
    }

    protected abstract void draw(Chart chart, Graphics2D graphics, int width, int height);

    private static String escape(String text) {
        // Ampersands are replaced first so the entities added after them are not escaped twice; a
        // null title gives an empty alt.
        return text == null ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
