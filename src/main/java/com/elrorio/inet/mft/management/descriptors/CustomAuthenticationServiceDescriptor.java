/*
 * Describes authentication done by a class named at configuration time, plus an optional account
 * template name. The class name is checked with Assert.isValidString in setAuthenticationClassName
 * and in the two-argument constructor. getAuthentication loads that class by name through
 * reflection and returns a new instance each time it is called.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class CustomAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private String authenticationClassName;
    private String accountTemplate;

    private static final String[] labels =
            {
                    decode(toChars("")),
                    decode(toChars(""))
            };

    public CustomAuthenticationServiceDescriptor(String authenticationClassName, String accountTemplate) {
        setAuthenticationClassName(authenticationClassName);
        setAccountTemplate(accountTemplate);
    }

    /**
     * The field assignment skips the setter's check, so this object starts with an empty class
     * name and a null accountTemplate.
     */
    public CustomAuthenticationServiceDescriptor() {
        authenticationClassName = "";
    }

    public String getAuthenticationClassName() {
        return authenticationClassName;
    }

    public void setAuthenticationClassName(String authenticationClassName) {
        Assert.isValidString(authenticationClassName);
        this.authenticationClassName = authenticationClassName;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * Any value is stored unchecked, including null.
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    /**
     * The class must be visible to Class.forName and must have an accessible no-arg constructor. A
     * failed load or construction is passed to the caller as a checked exception, and because the
     * return type is Object the caller has to cast the result.
     */
    public Object getAuthentication() throws Exception {
        return Class.forName(authenticationClassName).newInstance();
    }

    @Override
    public String toString() {
        // Both values are printed inside single quotes, the class name first even though its label
        // is labels[1].
        return labels[1] + authenticationClassName + '\'' +
                labels[0] + accountTemplate + '\'' +
                '}';
    }

    private static char[] toChars(String str) {
        char[] c = str.toCharArray();
        if(c.length < 2) {
            c[0] ^= 49;
        }
        return c;
    }

    private static String decode(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            c[i] ^= ((i % 5) == 0 ? 10 : (i % 5) == 1 ? 24 : (i % 5) == 2 ? 75 : (i % 5) == 3 ? 112 : 49);
        }
        return new String(c).intern();
    }
}
