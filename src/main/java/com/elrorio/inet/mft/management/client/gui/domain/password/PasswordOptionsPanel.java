/*
 * Swing form for editing a password policy. It has four optional numeric limits, each a checkbox
 * paired with a spinner, plus on/off flags for first-login reset and character-class rules. The
 * constructor builds layout, texts, enablers and defaults, then loads the given descriptor.
 * loadDescriptor and buildDescriptor convert between the form and a PasswordServiceDescriptor. A
 * limit whose checkbox is clear stays unset in the built descriptor, and an unset (null) limit in
 * a loaded descriptor clears its checkbox and shows the default. Maximum age is edited in whole
 * days but stored in milliseconds. Texts and layout constraints come from the static strings array
 * by index.
 */
package com.elrorio.inet.mft.management.client.gui.domain.password;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
class PasswordOptionsPanel extends ContextPanel {

    /**
     * These values are shown in a spinner whenever its limit is unset; both initDefaults and
     * loadDescriptor fall back to them.
     */
    private static final int defaultMinLength = 8;
    private static final int defaultMaxAgeDays = 90;
    private static final int defaultExpirationDays = 10;
    private static final int defaultHistoryLength = 3;

    /**
     * 86,400,000 ms. Being long keeps the day-to-millisecond conversion from overflowing int,
     * since the spinner's top value of 999 days gives 86,313,600,000 ms.
     */
    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

    /**
     * The bundle name is strings[24]. The static block has already run when this instance field is
     * initialized.
     */
    private final Resources resources = new Resources(PasswordOptionsPanel.strings[24]);

