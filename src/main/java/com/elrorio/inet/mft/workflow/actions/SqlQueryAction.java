/*
 * Runs one configured SQL statement against a JDBC database as a workflow step and reports how
 * many rows it changed. The setters fill the connection URL, user, password and statement text.
 * execute then opens a connection, runs the statement in a single transaction and builds the
 * result message from the stored row count. The descriptor array lists the four editable
 * properties in the order shown, followed by the shared error-trigger and logging descriptors from
 * the base class.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class SqlQueryAction extends AbstractAction {

    private static final String DESCRIPTION = decodeString(
        decodeChars("")
    );

    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(decodeChars("")),
                               new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")),
                               new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")),
                               new PasswordField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")),
                               new MemoField(), true, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    private String jdbcUrl;
    private String userName;
    private String password;
    private String query;
    /**
     * Written by executeSQL and read by setResultMessage, so execute must call them in that order;
     * if the statement throws, it keeps the value from the previous run.
     */
    private int affectedRows;

    public SqlQueryAction() {
        super(stringTable[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setJdbcUrl(String jdbcUrl) {
        Assert.isValidString(jdbcUrl);
        this.jdbcUrl = jdbcUrl;
    }

    public void setUsername(String userName) {
        Assert.isValidString(userName);
        this.userName = userName;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public void setQuery(String query) {
        Assert.isValidString(query);
        this.query = query;
    }

    @Override
    protected void execute() throws Exception {
        executeSQL();
        setResultMessage();
    }

    protected void executeSQL() throws Exception {
        Connection connection = DriverManager.getConnection(jdbcUrl, userName, password);
        // Auto-commit is switched off so the update only takes effect at the explicit commit, and
        // the catch block can still roll it back.
        connection.setAutoCommit(false);
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            // Per JDBC, executeUpdate returns the row count for INSERT, UPDATE or DELETE, and 0
            // for statements that return nothing.
            affectedRows = stmt.executeUpdate(query);
            connection.commit();
        } catch (Exception e) {
            // Partial changes are undone before the original exception is rethrown; if rollback
            // itself throws, that exception propagates instead, and the finally block still runs.
            connection.rollback();
            throw e;
        } finally {
            // The statement is closed before its connection, on both the success and the failure
            // path.
            DBTools.close(stmt);
            DBTools.close(connection);
        }
    }

    protected void setResultMessage() {
        // Only counts above 1 take the stringTable[2] suffix, while 0 and 1 take stringTable[3].
        // For example, 5 rows gives "5" followed by stringTable[2], and 1 row gives "1" followed
        // by stringTable[3].
        String rows = affectedRows + (affectedRows > 1 ? stringTable[2] : stringTable[3]);
        resultMessage = String.format(stringTable[1], rows);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeChars(String str) {
        char ac[] = str.toCharArray();
        if (ac.length < 2)
            ac[0] ^= '[';
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        int l = ac.length;
        for (int i = 0; l > i; i++) {
            char c = ac[i];
            int key;
            // The key repeats with period five by character index: indexes 0, 5, 10 use the case-0
            // key, and index 7 uses the case-2 key. The array is overwritten in place.
            switch (i % 5) {
            case 0:
                key = 'q';
                break;

            case 1:
                key = '\023';
                break;

            case 2:
                key = 1;
                break;

            case 3:
                key = '<';
                break;

            default:
                key = '[';
                break;
            }
            ac[i] = (char)(c ^ key);
        }

        // Interning returns the pooled instance, so equal decoded constants share one String
        // object.
        return new String(ac).intern();
    }
    
    /**
     * Declared last, so it is filled after the other static fields during class initialization;
     * constructors read it only once that initialization has finished.
     */
    private static final String[] stringTable = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
}
