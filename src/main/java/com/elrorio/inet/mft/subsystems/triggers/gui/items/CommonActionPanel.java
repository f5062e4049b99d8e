/*
 * Arranges a set of property panels and gives the presenter access to them by property name.
 * Panels are indexed by name and split into main and advanced lists. With no advanced panels, the
 * main list sits in one scroll pane. Otherwise a two-tab pane shows main first and advanced
 * second. reset clears every indexed panel and then selects the first tab.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class CommonActionPanel {

    /**
     * An instance field initializer may use the static keys, because they are filled when the
     * class is initialized, before any constructor runs.
     */
    private final Resources resources = new Resources(resourceKeys[6]);
    private final Map<String, PropertyPanel> panels;
    private final List<PropertyPanel> mainPanels;
    private final List<PropertyPanel> advancedPanels;
    private final JPanel panel;
    /**
     * Stays null unless the tabbed layout is built, which is why resetTab checks it.
     */
    private JTabbedPane tabbedPane;
    
    
    private static final String[] resourceKeys = new String[] {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };
    
    
    public CommonActionPanel(Collection<PropertyPanel> panels) {
        this.panels = CollectionTools.newMap();
        this.mainPanels = CollectionTools.newLinkedList();
        this.advancedPanels = CollectionTools.newLinkedList();
        this.panel = new JPanel();
        initPanels(panels);
        init();
    }

    public JComponent asComponent() {
        return panel;
    }

    public void reset(final String registryKey) {
        resetProperties(registryKey);
        // Properties are reset before the tab is switched back to the main tab.
        resetTab();
    }

    public boolean validateParameter(String parameterName) {
        PropertyPanel pane = panels.get(parameterName);
        // An unknown name counts as invalid rather than raising an error.
        return pane != null && pane.validate();
    }

    public String getParameter(String parameterName) {
        PropertyPanel pane = panels.get(parameterName);
        // Returns null for an unknown name, which differs from the "" that panels use for an empty
        // value.
        return pane != null ? pane.getValue() : null;
    }

    public void setParameter(String parameterName, String value) {
        PropertyPanel pane = panels.get(parameterName);
        // Values for unknown names are ignored.
        if (pane != null) {
            pane.setValue(value);
        }
    }

    private void initPanels(Collection<PropertyPanel> panels) {
        boolean flag = PropertyPanel.enabled;
        for (PropertyPanel panel : panels) {
            // A later panel with the same name replaces the earlier one in the lookup map.
            this.panels.put(panel.getName(), panel);
            if (panel.isAdvanced()) {
                advancedPanels.add(panel);
                if (flag) {
                    mainPanels.add(panel);
                }
            } else {
                mainPanels.add(panel);
            }
            if (flag) {
                break;
            }
        }
    }

    private void init() {
        // Zero gaps. resourceKeys[4] is then passed as the BorderLayout constraint, so it must
        // name a valid BorderLayout region.
        panel.setLayout(new BorderLayout(0, 0));
        if (advancedPanels.isEmpty()) {
            JComponent dataPanel = createDataPanel(mainPanels);
            panel.add(new JScrollPane(dataPanel), resourceKeys[4]);
            if (!PropertyPanel.enabled) {
                return;
            }
        }
        JComponent tabbedPane = createTabbedPane();
        panel.add(tabbedPane, resourceKeys[4]);
    }

    private JComponent createTabbedPane() {
        JPanel result = new JPanel(new BorderLayout(0, 0));
        tabbedPane = new JTabbedPane();

        JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.add(new JScrollPane(createDataPanel(mainPanels)), resourceKeys[4]);
        mainPanel.setBorder(UITools.createRecommendedBorder());
        // The main tab is added first, which makes it index 0, the tab that resetTab selects.
        tabbedPane.addTab(resources.getString(resourceKeys[3]), mainPanel);

        JPanel advancedPanel = new JPanel(new BorderLayout(0, 0));
        advancedPanel.add(new JScrollPane(createDataPanel(advancedPanels)), resourceKeys[4]);
        advancedPanel.setBorder(UITools.createRecommendedBorder());
        // The advanced tab follows at index 1, with the same scroll pane and border wrapping as
        // the main tab.
        tabbedPane.addTab(resources.getString(resourceKeys[5]), advancedPanel);
        result.add(tabbedPane, resourceKeys[4]);
        return result;
    }

    private JComponent createDataPanel(List<PropertyPanel> panels) {
        boolean flag = PropertyPanel.enabled;
        JPanel pane = new JPanel();
        // MigLayout receives the layout, column and row constraints from keys 1, 0 and 2.
        pane.setLayout(new MigLayout(resourceKeys[1], resourceKeys[0], resourceKeys[2]));
        for (PropertyPanel panel : panels) {
            pane.add(panel.asComponent());
            if (flag) {
                break;
            }
        }
        pane.setBorder(UITools.createRecommendedBorder());
        return pane;
    }

    private void resetProperties(final String registryKey) {
        boolean flag = PropertyPanel.enabled;
        // Iterates the lookup map, so only panels reachable by name are reset.
        for (PropertyPanel panel : panels.values()) {
            panel.reset(registryKey);
            if (flag) {
                break;
            }
        }
    }

    private void resetTab() {
        if (tabbedPane != null) {
            // Index 0 is the main tab built in createTabbedPane.
            tabbedPane.setSelectedIndex(0);
        }
    }
    // Reverses the XOR scrambling applied to the string constants.
    private static String decodeString(char[] chs) {
		for (int i = 0, iMax = chs.length; i < iMax; i++) {
			chs[i] ^= new int[] { '6', 't', 'O', 4, 'X' }[i % 5];
		}
		return new String(chs).intern();
	}
	
	private static char[] toScrambledChars(String str) {
		char[] chs = str.toCharArray();
		if (chs.length < 2) {
			chs[0] ^= 88;
		}
		return chs;
	}
}
