/*
 * Builds a parameterized insert into one table from parallel arrays of Fields and values, and
 * prepares it on a JDBC connection. The constructor requires both arrays to be non-empty and of
 * equal length, because the column list, the value list and the bindings all index the two arrays
 * together. createClause produces the SQL text used by both toString and createStatement.
 * addValues then binds each value using its field's type.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Insert {
    
    private final String table;
    private final Field[] fields;
    private final Object[] values;
    
    /**
     * Index 3 opens the clause, 0 precedes the table, 4 opens the column list, 6 opens the value
     * list, and 5 separates items in both lists; 1 and 2 are the messages passed to the
     * constructor's checks.
     */
    private static final String[] sqlFragments = { decode(mask("")),
        decode(mask("")),
        decode(mask("")),
        decode(mask("")),
        decode(mask("")),
        decode(mask("")),
        decode(mask(""))};
    
    public Insert(String table, Field[] fields, Object[] values) {
        Assert.isValidString(table);
        this.table = table;
        Assert.greater(fields.length, 0L, sqlFragments[1]);
        this.fields = fields;
        Assert.greater(values.length, 0L, sqlFragments[1]);
        this.values = values;
        // Guarantees that fields[i] exists for every index of values, which appendFields and
        // addValues rely on when they loop up to values.length.
        Assert.areEqual(this.fields.length, values.length, sqlFragments[2]);
    }

    public PreparedStatement createStatement(Connection connection) throws Exception { 
        PreparedStatement stmt = connection.prepareStatement(createClause());
        addValues(stmt);
        return stmt;
    }
    
    @Override
    public String toString() {
        return createClause();
    }
    
    private String createClause() {
        // Table, then columns, then values: the column list must come before the value list so
        // each value lines up with its column by position.
        StringBuffer clause = new StringBuffer(sqlFragments[3]);
        appendTable(clause);
        appendFields(clause);
        appendValues(clause);
        return clause.toString();
    }
    
    private void addValues(PreparedStatement stmt) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            // Uses parameter i + 1 because JDBC indexes are 1-based; with three values, parameters
            // 1, 2 and 3 are bound using the types of fields 0, 1 and 2.
            stmt.setObject(i + 1, values[i], fields[i].getType());
        }
    }
    
    private void appendTable(StringBuffer clause) {
        clause.append(sqlFragments[0]).append(table);
    }
    
    private void appendFields(StringBuffer clause) {
        clause.append(sqlFragments[4]);
        // Bounded by values.length, which the constructor made equal to fields.length.
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                clause.append(sqlFragments[5]);
            }
            clause.append(fields[i].getName());
        }
        clause.append(""); 
    }
    
    private void appendValues(StringBuffer clause) {
        clause.append(sqlFragments[6]);
        // Writes one entry per value, separated by fragment 5, the same separator used between
        // column names.
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                clause.append(sqlFragments[5]);
            }
            clause.append("");
        }
        clause.append(""); 
    }

    // Restores the masked string constants.
    private static char[] mask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, for example index 5 uses the
     * remainder-0 key, then returns the interned String.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
