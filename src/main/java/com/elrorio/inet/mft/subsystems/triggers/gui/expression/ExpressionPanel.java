/*
 * Builds a Swing editor for a single text expression: a white header with a description, a label
 * row with a help icon above a scrollable text area, and a bar of insert and test buttons. Every
 * button click and the help icon forward to a Listener, which decides what to insert and calls
 * back into insert, setExpression or the text getters. The text area asks the same listener for
 * tooltip help on the word under the mouse. The inner Panel is the component handed out to a
 * wizard, and its next-step check also defers to the listener. show must be given a listener
 * before the user can click, hover or advance, because each of these paths dereferences it without
 * a check.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;
import javax.swing.text.BadLocationException;

import net.miginfocom.swing.MigLayout;

/**
 * Wraps a JPanel instead of extending it, so callers embed the view through asJComponent and drive
 * it only through the public methods here.
 */
public class ExpressionPanel {
    public static boolean flag;
    /**
     * Static, so the icon is loaded once from the class's own resources and shared by every
     * instance.
     */
    private static final Icon HELP_ICON = new ImageIcon(ExpressionPanel.class.getResource(decodeString(toCharBuffer(""))), "");
    /**
     * Resource bundle that supplies every label and button text set in initI18n.
     */
    private final Resources resources;
    private final JPanel panel;
    private final JLabel descriptionLabel;
    private final JLabel expressionLabel;
    private final JLabel helpLabel;
    private final JTextArea expressionArea;
    private final JButton insertVariableButton;
    private final JButton insertFunctionButton;
    private final JButton insertOperatorButton;
    private final JButton insertConstantButton;
    private final JButton insertTimeExpressionButton;
    private final JButton insertAndOperatorButton;
    private final JButton insertOrOperatorButton;
    private final JButton testButton;
    /**
     * Null from construction until show is called; the button handlers, the tooltip lookup and the
     * wizard checks all read it.
     */
    private Listener listener;

    /**
     * All components are created first and only then wired by init, since init adds them to
     * layouts, sets their texts and attaches listeners.
     */
    public ExpressionPanel() {
        resources = new Resources(decodeString(toCharBuffer("")));
        panel = new Panel();
        descriptionLabel = new JLabel();
        expressionLabel = new JLabel();
        helpLabel = new JLabel();
        // The ExpressionArea subclass, not a plain JTextArea, so hovering a word produces help
        // tooltips.
        expressionArea = new ExpressionArea();
        insertVariableButton = new JButton();
        insertFunctionButton = new JButton();
        insertOperatorButton = new JButton();
        insertConstantButton = new JButton();
        insertTimeExpressionButton = new JButton();
        insertAndOperatorButton = new JButton();
        insertOrOperatorButton = new JButton();
        testButton = new JButton();

        init();
    }

    /**
     * Displays nothing itself; it only stores the listener that later interactions call.
     */
    public void show(Listener listener) {
        Assert.notNull(listener);

        this.listener = listener;
    }

    public JComponent asJComponent() {
        return panel;
    }

    public void reset() {
        expressionArea.setText("");
    }

    public void setExpression(String expression) {
        expressionArea.setText(expression);
    }

    /**
     * Pads the inserted text so tokens stay separated: with text "a" and the caret at 1 the
     * previous char is not a space, so inserting "x" yields "a x ". At caret 0 no leading space is
     * added, but a trailing space always is.
     */
    public void insert(String s) {
        int caretPosition = expressionArea.getCaretPosition();
        if (shouldInsertSpace(caretPosition)) {
            s = " " + s;
        }
        expressionArea.insert(s + ' ', caretPosition);
        // Gives focus back to the area, since clicking an insert button moved focus onto the
        // button.
        expressionArea.requestFocus();
    }

    /**
     * Returns the text from the start up to the caret only, e.g. "a + b" with the caret at 3 gives
     * "a +"; an invalid caret range yields "".
     */
    public String getCurrentExpressionText() {
        int caretPosition = expressionArea.getCaretPosition();
        try {
            return expressionArea.getText(0, caretPosition);
        } catch (BadLocationException e) {
            return "";
        }
    }

    /**
     * Unlike getCurrentExpressionText, this covers the whole text and strips leading and trailing
     * whitespace.
     */
    public String getExpressionText() {
        return expressionArea.getText().trim();
    }

    /**
     * Each of these protected handlers passes this panel to the matching listener callback, so a
     * subclass can override one action without rewiring the buttons.
     */
    protected void helpLabelMouseClicked() {
        listener.onHelpRequested(this);
    }

    protected void insertVariableButtonActionPerformed() {
        listener.onInsertVariable(this);
    }

    protected void insertFunctionButtonActionPerformed() {
        listener.onInsertFunction(this);
    }

    protected void insertOperatorButtonActionPerformed() {
        listener.onInsertOperator(this);
    }

