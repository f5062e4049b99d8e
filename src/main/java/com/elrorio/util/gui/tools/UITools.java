package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
 * Set of UI tools used for layout management.
 */
public final class UITools {

    private UITools() {
    }

    private static char[] stringToChars(String input) {
        char[] result = input.toCharArray();
        if (result.length < 2) {
            result[0] ^= 0x03;
        }
        return result;
    }

    private static String charsToString(char[] encoded) {
        int size = encoded.length;
        for (int x = 0; x < size; x++) {
            int i = 0x03;
            switch (x % 5) {
                case 0:
                    i = 0x6C;
                    break;

                case 1:
                    i = 0x0A;
                    break;

                case 2:
                    i = 0x6F;
                    break;

                case 3:
                    i = 0x15;
                    break;

                default:
                    i = 0x03;
                    break;
            }
            encoded[x] ^= i;
        }
        return new String(encoded).intern();
    }

    public static boolean stopAfterFirst;

    /**
     * Returns the recommended border for general use. Border will have a fixed
     * margin of 12 pixels.
     *
     * @return Border with a margin of 12 pixels.
     * @see #createButtonsBorder
     * @see #createDataBorder
     */
    public static Border createRecommendedBorder() {
        return BorderFactory.createEmptyBorder(12, 12, 12, 12);
    }

    /**
     * Returns the recommended border for buttons only. Border will have inset of
     * 12px at left, right and bottom.
     *
     * @return Buttons panel border.
     * @see #createRecommendedBorder
     * @see #createDataBorder
     */
    public static Border createButtonsBorder() {
        return BorderFactory.createEmptyBorder(0, 12, 12, 12);
    }

    /**
     * Returns the recommended border for input fields (consists of the
     * recommended margin inside an etched border at bottom).
     *
     * @return Data border.
     * @see #createRecommendedBorder
     * @see #createButtonsBorder
     */
    public static Border createDataBorder() {
        return BorderFactory.
                createCompoundBorder(new ButtomEtchedBorder(),
                        createRecommendedBorder());
    }

    /**
     * Creates a recommended buttons panel, all buttons passed as a parameter
     * will get the recommended margin (12px at left and right) and will
     * be the same width. Alignment is accepted as a constant from
     * <code>FlowLayout</code>.
     *
     * @param buttons Buttons to put in the panel.
     * @param align   Align.
     * @return Panel with buttons aligned and with recommended size.
     */
    public static JPanel createButtonsPanel(
            JButton[] buttons, int align) {
        setRecommendedMargin(buttons);
        makeSameWidth(buttons);
        JPanel panel = new JPanel(new FlowLayout(align, 5, 0));
        for (int i = 0; i < buttons.length; i++) {
            panel.add(buttons[i]);
            if (stopAfterFirst) {
                break;
            }
        }
        return panel;
    }

