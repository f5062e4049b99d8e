/*
 * Builds a modal multi-step dialog on top of StandardDialog, whose content panel uses a CardLayout
 * holding one card per step added through addStep. currentItem indexes the shown step in steps;
 * nextItem and previousItem move it by one only when the current step allows it, then setupView
 * shows the matching card and refreshes which of Previous, Next and OK are enabled. Steps must be
 * added before the dialog is first shown, because createButtonBar runs then and reads the current
 * step. OK closes the dialog as not canceled only when the current step allows moving on.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractWizard extends StandardDialog {


    protected static final String NEXT_ACTION_MNEMONIC = decodeString(encodeChars(""));


    protected static final String NEXT_ACTION = decodeString(encodeChars(""));


    protected static final String PREVIOUS_ACTION_MNEMONIC = decodeString(encodeChars(""));


    protected static final String PREVIOUS_ACTION = decodeString(encodeChars(""));

    /**
     * Navigation order of the steps; each entry is also a card in content, named by its
     * toString().
     */
    protected List steps = new ArrayList();

    /**
     * Index of the shown step; it starts at 0, and nextItem and previousItem keep it between 0 and
     * steps.size() - 1.
     */
    protected int currentItem;

    protected Action previousAction;

    protected Action nextAction;

    /**
     * The parent is cast to Frame, so any other Component type fails with ClassCastException.
     * StandardDialog stores the new CardLayout panel as content, and addStep adds its cards to it.
     */
    protected AbstractWizard(Component parent, String title, EventContext context) {
        super((Frame)parent, title, new JPanel(new CardLayout()), context);
    }

    @Override
    protected void initActions() {
        // This runs inside the StandardDialog constructor, before this class's field initializers,
        // so the actions must not touch steps yet. The super call also uses this class's
        // initOkAction override.
        super.initActions();
        initPreviousAction();
        initNextAction();
    }

    @Override
    protected void initOkAction() {

        // init actions
        okAction = new AbstractAction((new StringResource(context, strings[5])).toString()) {


            @Override
            public void actionPerformed(ActionEvent e) {

                // This override replaces StandardDialog's OK handling, so content is not checked
                // as a Verifiable, and no Enter key binding is registered. The current step
                // decides instead.
                if (allowsNext()) {

                    setCanceled(false);
                    setVisible(false);

                }
            }
        };

        // The mnemonic is the first character of the resolved text, so that text must not be
        // empty.
        okAction.putValue(strings[0], new Integer((new StringResource(
                context, strings[6])).toString().charAt(0)));
    }

    protected void initNextAction() {

        // init actions
        nextAction = new AbstractAction((new StringResource(context, NEXT_ACTION)).toString()) {


            @Override
            public void actionPerformed(ActionEvent e) {

                nextItem();
            }
        };

        nextAction.putValue(strings[0], new Integer((new StringResource(
                context, NEXT_ACTION_MNEMONIC)).toString().charAt(0)));
    }

    protected void initPreviousAction() {

        // init actions
        previousAction = new AbstractAction((new StringResource(context,
                PREVIOUS_ACTION)).toString()) {


            @Override
            public void actionPerformed(ActionEvent e) {

                previousItem();
            }
        };

        previousAction.putValue(strings[0], new Integer((new StringResource(
                context, PREVIOUS_ACTION_MNEMONIC)).toString().charAt(0)));
    }

    /**
     * Steps need distinct toString() values, because setupView finds the card to show by that
     * name.
     */
    protected void addStep(JComponent step) {

        Assert.notNull(step);

        steps.add(step);
        content.add(step, step.toString());
    }

    @Override
    protected JPanel createButtonBar() {

        // The shared static flag is read before the bar is built. If it was set,
        // AbstractEvent.flipped is toggled once the bar is complete.
        final boolean callerFlag = alternateFlag;
        // Sets the initial enabled states. With a single step, isFirstStep and isLastStep are both
        // true, so only OK is enabled.
        setButtonsAccess();
        JPanel buttonsPanel = new JPanel((new MigLayout(strings[4], strings[3], "")));

        JButton okButton = new JButton(okAction);
        JButton cancelButton = new JButton(cancelAction);
        JButton previousButton = new JButton(previousAction);
        JButton nextButton = new JButton(nextAction);

        // Each button pair gets a common width.
        UITools.makeSameWidth(okButton, cancelButton);
        UITools.makeSameWidth(previousButton, nextButton);

        buttonsPanel.add(previousButton, strings[2]);
        buttonsPanel.add(nextButton);
        buttonsPanel.add(okButton, strings[1]);
        buttonsPanel.add(cancelButton);
        buttonsPanel.setBorder(UITools.createRecommendedBorder());

        if (callerFlag)
            AbstractEvent.flipped = !AbstractEvent.flipped;

        return buttonsPanel;
    }

    protected void nextItem() {

        // With three steps and currentItem 2, isLastStep is true, so Next does nothing and the
        // view is unchanged.
        if (!isLastStep() && allowsNext()) {
            ++currentItem;
            setupView();
        }
    }

    protected void previousItem() {

        if (!isFirstStep() && allowsPrevious()) {
            --currentItem;
            setupView();
        }
    }

    protected boolean isLastStep() {

        final int size = steps.size();
        return currentItem == size - 1;
    }

    protected boolean isFirstStep() {

        return currentItem == 0;
    }

    protected boolean allowsNext() {

        boolean result = true;

        // A step that is not a WizardPanel never blocks navigation.
        JComponent currentStep = (JComponent)steps.get(currentItem);
        if (currentStep instanceof WizardPanel)
            result = (((WizardPanel)currentStep).allowsNext());

        return result;
    }

    protected boolean allowsPrevious() {

        boolean result = true;

        JComponent currentStep = (JComponent)steps.get(currentItem);
        if (currentStep instanceof WizardPanel)
            result = (((WizardPanel)currentStep).allowsPrevious());

        return result;
    }

    protected void setupView() {

        JComponent currentStep = (JComponent)steps.get(currentItem);

        CardLayout layout = (CardLayout)content.getLayout();
        // The card is found by the same toString() name that addStep used.
        layout.show(content, currentStep.toString());

        setButtonsAccess();
        setTitle(getTitle());
    }

    protected void setButtonsAccess() {

        // With three steps at index 1, Previous and Next are enabled and OK is disabled. At index
        // 2, only Previous and OK are enabled.
        previousAction.setEnabled(!isFirstStep());
        nextAction.setEnabled(!isLastStep());
        okAction.setEnabled(isLastStep());
    }

    // Reverses the XOR obfuscation of this class's string literals.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 105; break;
                case 1: key = 26; break;
                case 2: key = 92; break;
                case 3: key = 108; break;
                default: key = 7; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 7;
        return chars;
    }

    private static final String strings[]=new String[]{decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars(""))};
}
