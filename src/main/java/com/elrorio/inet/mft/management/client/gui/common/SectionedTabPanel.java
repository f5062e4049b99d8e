/*
 * An abstract tabbed panel with one tab holding a scrollable StandardPanel of label and value
 * rows. Subclasses call addField for each row and then finishLayout. The tab caption and toString
 * both come from resolving the title key through the event context.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.ContentLabel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class SectionedTabPanel
        extends TabbedContextPanel {

    protected final String title;
    protected final StandardPanel contentPanel;

    protected SectionedTabPanel(EventContext context, String title) {
        super(context);
        // Must be assigned before the addTab call below, because toString() resolves this key.
        this.title = title;
        contentPanel = new StandardPanel();
        contentPanel.setBorder(UITools.createRecommendedBorder());
        tabs.addTab(toString(), createScrollPanel());
    }


    public void addField(String label, String value) {
        // Each call appends one ContentLabel row to the content panel.
        contentPanel.addLabel(new ContentLabel(label, value));
    }

    public void finishLayout() {
        contentPanel.finish();
    }

    public String toString() {
        return new StringResource(context, title).toString();
    }


    //
    // Private helpers
    //

    private JComponent createScrollPanel() {
        // The same wrapping as TabbedContextPanel.wrapInScrollPane: a bordered BorderLayout panel
        // whose center holds a scroll pane.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(contentPanel));
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }
}
