/*
 * A wizard step that uses a single editor, which must be a JPanel, as its body and passes
 * ServiceDescriptorEditor calls on to it, except reset, which does nothing. The header shows the
 * given title and description, and toString returns the editor's own text.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JPanel;

public class ServiceWrapperPanel
        extends WizardStepPanel
        implements ServiceDescriptorEditor {

    public ServiceWrapperPanel(EventContext context, String title, String description, ServiceDescriptorEditor editor) {
        // Throws ClassCastException for an editor that is not a JPanel; later methods cast the
        // same object back to the editor interface.
        super(context, (JPanel)editor);
        header.setMessage(title, description);
        init();
    }

    private void init() {
        applyBorder();
    }

    private void applyBorder() {
        body.setBorder(UITools.createRecommendedBorder());
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return ((ServiceDescriptorEditor)body).accepts(descriptor);
    }

    public ServiceDescriptor getDescriptor() {
        return ((ServiceDescriptorEditor)body).getDescriptor();
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        ((ServiceDescriptorEditor)body).setDescriptor(descriptor);
    }

    /**
     * Empty, so a reset request never reaches the wrapped editor.
     */
    public void reset() {
    }

    public void apply() {
        ((ServiceDescriptorEditor)body).apply();
    }

    public boolean isCorrect() {
        // WizardStepPanel.allowsNext returns this value, so the wizard advances only when the
        // editor reports valid input.
        return ((ServiceDescriptorEditor)body).isCorrect();
    }

    public String toString() {
        return body.toString();
    }
}
