/*
 * Holds the array of account templates offered by the service, along with a shared default
 * template. The static labels array is filled first, and the static block then builds
 * DEFAULT_TEMPLATE from it. createDefaultTemplate builds a root path by joining wrapped and plain
 * labels, points one local file descriptor with PGP encryption at that path, and turns on the
 * enabled, email file transfer and password changing flags. The no-arg constructor calls
 * createDefaultTemplate again, so its template is a separate object from DEFAULT_TEMPLATE.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class AccountTemplateServiceDescriptor implements ServiceDescriptor {

    public static final AccountTemplate DEFAULT_TEMPLATE;

    private AccountTemplate[] templates;

    private static final String[] labels =
            {
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars(""))
            };

    // the default template needs the labels, so it is built after them
    static {
        DEFAULT_TEMPLATE = createDefaultTemplate();
    }

    private static AccountTemplate createDefaultTemplate() {
        // Three parts go through ReplacerFactory.wrap and one is used as a plain label; the parts
        // are then joined in base, safe, source, user, home order.
        String base = ReplacerFactory.wrap(labels[1]);
        String safe = labels[5];
        String source = ReplacerFactory.wrap(labels[3]);
        // The user part is empty, so the root path is just the other four parts joined together.
        String user = "";
        String home = ReplacerFactory.wrap(labels[4]);
        String rootPath = base + safe + source + user + home;
        VirtualFileDescriptor lfd = new VirtualLocalFileDescriptor(
                "",
                new AccessPermissions(),rootPath, true, new PgpEncryption(new PgpFileKeyProvider(), false));
        // labels[2] becomes the template's first constructor argument, and the template gets the
        // single local descriptor built above.
        AccountTemplate template = new AccountTemplate(labels[2], new VirtualFileDescriptor[]{lfd});
        template.setEnabled(true);
        template.setEmailFileTransferAllowed(true);
        template.setPasswordChangingAllowed(true);
        return template;
    }

    public AccountTemplateServiceDescriptor(AccountTemplate[] templates) {
        setTemplates(templates);
    }

    public AccountTemplateServiceDescriptor() {
        this(new AccountTemplate[] {createDefaultTemplate()});
    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    /**
     * Only null is rejected; an empty array is accepted. The array is stored as given and
     * getTemplates returns the same reference, so a change made through either one is seen by the
     * other.
     */
    public void setTemplates(AccountTemplate[] templates) {
        Assert.notNull(templates);
        this.templates = templates;
    }

    @Override
    public String toString() {
        // ArrayTools.toString renders the templates between the labels[0] prefix and the closing
        // brace.
        return labels[0] + ArrayTools.toString(templates) + '}';
    }

    private static char[] toChars(String str) {
        char[] c = str.toCharArray();
        if(c.length < 2) {
            c[0] ^= 19;
        }
        return c;
    }

    private static String decode(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            c[i] ^= ((i % 5) == 0 ? 44 : (i % 5) == 1 ? 91 : (i % 5) == 2 ? 1 : (i % 5) == 3 ? 117 : 19);
        }
        return new String(c).intern();
    }
}
