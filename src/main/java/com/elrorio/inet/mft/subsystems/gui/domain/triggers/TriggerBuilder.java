/*
 * Drives a trigger editor dialog: start clears the editor and shows it, and the editor then calls
 * back into this object. On confirmation, nine groups of entered values are each checked to hold
 * only integers. The first group that fails throws its own exception, the matching notice is
 * shown, and the editor stays open. When all groups pass, the editor closes and the values become
 * one expression string, which is handed to the completion listener; cancelling closes the editor
 * and reports the cancellation instead.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;

import java.awt.Component;
import java.util.List;

public class TriggerBuilder implements StartableTask, MessageHandler, AlertListener {

    /**
     * The editor holds the nine value groups. Validation and expression building read from it, and
     * this class also clears, shows and closes it.
     */
    private final TriggerEditorDialog model;
    private final TriggerMessages errorView;
    private final AlertDialog dialog;
    /**
     * Set by start. onConfirmed and onCancelled call it, so start must run before the editor can
     * confirm or cancel.
     */
    private CompletionListener callback;
    /**
     * May be null, because start does not check it; onIconClicked then skips the alert and only
     * acknowledges.
     */
    private Resources resources;
    /**
     * Static, so it is shared by every instance and also read by TriggerPresenter. It decides
     * whether onIconClicked goes on to acknowledge after showing the alert.
     */
    public static boolean validationAborted;
    private static final String[] strings;

    static {
        String[] s = new String[9];
        s[0] = decodeString(decodeChars(""));
        s[1] = decodeString(decodeChars(""));
        s[2] = decodeString(decodeChars(""));
        s[3] = decodeString(decodeChars(""));
        s[4] = decodeString(decodeChars(""));
        s[5] = decodeString(decodeChars(""));
        s[6] = decodeString(decodeChars(""));
        s[7] = decodeString(decodeChars(""));
        s[8] = decodeString(decodeChars(""));
        strings = s;
    }

    public static TriggerBuilder create(Component parent) {
        return new TriggerBuilder(new TriggerEditorDialog(), new TriggerMessages(parent), new AlertDialog(parent));
    }

    public TriggerBuilder(TriggerEditorDialog model, TriggerMessages errorView, AlertDialog dialog) {
        // Each collaborator is checked for null here, so a missing one fails at construction
        // rather than at the first callback.
        Assert.notNull(model);
        this.model = model;

        Assert.notNull(errorView);
        this.errorView = errorView;

        Assert.notNull(dialog);
        this.dialog = dialog;
    }

    public void start(CompletionListener callback, Resources resources) {
        Assert.notNull(callback);
        this.callback = callback;
        this.resources = resources;
        // Values left from an earlier run are cleared before the editor is shown again, so one
        // builder can be started more than once.
        model.clearValues();
        model.show(this);
    }

    public void onIconClicked(TriggerEditorDialog source, String s) {
        if (resources != null) {
            // With resources present, the alert is shown for the given text, and the method ends
            // there unless validationAborted is set. Without resources, or with the flag set, the
            // alert's acknowledge step runs.
            dialog.show(this, s, resources);
            if (!TriggerBuilder.validationAborted) return;
        }
        dialog.acknowledge(this);
    }

    public void onConfirmed(TriggerEditorDialog dialog) {
        try {
            // Validation runs before close, so when a rule fails the editor stays visible for
            // correction.
            validateAll();
            model.close();
            // Expression building must come after validation, because buildClause converts each
            // trimmed value with new Integer and would throw on text that validation rejects.
            String expression = buildExpression();
            callback.onCompleted(this, expression);
        } catch (FirstRuleException e) {
            errorView.showNotice1(this);
        } catch (SecondRuleException e) {
            errorView.showNotice2(this);
        } catch (ThirdRuleException e) {
            errorView.showNotice3(this);
        } catch (FourthRuleException e) {
            errorView.showNotice4(this);
        } catch (FifthRuleException e) {
            errorView.showNotice5(this);
        } catch (SixthRuleException e) {
            errorView.showNotice6(this);
        } catch (SeventhRuleException e) {
            errorView.showNotice7(this);
        } catch (EighthRuleException e) {
            errorView.showNotice8(this);
        } catch (NinthRuleException e) {
            errorView.showNotice9(this);
        }
    }

    public void onCancelled(TriggerEditorDialog dialog) {
        model.close();
        callback.onCancelled(this);
    }

    public void onMessageShown() {}

    public void onDialogClosed(AlertDialog dialog) {
        // The parameter shadows the field; the alert dialog held in the field is the one closed.
        this.dialog.close();
    }

    public void onDialogAcknowledged(AlertDialog dialog) {}

    private void validateAll()
            throws FirstRuleException, SecondRuleException,
            ThirdRuleException, FourthRuleException,
            FifthRuleException, SixthRuleException,
            SeventhRuleException, EighthRuleException, NinthRuleException {
        // The rules run in a fixed order, and the first throw ends the sequence. If the first and
        // third groups are both invalid, only the first notice appears.
        validateFirst();
        validateSecond();
        validateThird();
        validateFourth();
        validateFifth();
        validateSixth();
        validateSeventh();
        validateEighth();
        validateNinth();
    }

    private void validateFirst()
            throws FirstRuleException {
        if (!isAllIntegers(model.getValues1()))
            throw new FirstRuleException();
    }

    private void validateSecond()
            throws SecondRuleException {
        if (!isAllIntegers(model.getValues2()))
            throw new SecondRuleException();
    }

    private void validateThird()
            throws ThirdRuleException {
        if (!isAllIntegers(model.getValues3()))
            throw new ThirdRuleException();
    }

    private void validateFourth()
            throws FourthRuleException {
        if (!isAllIntegers(model.getValues4()))
            throw new FourthRuleException();
    }

    private void validateFifth()
            throws FifthRuleException {
        if (!isAllIntegers(model.getValues5()))
            throw new FifthRuleException();
    }

    private void validateSixth()
            throws SixthRuleException {
        if (!isAllIntegers(model.getValues6()))
            throw new SixthRuleException();
    }

    private void validateSeventh()
            throws SeventhRuleException {
        if (!isAllIntegers(model.getValues7()))
            throw new SeventhRuleException();
    }

    private void validateEighth()
            throws EighthRuleException {
        if (!isAllIntegers(model.getValues8()))
            throw new EighthRuleException();
    }

    private void validateNinth()
            throws NinthRuleException {
        if (!isAllIntegers(model.getValues9()))
            throw new NinthRuleException();
    }

    /**
     * An empty array passes, so an empty group is valid and later yields no clause. Each value is
     * trimmed and then parsed: " 42 " passes, while "4.2", "" and "3000000000" (beyond int range)
     * fail through NumberFormatException. A null element fails through NullPointerException, and
     * both are caught as Exception.
     */
    private boolean isAllIntegers(String[] values) {
        final boolean value = TriggerBuilder.validationAborted;
        try {
            for (final String s : values) {
                Integer.parseInt(s.trim());
                if (value) {
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private String buildExpression() {
        // Clauses are collected in this fixed order, and each group is paired with its own
        // variable name from the constant table.
        List<BinaryExpression> list = CollectionTools.newLinkedList();
        addClauses(strings[2], model.getValues1(), list);
        addClauses(strings[1], model.getValues2(), list);
        addClauses(strings[0], model.getValues3(), list);
        addClauses(strings[6], model.getValues4(), list);
        addClauses(strings[8], model.getValues5(), list);
        addClauses(strings[4], model.getValues6(), list);
        addClauses(strings[3], model.getValues7(), list);
        addClauses(strings[7], model.getValues8(), list);
        addClauses(strings[5], model.getValues9(), list);
        // When every group is empty no clause exists, and the empty string is returned.
        if (list.isEmpty()) return "";
        BinaryExpression result = chainFrom(list, 0);
        return result.toString();
    }

    private BinaryExpression chainFrom(List<BinaryExpression> list, int index) {
        // Joins the clauses right-nested with AND: clauses A, B and C give A AND (B AND C), and a
        // single clause is returned as is. It must not get an empty list, which buildExpression
        // prevents.
        return index < list.size() - 1 ? new BinaryExpression(list.get(index), new BooleanAndOperator(), chainFrom(list, index + 1)) : list.get(index);
    }

    private void addClauses(String name, String[] values, List<BinaryExpression> list) {
        // Empty groups add nothing, which also keeps buildClause from indexing into an empty
        // array.
        if (values.length > 0) list.add(buildClause(name, values, 0));
    }

    private BinaryExpression buildClause(String name, String[] values, int index) {
        BinaryExpression clause = new BinaryExpression(
                new VariableExpression(name),
                new StringEqualsOperator(),
                new ConstantExpression(new Integer(values[index].trim())));
        // Compares the named variable x with each value and joins the comparisons right-nested
        // with OR. Values {"1", " 2", "3"} give (x = 1) OR ((x = 2) OR (x = 3)). The recursion
        // depth equals the number of values.
        return index < values.length - 1 ? new BinaryExpression(clause, new BooleanOrOperator(), buildClause(name, values, index + 1)) : clause;
    }

    // Decoding helpers for the obfuscated string constants.
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();

        if (charArray.length < 2) {
            charArray[0] ^= '\u006a';
        }

        return charArray;
    }

    /**
     * XORs each character with a key character picked by its position modulo 5, then interns the
     * resulting string.
     */
    private static String decodeString(final char[] array) {
        final int length = array.length;
        final char[] array2 = array;
        for (int i = 0, length2 = length; i < length2; ++i) {
            final char[] array3 = array2;
            final int n = i;
            char c;
            switch (i % 5) {
                case 0: {
                    c = 'U';
                    break;
                }
                case 1: {
                    c = '8';
                    break;
                }
                case 2: {
                    c = 'X';
                    break;
                }
                case 3: {
                    c = 'm';
                    break;
                }
                default: {
                    c = 'j';
                    break;
                }
            }
            array3[n] ^= c;
        }

        return new String(array2).intern();
    }
}
