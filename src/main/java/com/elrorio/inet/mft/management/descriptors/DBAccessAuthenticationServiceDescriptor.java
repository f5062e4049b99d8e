/*
 * Describes authentication done through a database URL, with an optional account template name.
 * setUrl, and the two-argument constructor through it, check the URL with Assert.isValidString,
 * while the template name is stored unchecked. toString prints both values in quotes after their
 * labels.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private String url;
    private String accountTemplate;

    private static final String[] labels =
            {
                    decode(toChars("")),
                    decode(toChars("")),
            };

    public DBAccessAuthenticationServiceDescriptor(String url, String accountTemplate) {
        setUrl(url);
        setAccountTemplate(accountTemplate);
    }

    /**
     * The direct assignment skips setUrl's check, leaving an empty URL and a null accountTemplate.
     */
    public DBAccessAuthenticationServiceDescriptor() {
        url = "";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * This value is never checked, so null is kept as it is.
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        return labels[0] + url + '\'' +
                labels[1] + accountTemplate + '\'' +
                '}';
    }

    private static char[] toChars(String str) {
        char[] c = str.toCharArray();
        if(c.length < 2) {
            c[0] ^= 39;
        }
        return c;
    }

    private static String decode(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            // The cycle's last two constants are both 39, so a char at index mod 5 equal to 3 or 4
            // is XORed with the same value.
            c[i] ^= ((i % 5) == 0 ? 35 : (i % 5) == 1 ? 127 : (i % 5) == 2 ? 110 : (i % 5) == 3 ? 39 : 39);
        }
        return new String(c).intern();
    }
}