    protected void insertConstantButtonActionPerformed() {
        listener.onInsertConstant(this);
    }

    protected void insertTimeExpressionButtonActionPerformed() {
        listener.onInsertTimeExpression(this);
    }

    protected void insertAndOperatorButtonActionPerformed() {
        listener.onInsertAndOperator(this);
    }

    protected void insertOrOperatorButtonActionPerformed() {
        listener.onInsertOrOperator(this);
    }

    protected void testButtonActionPerformed() {
        listener.onTestExpression(this);
    }

    /**
     * Layout is built first, then texts and icon, then listeners; makeSameWidth in initI18n runs
     * after the texts are set so it sees the final labels.
     */
    private void init() {
        initPanel();
        initI18n();
        initListeners();
    }

    /**
     * Places the header, the data panel and the button bar in three BorderLayout regions with no
     * gaps.
     */
    private void initPanel() {
        panel.setLayout(new BorderLayout(0, 0));

        panel.add(createDescriptionPanel(), decodeString(toCharBuffer("")));
        panel.add(createDataPanel(), decodeString(toCharBuffer("")));
        panel.add(createButtonBar(), decodeString(toCharBuffer("")));
    }

    private JComponent createDescriptionPanel() {
        // Left-aligned flow with 12-pixel gaps on a white background; the etched border separates
        // this header from the editor below.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(descriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JComponent createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(createExpressionPanel(), decodeString(toCharBuffer("")));
        // The area is wrapped in a scroll pane so long expressions scroll instead of growing the
        // panel.
        panel.add(new JScrollPane(expressionArea), decodeString(toCharBuffer("")));
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private JComponent createExpressionPanel() {
        JPanel panel = new JPanel(new MigLayout(decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))));

        panel.add(expressionLabel);
        panel.add(helpLabel, decodeString(toCharBuffer("")));

