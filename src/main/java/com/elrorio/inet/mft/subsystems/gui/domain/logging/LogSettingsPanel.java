/*
 * Settings tab that pairs a combo box of LogPanel pages with a CardLayout showing the selected
 * page's panel, along with Apply and Cancel buttons. Each page is registered under its title, both
 * as a combo item and as a card, so switching cards works by title. A combo selection change
 * reaches showSelected through PageSelectionListener. Apply calls reset on the selected page and
 * Cancel calls refresh on it. The constructor binds the listeners before it adds the pages, so the
 * first page added becomes selected and its card is shown through that listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LogSettingsPanel implements TabContent {

    private final Resources resources;
    private final JPanel panel;
    private final JLabel nameLabel;
    /**
     * A raw combo box; showSelected, applySelected and cancelSelected cast its items to LogPanel,
     * so only LogPanel objects may be added to it.
     */
    private final JComboBox pageSelector;
    private final CardLayout cardLayout;
    private final JPanel cardPanel;
    private final JButton applyButton;
    private final JButton cancelButton;

    /**
     * Filled once when the class is initialised; it provides the bundle name, resource keys,
     * BorderLayout constraints and MigLayout constraint strings used below.
     */
    private static final String[] strings = {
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
            xorToString(toXorChars("")),
    };

    public static int instances;

    public LogSettingsPanel(LogPanel... pages) {
        resources = new Resources(strings[2]);
        panel = new JPanel();
        nameLabel = new JLabel();
        pageSelector = new JComboBox();
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        applyButton = new JButton();
        cancelButton = new JButton();

        buildUi();
        addPages(pages);
    }

    public String getTitle() {
        return resources.getString(strings[4]);
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * The combo item and the card are added together, and the card's name is the page title that
     * showSelected later passes to CardLayout.
     */
    public void addPage(LogPanel page) {
        pageSelector.addItem(page);
        cardPanel.add(page.getPanel(), page.getTitle());
    }

    /**
     * setSelectedItem raises an item event only when the selection actually changes. The explicit
     * showSelected call covers an item that is already selected, and showing the same card twice
     * changes nothing.
     */
    public void selectPage(LogPanel page) {
        pageSelector.setSelectedItem(page);
        showSelected();
    }

    protected void showSelected() {
        // getSelectedItem returns null while the combo box is empty, which is why each of these
        // methods checks for null.
        LogPanel page = (LogPanel) pageSelector.getSelectedItem();
        if (page != null)
            cardLayout.show(cardPanel, page.getTitle());
    }

    /**
     * Called by the Apply button listener. With no pages it does nothing.
     */
    protected void applySelected() {
        LogPanel page = (LogPanel) pageSelector.getSelectedItem();
        if (page != null)
            page.reset();
    }

    /**
     * Called by the Cancel button listener. It asks only the visible page to refresh and leaves
     * the other pages untouched.
     */
    protected void cancelSelected() {
        LogPanel page = (LogPanel) pageSelector.getSelectedItem();
        if (page != null)
            page.refresh();
    }

    /**
     * Listeners are bound last in this method but before addPages. As a result, the selection
     * event for the first page added already reaches PageSelectionListener.
     */
    private void buildUi() {
        createRenderer();
        layoutPanels();
        bindText();
        bindListeners();
    }

    private void addPages(LogPanel[] pages) {
        for (LogPanel page : pages)
            addPage(page);
    }

    private void createRenderer() {
        // The renderer is handed this panel, so it can refer back to the settings tab while
        // drawing combo entries.
        pageSelector.setRenderer(new DescriptorCellRenderer(this));
    }

    private void layoutPanels() {
        panel.setLayout(new BorderLayout(0, 0));
        // The second argument of each add is a BorderLayout constraint taken from the strings
        // table.
        panel.add(createTopPanel(), strings[0]);
        panel.add(createButtonPanel(), strings[1]);
    }

    private void bindText() {
        nameLabel.setText(resources.getString(strings[13]));
        applyButton.setText(resources.getString(strings[12]));
        // Mnemonic chars are read from the bundle alongside the texts, so the label text and its
        // mnemonic key come from the same Resources instance.
        applyButton.setMnemonic(resources.getChar(strings[15]));
        cancelButton.setText(resources.getString(strings[14]));
        cancelButton.setMnemonic(resources.getChar(strings[11]));
        // Runs after both button texts are set, so it works with the final labels.
        UITools.makeSameWidth(applyButton, cancelButton);
    }

    private void bindListeners() {
        pageSelector.addItemListener(new PageSelectionListener(this));
        applyButton.addActionListener(new ApplyButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));
    }

    private JComponent createTopPanel() {
        // The 12 pixel vertical gap separates the name row from the page cards.
        JPanel topPanel = new JPanel(new BorderLayout(0, 12));
        topPanel.add(createNamePanel(), strings[3]);
        // cardPanel is created in the constructor and placed here, so cards added later by addPage
        // appear inside this visible panel.
        topPanel.add(cardPanel, strings[0]);
        topPanel.setBorder(UITools.createDataBorder());
        return topPanel;
    }

    private JComponent createNamePanel() {
        // The three MigLayout arguments are the layout, column and row constraints, all taken from
        // the strings table.
        JPanel namePanel = new JPanel(
                new MigLayout(
                        strings[5],
                        strings[8],
                        strings[10]
                )
        );
        namePanel.add(nameLabel);
        namePanel.add(pageSelector, strings[9]);
        return namePanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(
                new MigLayout(
                        strings[5],
                        strings[7],
                        ""
                )
        );
        // Only the Apply button gets a component constraint, which decides how it sits relative to
        // the Cancel button.
        buttonPanel.add(applyButton, strings[6]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }
    private static char[] toXorChars(String s){char[] cs=s.toCharArray();if(cs.length<2){cs[0]^=20;}return cs;}
    /**
     * Works the same way as the matching method in LogSearchPrompt but with its own set of five
     * keys: it rewrites the array in place by index modulo 5 and interns the result.
     */
    private static String xorToString(char[] cs){
        char[] chars=cs;
        int length=chars.length;
        for(int i=0;i<length;i++) {
            int key;
            switch(i%5){
                case 0:
                    key=100;
                    break;
                case 1:
                    key=120;
                    break;
                case 2:
                    key=14;
                    break;
                case 3:
                    key=49;
                    break;
                default:
                    key=20;
                    break;
            }
            chars[i]^=key;
        }
        return new String(cs).intern();
    }
}
