/*
 * Holds the settings for database-backed authentication: connection URL, credentials, SQL text,
 * account template name, an optional hasher class name and a statement type. The full constructor
 * and the copy constructor route every value through the setters. setUrl needs a valid string, the
 * username, password and SQL setters reject only null, and the last three setters store any value.
 * getHasher turns the hasher class name into an instance through reflection, and toString prints
 * every field except the password.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class DBAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    /**
     * These two public constants are decoded at class load; setStatementType does not compare its
     * argument against them.
     */
    public static final String STORED_PROCEDURE_STATEMENT = decode(toChars(""));
    public static final String QUERY_STATEMENT = decode(toChars(""));

    private String url;
    private String username;
    private String password;
    private String sql;
    private String accountTemplate;
    private String hasherClassName;
    private String statementType;

    private static final String[] labels =
            {
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
            };

    public DBAuthenticationServiceDescriptor(String url, String username, String password, String sql,
                                             String accountTemplate, String hasherClassName, String statementType) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setSql(sql);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setStatementType(statementType);
    }

    /**
     * The no-arg constructor assigns the fields directly, skipping the setters, so accountTemplate
     * and statementType stay null.
     */
    public DBAuthenticationServiceDescriptor() {
        url = "";
        username = "";
        password = "";
        sql = "";
        hasherClassName = "";
    }

    /**
     * Reads the other instance's fields directly and re-runs every setter check on the values
     * being copied. The strings themselves are shared, which is harmless because strings are
     * immutable.
     */
    public DBAuthenticationServiceDescriptor(DBAuthenticationServiceDescriptor descriptor) {
        this(descriptor.url, descriptor.username, descriptor.password, descriptor.sql, descriptor.accountTemplate,
                descriptor.hasherClassName, descriptor.statementType);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        Assert.notNull(sql);
        this.sql = sql;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        return hasherClassName;
    }

    public void setHasherClassName(String hasherClassName) {
        this.hasherClassName = hasherClassName;
    }

    public String getStatementType() {
        return statementType;
    }

    public void setStatementType(String statementType) {
        this.statementType = statementType;
    }

    public Hasher getHasher() throws Exception {
        // A blank or missing class name gives null rather than an exception. Otherwise each call
        // creates a new instance, and a class that does not implement Hasher fails with a
        // ClassCastException at the cast.
        return StringTools.isValidString(hasherClassName) ? (Hasher) Class.forName(hasherClassName).newInstance() : null;
    }

    @Override
    public String toString() {
        return labels[2] + url + '\'' +
                labels[3] + username + '\'' +
                labels[1] + 
                labels[5] + sql + '\'' +
                labels[6] + accountTemplate + '\'' +
                labels[0] + hasherClassName + '\'' +
                labels[4] + statementType + '\'' +
                '}';
    }

    private static char[] toChars(String str) {
        char[] c = str.toCharArray();
        if(c.length < 2) {
            c[0] ^= 124;
        }
        return c;
    }

    private static String decode(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            c[i] ^= ((i % 5) == 0 ? 86 : (i % 5) == 1 ? 83 : (i % 5) == 2 ? 90 : (i % 5) == 3 ? 65 : 124);
        }
        return new String(c).intern();
    }
}
