/*
 * Builds a parameterized update of one table that sets each Field from the matching entry of a
 * parallel values array, optionally limited by a Criterion, and prepares it on a JDBC connection.
 * The constructor requires non-empty arrays of equal length. createStatement binds the values
 * first and then the criterion, passing on the next free parameter index. This keeps both sets of
 * bindings in the same order as their places in the SQL from createClause.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Update {
    
    private final String table;
    private final Field[] fields;
    private final Object[] values;
    /**
     * Optional; when null the update has no condition and only the values are bound.
     */
    private final Criterion criterion;
    
    /**
     * Index 5 opens the clause and is followed directly by the table name; 2 precedes the
     * assignments, 0 separates them, 1 follows each field name, 3 precedes the criterion, and 4 is
     * the message for the constructor checks.
     */
    private static final String[] sqlFragments = { decode(mask("")), 
        decode(mask("")),
        decode(mask("")),
        decode(mask("")),
        decode(mask("")),
        decode(mask(""))};
    
    public Update(String table, Field[] fields, Object[] values, Criterion criterion) {
        Assert.isValidString(table);
        this.table = table;
        Assert.greater(fields.length, 0L, sqlFragments[4]);
        this.fields = fields;
        Assert.greater(values.length, 0L, sqlFragments[4]);
        this.values = values;
        Assert.areEqual(this.fields.length, values.length, sqlFragments[4]);
        this.criterion = criterion;
    }
    
    public PreparedStatement createStatement(Connection connection) throws Exception { 
        PreparedStatement stmt = connection.prepareStatement(createClause());
        // Values are bound before the criterion because the assignments come before the criterion
        // text in the SQL.
        int offset = addValues(stmt);
        addCriterion(stmt, offset);
        return stmt;
    }
    
    @Override
    public String toString() {
        return createClause();
    }
    
    private String createClause() {
        StringBuffer clause = new StringBuffer(sqlFragments[5]);
        appendTable(clause);
        appendValues(clause);
        appendCriterion(clause);
        return clause.toString();
    }   
    
    private int addValues(PreparedStatement stmt) throws SQLException {
        int i;
        for (i = 0; i < values.length; i++) {
            stmt.setObject(i + 1, values[i], fields[i].getType());
        }
        // After the loop i equals values.length, so this returns the index just past the last
        // value: with two values it binds 1 and 2 and returns 3, where the criterion starts.
        return i + 1;
    }
    
    private void addCriterion(PreparedStatement stmt, int offset) throws SQLException {
        if (criterion != null) {
            criterion.addTo(stmt, offset);
        }
    }
    
    private void appendTable(StringBuffer clause) {
        // No separator is added here, because fragment 5 already ends where the table name begins.
        clause.append(table);
    }
    
    private void appendValues(StringBuffer clause) {
        clause.append(sqlFragments[2]);
        // Loops over fields while addValues loops over values; the constructor check keeps the two
        // counts equal.
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                clause.append(sqlFragments[0]);
            }
            clause.append(fields[i].getName()).append(sqlFragments[1]);
        }
    }
    
    private void appendCriterion(StringBuffer clause) {
        if (criterion != null) {
            clause.append(sqlFragments[3]).append(criterion);
        }
    }

    // Restores the masked string constants.
    private static char[] mask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, then returns the interned
     * String.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
