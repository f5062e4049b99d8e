/*
 * Named item for a domain's password service. It holds the current PasswordServiceDescriptor,
 * shows a PasswordOptionsPanel tab with apply and reset buttons, and answers password validation
 * requests against the held descriptor. The descriptor comes from the domain or is created empty.
 * ApplyPasswordAction replaces it with the form's rebuilt descriptor after the update completes,
 * while ResetPasswordAction reloads the form from it. The panel binds to PasswordValidationRequest
 * on the event context when it is constructed and unbinds only in destroy.
 */
package com.elrorio.inet.mft.management.client.gui.domain.password;

import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.client.gui.requests.PasswordHistoryFailure;
import com.elrorio.inet.mft.management.client.gui.requests.PasswordPolicyFailure;
import com.elrorio.inet.mft.management.client.gui.requests.PasswordRequestListener;
import com.elrorio.inet.mft.management.client.gui.requests.PasswordValidationRequest;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public class PasswordServicePanel extends NamedItem implements PasswordRequestListener {

    /**
     * Loaded once in the static block, from a class resource.
     */
    private static final Icon icon;
    private PasswordServiceDescriptor descriptor;
    private final PasswordOptionsPanel optionsPanel;
    private final Action applyAction;
    private final Action resetAction;
	private static final String[] strings;
	public static boolean swapFlag;
    
    static {
    	strings = new String[] {                    
                xorToString(xorChars("")), //$NON-NLS-1$
                xorToString(xorChars("")), //$NON-NLS-1$
                xorToString(xorChars("")), //$NON-NLS-1$
                xorToString(xorChars("")), //$NON-NLS-1$
                xorToString(xorChars("")), //$NON-NLS-1$
                xorToString(xorChars("")), //$NON-NLS-1$
                };
    	icon = new ImageIcon(PasswordServicePanel.class.getResource(xorToString(xorChars(""))), ""); //$NON-NLS-1$		
    }

    public PasswordServicePanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        // resolveDescriptor returns either the domain's entry found for
        // PasswordServiceDescriptor.class or a new instance, and this cast relies on that.
        this.descriptor = (PasswordServiceDescriptor) resolveDescriptor(descriptor);
        optionsPanel = new PasswordOptionsPanel(this.context, this.descriptor);
        // Both actions must exist before buildPanel, because createButtons wraps them in buttons.
        applyAction = new ApplyPasswordAction(this.context, this);
        resetAction = new ResetPasswordAction(this.context, this);
        tabs.addTab(optionsPanel.toString(), buildPanel());
        this.context.bind(PasswordValidationRequest.class, this);
    }

    private JComponent buildPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        optionsPanel.setBorder(UITools.createDataBorder());
        panel.add(optionsPanel, PasswordServicePanel.strings[5]);
        panel.add(createButtons(), PasswordServicePanel.strings[4]);
        return panel;
    }

    @Override
    public void destroy() {
        context.unbind(PasswordValidationRequest.class, this);
    }

    public void validatePassword(PasswordValidationRequest request) {
        // Requests for another name are ignored and get no response from this panel.
        if (!request.getName().equals(name)) return;
        // The checks run in a fixed order and the first one to throw ends validation. Any of the
        // five policy checks yields a single PasswordPolicyFailure describing the whole policy,
        // and when every check passes no response is set.
        try {
            descriptor.assertLengthValid(request.getPassword());
            descriptor.assertUppercaseIncluded(request.getPassword());
            descriptor.assertLowercaseIncluded(request.getPassword());
            descriptor.assertNumericIncluded(request.getPassword());
            descriptor.assertNonAlphaNumericIncluded(request.getPassword());
            if (request.isRepeatCheckEnabled()) {
                descriptor.assertNotRepeated(request.getPassword(), request.getPasswordHistory());
            }
        } catch (PasswordServiceDescriptor.BadPasswordException e) {
            request.setResponse(new PasswordPolicyFailure(descriptor.getMinPasswordLength(),
                    descriptor.isUppercaseRequired(), descriptor.isLowercaseRequired(),
                    descriptor.isNumericRequired(), descriptor.isNonAlphaNumericRequired()));
        } catch (PasswordServiceDescriptor.PasswordRepeatedException e) {
            // Reports the configured history length to the requester.
            request.setResponse(new PasswordHistoryFailure(descriptor.getEqualPasswordsHistoryLength().intValue()));
        }
    }

    public PasswordServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Built fresh from the form, so it carries edits not yet applied, unlike getDescriptor.
        return optionsPanel.buildDescriptor();
    }

    public void refreshDescriptor() {
        // Called from ApplyPasswordAction.onCompleted; the form's contents become the descriptor
        // used for validation.
        this.descriptor = (PasswordServiceDescriptor) optionsPanel.buildDescriptor();
    }

    public void applyDescriptor() {
        // Reloads the form from the held descriptor, discarding unapplied edits.
        optionsPanel.loadDescriptor(descriptor);
    }

    public void showMenu(Component source, int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        // The menu items share the Action objects used by the buttons, so both show the same text
        // and enabled state.
        JMenuItem apply = new JMenuItem(applyAction);
        apply.setFont(apply.getFont().deriveFont(Font.PLAIN));
        popup.add(apply);
        JMenuItem reset = new JMenuItem(resetAction);
        reset.setFont(reset.getFont().deriveFont(Font.PLAIN));
        popup.add(reset);
        popup.show(source, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // getText also returns this text.
        return PasswordServicePanel.strings[0];
    }

    private ServiceDescriptor resolveDescriptor(DomainDescriptor descriptor) {
        // A domain without a password service still gets a fresh descriptor, so the form and
        // validation never work on null.
        ServiceDescriptor result = descriptor.findServiceDescriptor(PasswordServiceDescriptor.class);
        return result != null ? result : new PasswordServiceDescriptor();
    }

    private JPanel createButtons() {
        // The apply button gets constraint strings[2], and both buttons are sized to the same
        // width.
        JPanel panel = new JPanel(new MigLayout(PasswordServicePanel.strings[3], PasswordServicePanel.strings[1], ""));
        JButton apply = new JButton(applyAction);
        JButton reset = new JButton(resetAction);
        UITools.makeSameWidth(apply, reset);
        panel.add(apply, PasswordServicePanel.strings[2]);
        panel.add(reset);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }
    
    // Decodes an obfuscated string constant (first step).
    private static char[] xorChars(final String str) {
    	// A single-character input gets its character XORed here, on top of the XOR that
    	// xorToString applies to that position.
    	final char[] result = str.toCharArray();
    	if (result.length < 2) {
    		result[0] ^= 101;
    	}
    	return result;
    }

    // Decodes an obfuscated string constant (second step).
    private static String xorToString(final char[] in) {
    	// out aliases in, so the array is changed in place. Character i is XORed with one of five
    	// keys chosen by i % 5, and the interned result is returned.
    	final char[] out = in;
    	for (int i = 0, len = out.length; i < len; i++) {
    		switch (i % 5) {
			case 0:
				out[i] ^= 52;
				break;
			case 1:
				out[i] ^= 65;
				break;
			case 2:
				out[i] ^= 121;
				break;
			case 3:
				out[i] ^= 77;
				break;
			default:
				out[i] ^= 101;
				break;
    		}
    	}

    	return new String(out).intern();
    }
}
