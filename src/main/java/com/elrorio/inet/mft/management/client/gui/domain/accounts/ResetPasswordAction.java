/*
 * Asks for a new password in a StandardDialog and sends it with a SetPasswordRequest for the given
 * username and account. It repeats until the request succeeds or the dialog is cancelled. A
 * strength rejection shows one or more notifications and a history rejection shows the history
 * size; any other exception fires an ErrorEvent. Each of these reopens the same dialog.
 * getPassword returns the accepted characters only after a success; otherwise it returns null.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.requests.PasswordHistoryException;
import com.elrorio.inet.mft.management.client.gui.requests.PasswordStrengthException;
import com.elrorio.inet.mft.management.client.gui.requests.SetPasswordRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class ResetPasswordAction extends ContextAction
{
    private final String username;
    private final Account account;
    /**
     * Cleared at the start of each actionPerformed, so a cancelled or failed run leaves it null.
     */
    private char password[];
    private static final String strings[] = {
        xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), 
        xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))
    };
	
    public ResetPasswordAction(EventContext context, String username, Account account)
    {
        super(context, strings[13], strings[14]);
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(account);
        this.account = account;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        password = null;
        // The panel and dialog are built once and reused on every retry.
        PasswordEntryPanel panel = new PasswordEntryPanel(context, (new StringResource(context, strings[11])).toString(), (new StringResource(context, strings[9])).toString());
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), (new StringResource(context, strings[12])).toString(), panel, context);
        do
        {
            // Cancel leaves the loop with password still null.
            if(showDialog(dialog))
                break;
            try
            {
                // The password is stored only after execute returns without an exception.
                new SetPasswordRequest(context, username, account, panel.getPassword(), true).execute();
                password = panel.getPassword();
                return;
            }
            catch(PasswordStrengthException error)
            {
                handleRequestError(error);
            }
            catch(PasswordHistoryException error)
            {
                (new Notification(context, strings[5], strings[10])).show(new Object[] {
                    new Integer(error.getHistorySize())
                });
            }
            catch(Exception error)
            {
                (new ErrorEvent(context, error, true)).fire();
            }
        } while(true);
    }

    public char[] getPassword()
    {
        return password;
    }

    private boolean showDialog(StandardDialog dialog)
    {
        dialog.setVisible(true);
        // isCanceled is read after dispose, so the dialog's result must still be available at that
        // point.
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void handleRequestError(PasswordStrengthException error)
    {
        // When stopAfterFirst is false, only the first matching notification is shown. When it is
        // true, every matching case shows. Example: a length rule and missing characters both
        // present give one combined message with false, and three messages with true.
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        if(error.getMinimumLength() != null && error.hasMissingCharacters())
        {
            (new Notification(context, strings[5], strings[6])).show(new Object[] {
                error.getMinimumLength(), buildErrorMessage(error)
            });
            if(!stopAfterFirst)
                return;
        }
        if(error.getMinimumLength() != null)
        {
            (new Notification(context, strings[5], strings[7])).show(new Object[] {
                error.getMinimumLength()
            });
            if(!stopAfterFirst)
                return;
        }
        if(error.hasMissingCharacters())
            (new Notification(context, strings[5], strings[8])).show(new Object[] {
                buildErrorMessage(error)
            });
    }

    /**
     * Lists the missing character classes in the fixed order lowercase, uppercase, digits,
     * special. The separator from strings[2] goes only between entries. Example: missing uppercase
     * and digits gives the uppercase text, the separator, then the digits text. If nothing is
     * missing, the result is empty.
     */
    private String buildErrorMessage(PasswordStrengthException error)
    {
        StringBuffer buffer = new StringBuffer();
        if(error.missingLowercase())
            buffer.append(new StringResource(context, strings[4]));
        if(error.missingUppercase())
            buffer.append(buffer.length() > 0 ? strings[2] : "").append(new StringResource(context, strings[1]));
        if(error.missingDigits())
            buffer.append(buffer.length() > 0 ? strings[2] : "").append(new StringResource(context, strings[3]));
        if(error.missingSpecialCharacters())
            buffer.append(buffer.length() > 0 ? strings[2] : "").append(new StringResource(context, strings[0]));
        return buffer.toString();
    }

    // First decoding step for the encoded string constants.
    private static char[] xorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] ^= 0x57;
        return ac;
    }

    // Decodes an encoded string constant with a rotating five-value XOR key.
    private static String xorToString(char ac[])
    {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; i > j; j++)
        {
            char c = ac1[j];
            int k;
            if(j % 5 == 0)
                k = 60;
            else
            if(j % 5 == 1)
                k = 24;
            else
            if(j % 5 == 2)
                k = 116;
            else
            if(j % 5 == 3)
                k = 93;
            else
                k = 87;
            c ^= k;
            ac1[j] = c;
        }

        return (new String(ac1)).intern();
    }
}