        return panel;
    }

    private JComponent createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))));

        // Buttons are added in this order (variable, operator, constant, and, or, function, time,
        // test), which differs from the field order.
        panel.add(insertVariableButton, decodeString(toCharBuffer("")));
        panel.add(insertOperatorButton, decodeString(toCharBuffer("")));
        panel.add(insertConstantButton, decodeString(toCharBuffer("")));
        panel.add(insertAndOperatorButton, decodeString(toCharBuffer("")));
        panel.add(insertOrOperatorButton, decodeString(toCharBuffer("")));
        panel.add(insertFunctionButton, decodeString(toCharBuffer("")));
        panel.add(insertTimeExpressionButton, decodeString(toCharBuffer("")));
        panel.add(testButton, decodeString(toCharBuffer("")));
        panel.setBorder(UITools.createButtonsBorder());

        return panel;
    }

    private void initListeners() {
        helpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                helpLabelMouseClicked();
            }
        });

        insertVariableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertVariableButtonActionPerformed();
            }
        });

        insertFunctionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertFunctionButtonActionPerformed();
            }
        });

        insertOperatorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertOperatorButtonActionPerformed();
            }
        });

        insertConstantButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertConstantButtonActionPerformed();
            }
        });

        insertTimeExpressionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertTimeExpressionButtonActionPerformed();
            }
        });

        insertAndOperatorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertAndOperatorButtonActionPerformed();
            }
        });

        insertOrOperatorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertOrOperatorButtonActionPerformed();
            }
        });

        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testButtonActionPerformed();
            }
        });

        // Attaches the application's shared clipboard menu to the text area.
        Registry.getClipboardMenuController().bind(expressionArea);
    }

    private void initI18n() {
        descriptionLabel.setText(resources.getString(decodeString(toCharBuffer(""))));
        expressionLabel.setText(resources.getString(decodeString(toCharBuffer(""))));
        helpLabel.setIcon(HELP_ICON);
        insertVariableButton.setText(resources.getString(decodeString(toCharBuffer(""))));
        insertFunctionButton.setText(resources.getString(decodeString(toCharBuffer(""))));
        insertOperatorButton.setText(resources.getString(decodeString(toCharBuffer(""))));
        insertConstantButton.setText(resources.getString(decodeString(toCharBuffer(""))));
        insertTimeExpressionButton.setText(resources.getString(decodeString(toCharBuffer(""))));
        // The four general insert buttons get equal width, and below the And/Or pair is sized
        // separately.
        UITools.makeSameWidth(insertVariableButton, insertFunctionButton, insertOperatorButton, insertConstantButton);

        insertAndOperatorButton.setText(resources.getString(decodeString(toCharBuffer(""))));
        insertOrOperatorButton.setText(resources.getString(decodeString(toCharBuffer(""))));
        UITools.makeSameWidth(insertAndOperatorButton, insertOrOperatorButton);

        testButton.setText(resources.getString(decodeString(toCharBuffer(""))));
    }

    /**
     * True only when the caret is past the start and the preceding char is not a Unicode space
     * char; a newline or tab is not one, so text inserted after them still gets a leading space.
     * Any lookup failure yields false.
     */
    private boolean shouldInsertSpace(int i) {
        try {
            return i > 0 && (!Character.isSpaceChar(expressionArea.getText(i - 1, 1).charAt(0)));
        } catch (Exception e) {
            return false;
        }
    }

    // Prepares an encoded string literal for decoding.
    private static char[] toCharBuffer(String s) {
        // Converts the literal to a mutable array; a one-char literal additionally has its only
        // char XORed before decoding.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    // Decodes an XOR-encoded string literal using a five-character key.
    private static String decodeString(char[] chars) {
        // Rewrites the array in place, XORing each char with a key picked by its index modulo 5,
        // so the buffer is consumed by this call.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * Callbacks receive the panel itself, so one listener can serve several panels and call back
     * into the right one.
     */
    public interface Listener {
        void onInsertVariable(ExpressionPanel expressionPanel);

        void onInsertFunction(ExpressionPanel expressionPanel);

        void onInsertOperator(ExpressionPanel expressionPanel);

        void onInsertConstant(ExpressionPanel expressionPanel);

        void onInsertAndOperator(ExpressionPanel expressionPanel);

        void onInsertOrOperator(ExpressionPanel expressionPanel);

        void onInsertTimeExpression(ExpressionPanel expressionPanel);

        void onTestExpression(ExpressionPanel expressionPanel);

        /**
         * Its result decides whether the wizard may advance from this panel.
         */
        boolean onNextStep(ExpressionPanel expressionPanel);

        /**
         * Receives the word under the mouse, which is null when the pointer is not on a letter or
         * digit; the returned text becomes the tooltip.
         */
        String getHelp(ExpressionPanel expressionPanel, String s);

        void onHelpRequested(ExpressionPanel expressionPanel);
    }

    private class ExpressionArea extends JTextArea {
        private ExpressionArea() {
            // Registration is needed because no fixed tooltip text is set, and without it Swing
            // would never ask getToolTipText for per-position help.
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            int offset = viewToModel(event.getPoint());
            // viewToModel returns -1 when the point maps to no position, which produces no
            // tooltip.
            return offset >= 0 ? listener.getHelp(ExpressionPanel.this, getWord(offset)) : null;
        }

        private String getWord(int offset) {
            String text = getText();
            // Returns null for empty text, an offset past the end, or a non-alphanumeric char,
            // e.g. the '+' at offset 3 of "abc+de".
            if ((text.length() == 0) || (offset >= text.length()) || (!Character.isLetterOrDigit(text.charAt(offset)))) {
                return null;
            }
            int start = findWordStart(text, offset);
            int end = findWordEnd(text, offset);

            // For "abc+de" at offset 1 the bounds are 0 and 2 inclusive, so substring(0, 3) gives
            // "abc"; the +1 turns the inclusive end into an exclusive one.
            return text.substring(start, end + 1);
        }

        /**
         * Walks left while chars are letters or digits and returns the first index of the word, 0
         * when it reaches the start.
         */
        private int findWordStart(String text, int start) {
            while (start >= 0 && Character.isLetterOrDigit(text.charAt(start))) {
                start--;
            }
            return start + 1;
        }

        /**
         * Walks right while chars are letters or digits and returns the last index of the word,
         * which is inclusive.
         */
        private int findWordEnd(String text, int end) {
            int length = text.length();
            while (end < length && Character.isLetterOrDigit(text.charAt(end))) {
                end++;
            }
            return end - 1;
        }
    }

    /**
     * The actual component handed out by asJComponent; the wizard asks it whether moving forward
     * or back is allowed.
     */
    private class Panel extends JPanel implements Verifiable, WizardPanel {
        private static final String label = decodeString(toCharBuffer(""));

        public boolean isCorrect() {
            return listener.onNextStep(ExpressionPanel.this);
        }

        public boolean allowsNext() {
            // Calls the listener's onNextStep on every query, so any work done there repeats each
            // time the wizard asks.
            return isCorrect();
        }

        public boolean allowsPrevious() {
            // Going back is never blocked, whatever the expression holds.
            return true;
        }

        @Override
        public String toString() {
            // Returns the fixed label decoded once when the class is initialised.
            return label;
        }

        // Prepares an encoded string literal for decoding.
        private static char[] toCharBuffer(String s) {
            // Same shape as the outer method but with its own mask; this nested copy shadows the
            // outer one inside Panel.
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x2f;
            }
            return chars;
        }

        // Decodes an XOR-encoded string literal using a five-character key.
        private static String decodeString(char[] chars) {
            // Uses a different five-key cycle from the outer decoder, so literals inside Panel
            // must be decoded by this copy.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 84;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 4;
                        break;
                    default:
                        key = 47;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
