/*
 * Draws a spinning wheel of rounded bars and blocks input while it runs. start resets the frame,
 * installs the input blocker, starts a Swing Timer and shows the component. Each timer tick
 * advances currentFrame and repaints, and paintComponent colours every bar by how far it trails
 * the current frame. stop undoes start in reverse order. Geometry, colours, trail length and tick
 * delay are fixed at construction, and defaultIndicator supplies a 12-bar, 65 ms setup.
 */
package com.elrorio.util.gui.elements;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.Timer;

public class BusyIndicator extends JComponent implements ActionListener {

    private static final int DEFAULT_DELAY = 65;
    private static final int DEFAULT_BAR_WIDTH = 8;
    private static final int DEFAULT_BAR_HEIGHT = 3;
    private static final int DEFAULT_INNER_RADIUS = 8;
    private static final int DEFAULT_BAR_COUNT = 12;
    private static final int DEFAULT_TRAIL_LENGTH = 4;

    private static final Color DEFAULT_BASE_COLOR = Color.LIGHT_GRAY;
    private static final Color DEFAULT_HIGHLIGHT_COLOR = Color.BLACK;

    private final int barCount;
    private final int trailLength;
    private final float barWidth;
    private final float barHeight;
    private final float innerRadius;
    private final Color baseColor;
    private final Color highlightColor;
    private final Timer timer;
    private final InputBlocker blocker;
    private int currentFrame;


    public static BusyIndicator defaultIndicator() {
        return new BusyIndicator(
                DEFAULT_BAR_COUNT,
                DEFAULT_TRAIL_LENGTH,
                DEFAULT_BAR_WIDTH,
                DEFAULT_BAR_HEIGHT,
                DEFAULT_INNER_RADIUS,
                DEFAULT_BASE_COLOR,
                DEFAULT_HIGHLIGHT_COLOR,
                DEFAULT_DELAY);
    }

    public BusyIndicator(int barCount, int trailLength, float barWidth, float barHeight, float innerRadius, Color baseColor, Color highlightColor, int delay) {
        this.barCount = barCount;
        this.trailLength = trailLength;
        this.barWidth = barWidth;
        this.barHeight = barHeight;
        this.innerRadius = innerRadius;
        this.baseColor = baseColor;
        this.highlightColor = highlightColor;
        timer = new Timer(delay, this);
        blocker = new InputBlocker();
        init();
    }


    public void start() {
        // -1 means no frame yet, so barColorFor paints every bar in the base colour until the
        // first tick raises the frame to 0.
        currentFrame = -1;
        blockInput();
        timer.start();
        setVisible(true);
    }

    public void stop() {
        setVisible(false);
        timer.stop();
        unblockInput();
    }

    public void actionPerformed(ActionEvent e) {
        currentFrame++;
        repaint();
    }


    @Override
    protected void paintComponent(Graphics g) {
        // The bar lies along the positive x axis, starting innerRadius from the centre. With the
        // origin moved to the middle, each loop pass fills the bar and then rotates by
        // 2π/barCount, so bar i is drawn at angle i·step.
        RoundRectangle2D.Float bar = new RoundRectangle2D.Float(innerRadius, -barHeight / 2, barWidth, barHeight, barHeight, barHeight);
        double step = Math.PI * 2 / barCount;
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(getWidth() / 2, getHeight() / 2);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int i = 0; i < barCount; i++) {
            g2.setColor(barColorFor(i));
            g2.fill(bar);
            g2.rotate(step);
        }
    }

    private void init() {
        setOpaque(false);
        initSize();
    }

    private void initSize() {
        // The preferred size is barWidth + innerRadius per side, which is 16×16 with the defaults.
        int size = (int) (barWidth + innerRadius);
        setPreferredSize(new Dimension(size, size));
    }

    private Color barColorFor(int barNum) {
        if (currentFrame != -1) {
            for (int i = 0; i < trailLength; i++) {
                // Bar currentFrame is the head of the trail, and adding barCount keeps the modulo
                // non-negative. Example with 12 bars, trail 4 and frame 13: bars 1, 0, 11 and 10
                // get fractions 1, 0.75, 0.5 and 0.25.
                if (barNum == (currentFrame - i + barCount) % barCount) {
                    return interpolate((float) (trailLength - i) / trailLength);
                }
            }
        }
        return baseColor;
    }

    /**
     * Blends each RGBA component linearly, where 0 gives baseColor and 1 gives highlightColor.
     * From light gray (about 0.75 per channel) to black, a fraction of 0.5 gives about 0.38 per
     * channel at full alpha.
     */
    private Color interpolate(float fraction) {
        float[] baseComponents = baseColor.getRGBComponents(null);
        float[] highlightComponents = highlightColor.getRGBComponents(null);
        float[] components = new float[4];
        for (int i = 0; i < components.length; i++) {
            components[i] = baseComponents[i] + (highlightComponents[i] - baseComponents[i]) * fraction;
        }
        return new Color(components[0], components[1], components[2], components[3]);
    }

    /**
     * Keys are swallowed application-wide through the focus manager. The mouse listener makes this
     * component receive mouse events over its own area, so clicks there stop at it.
     */
    private void blockInput() {
        addMouseListener(blocker);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(blocker);
    }

    private void unblockInput() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(blocker);
        removeMouseListener(blocker);
    }


    /**
     * The MouseAdapter methods are left empty so events are received and ignored. Returning true
     * from dispatchKeyEvent tells the focus manager the key event is handled, so it is not
     * dispatched further.
     */
    private class InputBlocker extends MouseAdapter implements KeyEventDispatcher {
        public boolean dispatchKeyEvent(KeyEvent e) {
            e.consume();
            return true;
        }
    }
}
