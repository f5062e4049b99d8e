/*
 * Builds a settings tab with a line-count spinner and hint at the top, a read-only log text pane
 * in a scroll pane in the middle and a toggle button at the bottom. Spinner changes send the
 * chosen count to a LogLevelCallback presenter through setLevel, and deselecting the toggle calls
 * the presenter's reset; both depend on setPresenter having been called first. The toggle's two
 * labels come from resource keys 9 and 10, and the button keeps one fixed preferred size large
 * enough for either. The presenter reads and writes the text pane and the toggle state through
 * plain getters and setters.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public class LogSettingsPanel2 implements TabContent
{
    /**
     * Instance initializer runs before the constructor body, and it can already index resourceKeys
     * because static fields are set at class load.
     */
    private final Resources resources = new Resources(resourceKeys[6]);

    private final JPanel panel;
    private final JLabel spinnerLabel;
    private final IntegerSpinner lineSpinner;
    private final JLabel spinnerHint;
    private final JTextPane logText;
    private final JToggleButton toggleButton;
    /**
     * Null until setPresenter, so a spinner change or a toggle deselect before then fails.
     */
    private LogLevelCallback presenter;
    /**
     * Set by measureToggleSize and reapplied after every label change, so the button does not
     * resize when its text switches.
     */
    private Dimension buttonSize;

    /**
     * Public upper limit for the spinner, also passed as its initial argument.
     */
    public static final int MAX_LINES = 1_000;

    public LogSettingsPanel2()
    {
        panel = new JPanel();
        spinnerLabel = new JLabel();
        lineSpinner = new IntegerSpinner(
            10, MAX_LINES, 10, MAX_LINES);
        spinnerHint = new JLabel();
        logText = new JTextPane();
        toggleButton = new JToggleButton();
        // Runs only after every component field has been assigned, since the setup steps use them
        // all.
        initUi();
    }

    public void setPresenter(LogLevelCallback presenter)
    {
        Assert.notNull(presenter);
        this.presenter = presenter;
    }

    public String getTitle()
    {
        return resources.getString(resourceKeys[7]);
    }

    public JComponent getComponent()
    {
        return panel;
    }

    public int getLineLimit()
    {
        return lineSpinner.getIntValue();
    }

    public String getLogText()
    {
        return logText.getText();
    }

    public void setLogText(String value)
    {
        logText.setText(value);
    }

    public boolean isToggled()
    {
        return toggleButton.isSelected();
    }

    public void setToggled(boolean value)
    {
        toggleButton.setSelected(value);
    }

    // called by SpinnerChangeListener
    protected void onSpinnerChanged()
    {
        // Sends the spinner's current integer straight to the presenter; the spinner's own limits
        // are the only range check.
        presenter.setLevel(lineSpinner.getIntValue());
    }

    // called by ToggleActionListener
    protected void onToggleChanged()
    {
        if (toggleButton.isSelected())
        {
            // Selecting only relabels the button, while deselecting also calls the presenter's
            // reset.
            toggleButton.setText(resources.getString(resourceKeys[9]));
        }
        else
        {
            toggleButton.setText(resources.getString(resourceKeys[10]));
            presenter.reset();
        }
        toggleButton.setPreferredSize(buttonSize);
    }

    private void initUi()
    {
        // configureText must run before setLabels, because it computes buttonSize, which setLabels
        // applies. Listeners are attached last, once the panel is fully built.
        configureText();
        layoutPanel();
        setLabels();
        addListeners();
    }

    private void configureText()
    {
        // Content type of the text pane comes from key 8.
        logText.setContentType(resourceKeys[8]);
        logText.setEditable(false);
        measureToggleSize();
    }

    // determine the greater of the toggle label width/height by swapping
    // out strings before retrieving each size value
    private void measureToggleSize()
    {
        // Measures the button with each label in turn and keeps the larger width and the larger
        // height; for example, 80x24 and 64x26 give 80x26. This leaves the key 9 text on the
        // button, which setLabels later replaces with key 10.
        toggleButton.setText(resources.getString(resourceKeys[10]));
        Dimension expanded = toggleButton.getPreferredSize();
        toggleButton.setText(resources.getString(resourceKeys[9]));
        Dimension condensed = toggleButton.getPreferredSize();
        buttonSize = new Dimension(
            Math.max((int)expanded.getWidth(), (int)condensed.getWidth()),
            Math.max((int)expanded.getHeight(), (int)condensed.getHeight()));
    }

    private void layoutPanel()
    {
        // Border layout with a 12 pixel vertical gap between the spinner row, the log area and the
        // toggle row.
        panel.setLayout(
            new BorderLayout(0, 12));
        // Region constraints for the three parts come from keys 14, 13 and 15.
        panel.add(
            createSpinnerPanel(), resourceKeys[14]);
        panel.add(new JScrollPane(logText), resourceKeys[13]);
        panel.add(createToggleRow(), resourceKeys[15]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void setLabels()
    {
        spinnerLabel.setText(resources.getString(resourceKeys[12]));
        spinnerHint.setText(resources.getString(resourceKeys[11]));
        toggleButton.setText(resources.getString(resourceKeys[10]));
        // Starts the button in its deselected label at the shared size, so the first toggle does
        // not change its size.
        toggleButton.setPreferredSize(buttonSize);
    }

    private void addListeners()
    {
        lineSpinner.addChangeListener(new SpinnerChangeListener(this));
        toggleButton.addActionListener(new ToggleActionListener(this));
    }

    private JComponent createSpinnerPanel()
    {
        // Layout, column and row constraints come from keys 0, 1 and 3, and the hint label gets
        // its own component constraint from key 2.
        JPanel result = new JPanel(new MigLayout(resourceKeys[0], resourceKeys[1], resourceKeys[3]));
        result.add(spinnerLabel);
        result.add(lineSpinner);
        result.add(spinnerHint, resourceKeys[2]);
        return result;
    }

    private JPanel createToggleRow()
    {
        // Shares layout constraint key 0 with the spinner row, uses key 5 for columns and passes
        // empty row constraints.
        JPanel result = new JPanel(new MigLayout(resourceKeys[0], resourceKeys[5], ""));
        result.add(toggleButton, resourceKeys[4]);
        return result;
    }

    /**
     * Only a one-character input is changed, by XOR with 0x40; longer inputs pass through to
     * xorToString unchanged.
     */
    static private char[] toXorChars(String val)
    {
        char[] chars = val.toCharArray();
        if (chars.length < 2) { chars[0] ^= 0x40; }
        return chars;
    }
    
    /**
     * XORs each character in place with one of five fixed values chosen by index modulo 5, and
     * returns the interned string so that equal keys share one instance.
     */
    static private String xorToString(final char[] chars)
    {
        for (int i = 0, l = chars.length; i < l; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 78; break;
                case 1: key = 68; break;
                case 2: key = 87; break;
                case 3: key = 92; break;
                default: key = 64; break;
            }
            chars[i] = (char)(chars[i] ^ key); 
        }
        return new String(chars).intern();
    }
    
    /**
     * Filled once at class load; each entry is addressed only by its position, so inserting or
     * removing an entry shifts every later index used above.
     */
    private static final String[] resourceKeys = new String[]
    {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };
}
