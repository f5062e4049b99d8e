/*
 * Presents the template dialog: show or showWithTemplate stores the callback, clears every field,
 * optionally fills them from an AccountTemplate, then opens the view with this presenter as
 * controller. Add and cancel close the dialog before notifying the stored callback. Browse opens
 * the variable context with this presenter as listener, so a chosen variable comes back through
 * onVariableSelected. A show method must run first, since the callbacks are used without a null
 * check.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableContext;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableListener;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;

public class TemplatePresenter implements TemplateController, VariableListener {

    private final TemplateView view;
    private final VariableContext context;
    private TemplateCallback callback;

    public TemplatePresenter(TemplateView view, VariableContext context) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(context);
        this.context = context;
    }

    public void show(TemplateCallback callback) {
        Assert.notNull(callback);
        this.callback = callback;

        resetView();
        view.open(this);
    }

    public void showWithTemplate(TemplateCallback templateCallback, AccountTemplate accountTemplate) {
        Assert.notNull(templateCallback);
        this.callback = templateCallback;

        resetView();
        // Runs after resetView, so fields the template does not set keep their cleared values: the
        // enabled flag, and both phone fields when getPhone() is null.
        populateView(accountTemplate);
        view.open(this);
    }

    /** {@inheritDoc} */
    public void onAdd(TemplateView accountDialog) {
        accountDialog.close();
        callback.onComplete(this, null);
    }

    /** {@inheritDoc} */
    public void onCancel(TemplateView accountDialog) {
        accountDialog.close();
        callback.onCancel(this);
    }

    /** {@inheritDoc} */
    public void onBrowse(TemplateView accountDialog) {
        context.open(this, ReplacerFactory.fileNameParts);
    }

    /** {@inheritDoc} */
    public void onVariableSelected(VariableContext variableContext, String variableName) {
        // The variable name is wrapped before insertion and goes to whichever text element the
        // view last recorded as focused.
        view.insertText(ReplacerFactory.wrap(variableName));
    }

    /** {@inheritDoc} */
    public void onVariableClosed(VariableContext variableContext) {}

    private void resetView() {
        view.setName("");
        view.setUsername("");
        view.setEnabled(false);
        view.setOwnerEnabled(false);
        view.setSelectedKeys(new String[0]);
        view.setEmail("");
        view.setPhoneCode("");
        view.setPhoneNumber("");
    }

    private void populateView(AccountTemplate template) {
        view.setName(template.getName());
        view.setUsername(template.getUsername());
        view.setOwner(template.getOwner());
        view.setSelectedKeys(template.getBindedKeys());
        view.setEmail(template.getEmailAddress());

        if (template.getPhone() != null) {
            view.setPhoneCode(template.getPhone().getCode());
            view.setPhoneNumber(template.getPhone().getNumber());
        }
    }
}
