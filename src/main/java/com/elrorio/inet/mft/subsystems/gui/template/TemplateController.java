/*
 * Handles a TemplateView's add, browse and cancel requests.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

public interface TemplateController {

    void onAdd(TemplateView view);

    void onBrowse(TemplateView view);

    void onCancel(TemplateView view);
}
