/*
 * Sent to a FolderRequestHandler to carry a server license, an array of classes and two flags.
 * configure sets all four fields in one call, so the getters return null and false until it runs.
 * accept always returns true, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class LicenseRequest implements Request<FolderRequestHandler> {

    private ServerLicense license;
    private Class[] classes;
    private boolean checked;
    private boolean strict;

    public boolean accept(FolderRequestHandler handler, EventContext context) throws RequestException {
        handler.handleLicenseRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public ServerLicense getLicense() {
        return license;
    }

    public Class[] getClasses() {
        return classes;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isStrict() {
        return strict;
    }

    /**
     * license and classes each pass Assert.notNull before assignment. The array is stored as
     * given, so later changes by the caller show through getClasses.
     */
    public void configure(ServerLicense license, Class[] classes, boolean checked, boolean strict) {
        Assert.notNull(license);
        this.license = license;
        Assert.notNull(classes);
        this.classes = classes;
        this.checked = checked;
        this.strict = strict;
    }

    @Override
    public String toString() {
        // Interleaves the four texts entries, in index order 0 to 3, with the field values and
        // closes with a brace.
        return texts[0] + license + texts[1] + ArrayTools.toString(classes) + texts[2] + checked + texts[3] + strict
            + '}';
    }

    private static final String[] texts = {
        unmask(toChars("")),
        unmask(toChars("")),
        unmask(toChars("")),
        unmask(toChars(""))
    };

    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            int i = 0;
            c[i] = (char) (c[i] ^ 0x4a);
        }
        return c;
    }

    /**
     * XORs each character in place with one of five fixed values chosen by its index modulo 5,
     * then interns the result. For example, indexes 0 and 5 both use 34, and indexes 1 and 6 both
     * use 126.
     */
    private static String unmask(final char[] text) {
        for (int i=0, n = text.length; i<n; i++) {
            text[i] = (char) (text[i] ^ (i % 5 == 0 ? 34
                : i % 5 == 1 ? 126
                : i % 5 == 2 ? 94
                : i % 5 == 3 ? 75
                : 74));
        }
        return new String(text).intern();
    }
}