    private final TitledBorder lengthBorder = BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), ""); //$NON-NLS-1$
    private final JCheckBox minLengthCheck = new JCheckBox();
    /**
     * Spinner bounds are 1 to 100 for length, expiration notice and history, and 1 to 999 days for
     * maximum age.
     */
    private final IntegerSpinner minLengthSpinner = new IntegerSpinner(1L, 100L, 1L, defaultMinLength);
    private final JLabel minLengthLabel = new JLabel();
    private final JCheckBox maxAgeCheck = new JCheckBox();
    private final IntegerSpinner maxAgeSpinner = new IntegerSpinner(1L, 999L, 1L, defaultMaxAgeDays);
    private final JLabel maxAgeLabel = new JLabel();
    private final JCheckBox expirationCheck = new JCheckBox();
    private final IntegerSpinner expirationSpinner = new IntegerSpinner(1L, 100L, 1L, defaultExpirationDays);
    private final JLabel expirationLabel = new JLabel();
    private final JCheckBox historyCheck = new JCheckBox();
    private final IntegerSpinner historySpinner = new IntegerSpinner(1L, 100L, 1L, defaultHistoryLength);
    private final JLabel historyLabel = new JLabel();
    private final JCheckBox resetOnLoginCheck = new JCheckBox();
    private final TitledBorder complexityBorder = BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), ""); //$NON-NLS-1$
    private final JCheckBox uppercaseCheck = new JCheckBox();
    private final JCheckBox lowercaseCheck = new JCheckBox();
    private final JCheckBox numericCheck = new JCheckBox();
    private final JCheckBox nonAlphaNumericCheck = new JCheckBox();
    private final JCheckBox loginDeniedCheck = new JCheckBox();

    private static final String[] strings;
    

    public PasswordOptionsPanel(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        boolean swapped = PasswordServicePanel.swapFlag;
        // initialize runs before loadDescriptor so that the descriptor's values overwrite the
        // defaults rather than the other way round.
        initialize();
        loadDescriptor(descriptor);
        if(swapped) {
        	AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    private void initialize() {
        // The BorderLayout must be set before initPanels, which adds the scroll pane with a
        // BorderLayout region constraint.
        initLayout();
        initPanels();
        initTexts();
        initEnablers();
        initDefaults();
    }

    private void initLayout() {
        this.setLayout(new BorderLayout(0, 0));
    }

    private void initPanels() {
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[2], strings[1])); //$NON-NLS-1$ //$NON-NLS-2$
        panel.setBorder(UITools.createRecommendedBorder());
        panel.add(createLengthPanel());
        panel.add(createComplexityPanel());
        // The form is wrapped in a scroll pane so it stays reachable when the tab is smaller than
        // the form; strings[3] is the region constraint.
        add(new JScrollPane(panel), strings[3]);
    }

    private void initTexts() {
        lengthBorder.setTitle(resources.getString(strings[10]));
        minLengthCheck.setText(resources.getString(strings[17]));
        minLengthLabel.setText(resources.getString(strings[23]));
        maxAgeCheck.setText(resources.getString(strings[20]));
        maxAgeLabel.setText(resources.getString(strings[18]));
        expirationCheck.setText(resources.getString(strings[12]));
        expirationLabel.setText(resources.getString(strings[14]));
        historyCheck.setText(resources.getString(strings[13]));
        historyLabel.setText(resources.getString(strings[8]));
        resetOnLoginCheck.setText(resources.getString(strings[21]));
        complexityBorder.setTitle(resources.getString(strings[22]));
        uppercaseCheck.setText(resources.getString(strings[16]));
        lowercaseCheck.setText(resources.getString(strings[19]));
        numericCheck.setText(resources.getString(strings[15]));
        nonAlphaNumericCheck.setText(resources.getString(strings[9]));
        loginDeniedCheck.setText(resources.getString(strings[11]));
    }

    private void initEnablers() {
        // Each limit checkbox is paired with its own spinner; the four flag checkboxes have no
        // spinner and are not bound.
        Enabler.bind(minLengthCheck, minLengthSpinner);
        Enabler.bind(maxAgeCheck, maxAgeSpinner);
        Enabler.bind(expirationCheck, expirationSpinner);
        Enabler.bind(historyCheck, historySpinner);
    }

    private void initDefaults() {
        minLengthSpinner.setIntValue(defaultMinLength);
        maxAgeSpinner.setIntValue(defaultMaxAgeDays);
        expirationSpinner.setIntValue(defaultExpirationDays);
        historySpinner.setIntValue(defaultHistoryLength);
    }

    /**
     * Builds a new descriptor on each call. Limits whose checkbox is clear are never set, and
     * loadDescriptor later reads them as null (unset); the six flags are always written from their
     * checkboxes.
     */
    public ServiceDescriptor buildDescriptor() {
        PasswordServiceDescriptor result = new PasswordServiceDescriptor();
        if (minLengthCheck.isSelected()) {
            result.setMinPasswordLength(minLengthSpinner.getIntValue()); 
        }
        if (maxAgeCheck.isSelected()) {
            // For example, 90 days becomes 90 × 86,400,000 = 7,776,000,000 ms.
            result.setMaxPasswordAge(maxAgeSpinner.getLongValue() * MILLIS_PER_DAY);
        }
        if (expirationCheck.isSelected()) {
            result.setPasswordExpirationNotificationDays(expirationSpinner.getIntValue());
        }
        if (historyCheck.isSelected()) {
            result.setEqualPasswordsHistoryLength(historySpinner.getIntValue());
        }
        result.setFirstTimeLoginResetPasswordRequired(resetOnLoginCheck.isSelected());
        result.setUppercaseRequired(uppercaseCheck.isSelected());
        result.setLowercaseRequired(lowercaseCheck.isSelected());
        result.setNumericRequired(numericCheck.isSelected());
        result.setNonAlphaNumericRequired(nonAlphaNumericCheck.isSelected());
        result.setNonCompliantPasswordLoginDenied(loginDeniedCheck.isSelected());
        return result;
    }

    /**
     * The descriptor must be a PasswordServiceDescriptor, or the cast throws ClassCastException.
     */
    public void loadDescriptor(ServiceDescriptor descriptor) {
        boolean swapped = PasswordServicePanel.swapFlag;
        PasswordServiceDescriptor passwordDescriptor = (PasswordServiceDescriptor) descriptor;
        minLengthCheck.setSelected(passwordDescriptor.getMinPasswordLength() != null);
        // A null limit clears the checkbox and puts the default in the spinner, so checking the
        // box again starts from the default rather than from a stale value.
        minLengthSpinner.setIntValue(passwordDescriptor.getMinPasswordLength() != null ? passwordDescriptor.getMinPasswordLength() : defaultMinLength);
        maxAgeCheck.setSelected(passwordDescriptor.getMaxPasswordAge() != null);
        // Integer division drops partial days; for example, 129,600,000 ms (1.5 days) shows as 1.
        maxAgeSpinner.setLongValue(passwordDescriptor.getMaxPasswordAge() != null ? passwordDescriptor.getMaxPasswordAge() / MILLIS_PER_DAY : defaultMaxAgeDays);
        expirationCheck.setSelected(passwordDescriptor.getPasswordExpirationNotificationDays() != null);
        expirationSpinner.setIntValue(passwordDescriptor.getPasswordExpirationNotificationDays() != null ? passwordDescriptor.getPasswordExpirationNotificationDays() : defaultExpirationDays);
        historyCheck.setSelected(passwordDescriptor.getEqualPasswordsHistoryLength() != null);
        historySpinner.setIntValue(passwordDescriptor.getEqualPasswordsHistoryLength() != null ? passwordDescriptor.getEqualPasswordsHistoryLength() : defaultHistoryLength);
        resetOnLoginCheck.setSelected(passwordDescriptor.isFirstTimeLoginResetPasswordRequired());
        uppercaseCheck.setSelected(passwordDescriptor.isUppercaseRequired()); 
        lowercaseCheck.setSelected(passwordDescriptor.isLowercaseRequired());
        numericCheck.setSelected(passwordDescriptor.isNumericRequired());
        nonAlphaNumericCheck.setSelected(passwordDescriptor.isNonAlphaNumericRequired());
        loginDeniedCheck.setSelected(passwordDescriptor.isNonCompliantPasswordLoginDenied());
        if(AbstractEvent.flipped) {
    		PasswordServicePanel.swapFlag = !swapped;
    	}
    }

    @Override
    public String toString() {
        // PasswordServicePanel uses this text as the tab title.
        return resources.getString(strings[7]);
    }

    private JComponent createLengthPanel() {
        // Components are added in row order: each limit contributes its checkbox, spinner and unit
        // label, and the MigLayout constraints from strings decide wrapping. The reset checkbox
        // gets its own constraint, strings[5].
        JPanel panel = new JPanel(new MigLayout(strings[6], strings[4], strings[1])); //$NON-NLS-1$ //$NON-NLS-2$
        panel.setBorder(BorderFactory.createCompoundBorder(lengthBorder,
                UITools.createRecommendedBorder()));
        panel.add(minLengthCheck);
        panel.add(minLengthSpinner);
        panel.add(minLengthLabel);
        panel.add(maxAgeCheck);
        panel.add(maxAgeSpinner);
        panel.add(maxAgeLabel);
        panel.add(expirationCheck);
        panel.add(expirationSpinner);
        panel.add(expirationLabel);
        panel.add(historyCheck);
        panel.add(historySpinner);
        panel.add(historyLabel);
        panel.add(resetOnLoginCheck, strings[5]);
        return panel;
    }

    private JComponent createComplexityPanel() {
        // Reuses the layout and row constraints strings[0] and strings[1] from the outer panel,
        // with its own column constraint strings[25].
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[25], strings[1])); //$NON-NLS-1$ //$NON-NLS-2$
        panel.setBorder(BorderFactory.createCompoundBorder(complexityBorder,
                UITools.createRecommendedBorder()));
        panel.add(uppercaseCheck);
        panel.add(lowercaseCheck);
        panel.add(numericCheck);
        panel.add(nonAlphaNumericCheck);
        panel.add(loginDeniedCheck);
        return panel;
    }
    
    static {
    	// Fills every index looked up above, 0 through 25. Class initialization completes it
    	// before any constructor or instance field initializer runs.
    	strings = new String[] {                    
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")), //$NON-NLS-1$
                decodeString(decodeChars("")) //$NON-NLS-1$
                };
    }
    
    // Decodes an obfuscated string constant (first step).
    private static char[] decodeChars(final String str) {
    	// A single-character input gets its character XORed here, on top of the XOR that
    	// decodeString applies to that position.
    	final char[] result = str.toCharArray();
    	if (result.length < 2) {
    		result[0] ^= 55;
    	}
    	return result;
    }

    // Decodes an obfuscated string constant (second step).
    private static String decodeString(final char[] in) {
    	// out aliases in, so the array is changed in place. Character i is XORed with one of five
    	// keys chosen by i % 5, and the interned result is returned.
    	final char[] out = in;
    	for (int i = 0, len = out.length; i < len; i++) {
    		switch (i % 5) {
			case 0:
				out[i] ^= 27;
				break;
			case 1:
				out[i] ^= 43;
				break;
			case 2:
				out[i] ^= 56;
				break;
			case 3:
				out[i] ^= 51;
				break;
			default:
				out[i] ^= 55;
				break;
    		}
    	}

    	return new String(out).intern();
    }

}
