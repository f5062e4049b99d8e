package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

final class ResourceTypePanel extends ContextPanel implements ResourceDescriptorPanel {


    private static final String  titleText = unscramble(scramble(""));
    private static final String  descriptionText   = unscramble(scramble(""));
    private static final String  typeLabelText    = unscramble(scramble(""));
    private static final String[] labels = new String[] {
        unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))
    };

    final JPanel cards = new JPanel(new CardLayout());

    private final JLabel         typeLabel = new JLabel();
    private final JComboBox      typeCombo = new JComboBox();
    private final String         title;
    private final String         description;

    public ResourceTypePanel(EventContext context, boolean canChoose) {
        super(context);
        typeCombo.setEnabled(canChoose);
        typeCombo.addItemListener(new CardSwitchListener(this));
        for (ResourceDescriptorPanel panel : new ResourceCreatePanelRequest(this.context).resolve().getPanels()) {
            typeCombo.addItem(panel);
            cards.add((JComponent) panel, panel.toString());
        }
        title = new StringResource(this.context, titleText).toString();
        description = new StringResource(this.context, descriptionText).toString();
        init();
    }

    private void init() {
        buildLayout();
        loadTypeLabel();
    }

    private void buildLayout() {
        setLayout(new BorderLayout(0, 0));

        add(createTypePanel(), labels[1]);
        add(cards, labels[0]);
    }

    public boolean supports(ResourceDescriptor descriptor) {
        return findPanelFor(descriptor) != null;
    }

    public ResourceDescriptor getSelectedDescriptor() {
        return ((ResourceDescriptorPanel)typeCombo.getSelectedItem()).getSelectedDescriptor();
    }

    public void setDescriptor(ResourceDescriptor descriptor) {
        ResourceDescriptorPanel panel = findPanelFor(descriptor);
        if (panel != null) {
            panel.setDescriptor(descriptor);
            typeCombo.setSelectedItem(panel);
        }
    }

    public boolean isCorrect() {
        return ((Verifiable)typeCombo.getSelectedItem()).isCorrect();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return title;
    }

    private ResourceDescriptorPanel findPanelFor(ResourceDescriptor descriptor) {
        for (int i = 0; i < typeCombo.getItemCount(); i++) {
            ResourceDescriptorPanel panel = (ResourceDescriptorPanel)typeCombo.getItemAt(i);
            if (panel.supports(descriptor)) return panel;
        }
        return null;
    }

    private void loadTypeLabel() {
        typeLabel.setText(new StringResource(context, typeLabelText).toString());
    }

    private JPanel createTypePanel() {
        JPanel panel = new JPanel(new MigLayout(labels[2], labels[4], labels[3]));
        panel.add(typeLabel);
        panel.add(typeCombo);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return panel;
    }

    // First step of decoding the encoded string constants
    private static char[] scramble(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] ^= '\u000b';
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key
    private static String unscramble(char[] chars) {

        char key;

        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: key = 127; break;
                case 1: key =   9; break;
                case 2: key =  70; break;
                case 3: key = 102; break;
                default: key = 11; break;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

}