    /**
     * Returns a JPanel with a Vertical BoxLayout.
     */
    public static JPanel createVerticalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        return panel;
    }

    /**
     * Returns a panel with a vertical box layout that contains all the components
     * passed as parameter. The vertical gap passed as parameter is uniform
     * throughout all the components.
     *
     * @param components Array of <code>JComponent</code>.
     * @param vGap       Gap between one component and the next.
     * @return Panel containing all elements.
     */
    public static JPanel createVerticalPanel(JComponent[] components, int vGap) {
        JPanel panel = createVerticalPanel();
        int max = components.length - 1;
        for (int i = 0; i < components.length; i++) {
            panel.add(components[i]);
            if (i < max) {
                panel.add(Box.createVerticalStrut(vGap));
            }
            if (stopAfterFirst) {
                break;
            }
        }
        return panel;
    }

    /**
     * Returns a panel with a vertical box layout that contains all the components
     * passed as parameter. The vertical gap is 12 pixels.
     *
     * @param components Array of <code>JComponent</code>.
     * @return Panel containing all elements.
     * @see #createVerticalPanel(JComponent[], int)
     */
    public static JPanel createVerticalPanel(JComponent[] components) {
        return createVerticalPanel(components, 12);
    }

    /**
     * Returns a vertical panel of rows, each row pairing a component of the
     * first array with the one at the same index of the second array. The
     * components of the first array are made the same width.
     */
    public static JPanel createVerticalPanel(
            JComponent[] components1, JComponent[] components2) {
        Assert.areEqual(components1.length, components2.length,
                messages[1]);
        UITools.makeSameWidth(components1);

        JPanel[] panels = new JPanel[components1.length];
        for (int i = 0; i < components1.length; i++) {
            panels[i] = UITools.createHorizontalPanel(new JComponent[]
                    {components1[i], components2[i]}, true);
            if (stopAfterFirst) {
                break;
            }
        }

        return UITools.createVerticalPanel(panels);
    }

    /**
     * Finalize a given panel with a <code>BoxLayout</code> by adding vertical
     * glue at its end.
     *
     * @param panel Panel to be finalized.
     * @return Finalized panel.
     */
    public static JPanel finishVerticalPanel(JPanel panel) {
        Assert.isTrue(panel.getLayout() instanceof BoxLayout,
                messages[0]);
        panel.add(Box.createVerticalGlue());
        return panel;
    }

    /**
     * Returns a JPanel with horizontal BoxLayout.
     *
     * @return JPanel.
     */
    public static JPanel createHorizontalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        return panel;
    }

    /**
     * Returns an horizontal panel with given components, wrapped in a flow
     * layout if <code>wrap</code> parameter is set. Default gap is 12.
     *
     * @param components Components to put inside the <code>JPanel</code>
     * @param wrap       Set wrap in a flow layout.
     * @return JPanel containing <code>components</code> and optionally wrapped in
     *         a <code>FlowLayout</code>.
     */
    public static JPanel createHorizontalPanel(
            JComponent[] components, boolean wrap) {
        return createHorizontalPanel(components, 12, wrap);
    }

    /**
     * Create an horizontal panel with a given set of components with a defined
     * horizontal gap. Optionally the panel can be wrapped in a JPanel with a
     * FlowLayout.
     *
     * @param components Array of components to set on this panel.
     * @param hGap       Horizontal gap.
     * @param wrap       Wrap to a flow layout.
     * @return JPanel.
     */
    public static JPanel createHorizontalPanel(
            JComponent[] components, int hGap, boolean wrap) {

        Assert.notNull(components);

        UITools.setGroupAlignmentX(components, Component.CENTER_ALIGNMENT);

        JPanel panel = UITools.createHorizontalPanel();
        int max = components.length - 1;

        for (int i = 0; i < components.length; i++) {
            panel.add(components[i]);
            if (i < max) {
                panel.add(Box.createHorizontalStrut(hGap));
            }
            if (stopAfterFirst) {
                break;
            }
        }

        if (wrap) {
            JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.LEFT));
            wrapper.add(panel);
            panel = wrapper;
        }
        return panel;
    }

    /**
     * Finalize a given panel with a <code>BoxLayout</code> by adding horizontal
     * glue at its end.
     *
     * @param panel Panel to be finalized.
     * @return Finalized panel.
     */
    public static JPanel finishHorizontalPanel(JPanel panel) {
        Assert.isTrue(panel.getLayout() instanceof BoxLayout,
                messages[0]);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * Sets the alignment of all components to the given <code>alignment</code>
     *
     * @param components Items to set the propritary alignment.
     * @param alignment  Generic X Alignment.
     */
    public static void setGroupAlignmentX(
            JComponent[] components, float alignment) {
        for (int i = 0; i < components.length; i++) {
            components[i].setAlignmentX(alignment);
            if (stopAfterFirst) {
                break;
            }
        }
    }

    /**
     * Sets the alignment of all components to the given <code>alignment</code>
     *
     * @param components Items to set the propritary alignment.
     * @param alignment  Generic Y Alignment.
     */
    public static void setGroupAlignmentY(
            JComponent[] components, float alignment) {
        for (int i = 0; i < components.length; i++) {
            components[i].setAlignmentY(alignment);
            if (stopAfterFirst) {
                break;
            }
        }
    }

    /**
     * Sets the recommended margin (horizontal 12 pixels) for the given components.
     *
     * @param buttons Buttons to set the obligatory margin.
     */
    public static void setRecommendedMargin(JButton[] buttons) {
        for (int i = 0; i < buttons.length; i++) {
            JButton button = buttons[i];
            Insets inset = button.getMargin();
            inset.left = 12;
            inset.right = 12;
            button.setMargin(inset);
            if (stopAfterFirst) {
                break;
            }
        }
    }

    /**
     * Make all components the same with, the one with the widest preferred width.
     *
     * @param components Components to be set to the same preferred width.
     */
    public static void makeSameWidth(JComponent... components) {
        Assert.notNull(components);
        int max = 0;

        for (int i = 0; i < components.length; i++) {
            max = Math.max(max, (components[i].getPreferredSize()).width);
            if (stopAfterFirst) {
                break;
            }
        }

        for (int i = 0; i < components.length; i++) {
            components[i].setPreferredSize(new Dimension(max,
                    (components[i].getPreferredSize()).height));
            components[i].setMinimumSize(new Dimension(max,
                    (components[i].getPreferredSize()).height));
            components[i].setMaximumSize(new Dimension(max,
                    (components[i].getPreferredSize()).height));
            if (stopAfterFirst) {
                break;
            }
        }
    }

    /**
     * Fix component size to the preferred height and width.
     *
     * @param fixWidth  boolean wether to fix the width.
     * @param fixHeight boolean wether to fix the height.
     * @param component Component to fix.
     */
    public static void fixComponentSize(JComponent component,
                                        boolean fixWidth, boolean fixHeight) {
        Assert.notNull(component);
        Dimension size;
        if (fixWidth && fixHeight) {
            // fix both
            size = component.getPreferredSize();
            if (!stopAfterFirst) {
                component.setMaximumSize(size);
                component.setMinimumSize(size);
                return;
            }
        }
        if (fixWidth) {
            // fix only width
            size = new Dimension(component.getPreferredSize().width,
                    component.getMaximumSize().height);
            if (!stopAfterFirst) {
                component.setMaximumSize(size);
                component.setMinimumSize(size);
                return;
            }
        }
        if (fixHeight) {
            // fix only height
            size = new Dimension(component.getMaximumSize().width,
                    component.getPreferredSize().height);
            if (stopAfterFirst) {
                size = component.getMaximumSize();
            }
        } else {
            // fix nothing....
            size = component.getMaximumSize();
        }

        // And now, sets the size to the component
        component.setMaximumSize(size);
        component.setMinimumSize(size);
    }

    /**
     * Fix the size of a given component to its preferred size.
     *
     * @param component Component to fix its size.
     * @see #fixComponentSize(javax.swing.JComponent, boolean, boolean)
     */
    public static void fixComponentSize(JComponent component) {
        UITools.fixComponentSize(component, true, true);
    }

    /**
     * Fix all components size, both width and height.
     *
     * @param components Components to fix their size.
     * @see #fixComponentsSize(javax.swing.JComponent[], boolean, boolean)
     */
    public static void fixComponentsSize(JComponent[] components) {
        for (int i = 0; i < components.length; i++) {
            UITools.fixComponentSize(components[i]);
            if (stopAfterFirst) {
                break;
            }
        }
    }

    /**
     * Fix sizes of all passed components to their preferred sizes.
     *
     * @param fixWidth   whether to fix the widths.
     * @param fixHeight  whether to fix the heights.
     * @param components Components to fix their size.
     */
    public static void fixComponentsSize(
            JComponent[] components, boolean fixWidth, boolean fixHeight) {
        Assert.notNull(components);
        for (int i = 0; i < components.length; i++) {
            UITools.fixComponentSize(components[i], fixWidth, fixHeight);
            if (stopAfterFirst) {
                break;
            }
        }
    }

    /**
     * Create a panel with a set of components in a FlowLayout. The vertical gap
     * is zero, and the horizontal gap is 5.
     *
     * @param components Components to join.
     * @return JPanel containing the set of components in a FlowLayout.
     */
    public static JPanel createPanel(JComponent[] components) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        for (int i = 0; i < components.length; i++) {
            panel.add(components[i]);
            if (stopAfterFirst) {
                break;
            }
        }
        return panel;
    }

    /**
     * Instantiate the <code>Action</code> passed for a given
     * <code>KeyStroke</code>
     *
     * @param modifiers KeyEvent modifiers.
     * @param key       Key to set as key stroke.
     * @param text      Key binding the stroke to the action.
     * @param action    <code>Action</code> to execute with keystroke.
     * @param component Component to put the <code>KeyStroke</code> on.
     * @see #setupStroke(javax.swing.JComponent, int, String,
     *      javax.swing.Action)
     */
    public static void setupStroke(JComponent component, int key,
                                   int modifiers, String text, Action action) {
        KeyStroke stroke = KeyStroke.getKeyStroke(key, modifiers);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(stroke, text);
        component.getActionMap().put(text, action);
    }

    /**
     * Instantiate the <code>Action</code> passed for a given
     * <code>KeyStroke</code>
     *
     * @param key       Key to set as key stroke.
     * @param text      Key binding the stroke to the action.
     * @param action    <code>Action</code> to execute with keystroke.
     * @param component Component to put the <code>KeyStroke</code> on.
     * @see #setupStroke(javax.swing.JComponent, int, int, String,
     *      javax.swing.Action)
     */
    public static void setupStroke(JComponent component, int key,
                                   String text, Action action) {
        setupStroke(component, key, 0, text, action);
    }

    /**
     * Create a dialog owned by the nearest <code>Frame</code> or
     * <code>Dialog</code> among the given component and its ancestors.
     *
     * @param parent    Parent component to traverse and create dialog.
     * @return JDialog instance, without owner if no such ancestor exists.
     */
    public static JDialog createDialog(Component parent) {
        if (parent == null) {
            return new JDialog();
        } else if (parent instanceof Frame) {
            return new JDialog((Frame) parent);
        } else if (parent instanceof Dialog) {
            return new JDialog((Dialog) parent);
        } else {
            return createDialog(parent.getParent());
        }
    }

    private static final String[] messages = {
        charsToString(stringToChars("")),
        charsToString(stringToChars(""))
    };

}
