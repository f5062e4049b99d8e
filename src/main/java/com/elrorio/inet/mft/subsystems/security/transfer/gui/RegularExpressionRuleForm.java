package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.FileOperationRule;

/**
 * The form of a file rule: a pattern and the scopes it applies to.
 */
public interface RegularExpressionRuleForm {

    /**
     * Opens the form and reports its submit or cancel to the listener.
     */
    void show(Listener listener);

    void hide();

    void showBadPatternError(String cause);

    void showBadScopeError();

    void showAlreadyContainsError();

    String getPattern();

    /**
     * The scopes chosen on the form; may be empty.
     */
    FileOperationRule.Scope[] getScopes();

    interface Listener {

        void onSubmit(RegularExpressionRuleForm form);

        void onCancel(RegularExpressionRuleForm form);
    }
}
