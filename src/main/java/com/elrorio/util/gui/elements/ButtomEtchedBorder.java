/*
 * Paints only the bottom edge of an etched border, as two stacked one-pixel lines whose shadow and
 * highlight colours swap with the etch type. Both inset methods reserve just those two bottom
 * pixels.
 */
package com.elrorio.util.gui.elements;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

public class ButtomEtchedBorder extends EtchedBorder {

    public ButtomEtchedBorder() {
        super();
    }

    public ButtomEtchedBorder(int etchType) {
        super(etchType);
    }

    public ButtomEtchedBorder(Color highlight, Color shadow) {
        super(highlight, shadow);
    }

    public ButtomEtchedBorder(int etchType, Color highlight, Color shadow) {
        super(etchType, highlight, shadow);
    }

    @Override
    public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
        // Translating to the border origin lets the lines use local coordinates. The matching
        // translate back restores the caller's Graphics for later painting.
        graphics.translate(x, y);

        // For LOWERED the shadow line sits above the highlight line, giving a groove, and RAISED
        // reverses the pair. The upper line ends one pixel short of the right edge.
        graphics.setColor(etchType == LOWERED ? getShadowColor(component) : getHighlightColor(component));
        graphics.drawLine(0, height - 2, width - 2, height - 2);

        graphics.setColor(etchType == LOWERED ? getHighlightColor(component) : getShadowColor(component));
        graphics.drawLine(0, height - 1, width - 1, height - 1);

        graphics.translate(-x, -y);
    }

    @Override
    public Insets getBorderInsets(Component component) {
        return new Insets(0, 0, 2, 0);
    }

    @Override
    public Insets getBorderInsets(Component component, Insets insets) {
        // Fills the supplied Insets in place so the caller can reuse one object. The values match
        // the two bottom pixels that are painted.
        insets.right = insets.top = insets.left = 0;
        insets.bottom = 2;
        return insets;
    }

}
