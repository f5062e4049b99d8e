/*
 * Told by a TemplatePresenter with the finished AccountTemplate, or that the user cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.vfs.AccountTemplate;

public interface TemplateCallback {

    void onComplete(TemplatePresenter presenter, AccountTemplate template);

    void onCancel(TemplatePresenter presenter);
}
