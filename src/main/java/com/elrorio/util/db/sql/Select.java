/*
 * Builds a parameterized select from a table, a field list, an optional Criterion and an optional
 * Order, and prepares it on a JDBC connection. createClause appends the opening fragment, the
 * field names, the table, the criterion text and the ordering text, in that order. toString
 * returns the same text, so logged SQL matches what is prepared. Only the criterion binds
 * parameters, starting at index 1.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Select {
    
    private final String table;
    /**
     * Must be non-null but may be empty; appendFields handles an empty array in its own branch.
     */
    private final Field[] fields;
    /**
     * Optional; when null there is no condition and nothing is bound.
     */
    private final Criterion criterion;
    private final Order order;
    
    /**
     * Index 0 opens the clause, 4 separates field names, 3 precedes the table, 2 precedes the
     * criterion and 1 precedes the ordering.
     */
    private static final String[] sqlFragments = { decode(mask("")),
        decode(mask("")), 
        decode(mask("")),  
        decode(mask("")),
        decode(mask(""))};
    
    public Select(String table, Field[] fields, Criterion criterion, Order order) {
        Assert.isValidString(table);
        this.table = table;
        Assert.notNull(fields);
        this.fields = fields;
        this.criterion = criterion;
        this.order = order;
    }
    
    public PreparedStatement createStatement(Connection connection) throws Exception { 
        PreparedStatement stmt = connection.prepareStatement(createClause());
        addCriterion(stmt);
        return stmt;
    }
    
    @Override
    public String toString() {
        return createClause();
    }
    
    /**
     * The order of these appends is the order of the parts in the final SQL, so the criterion
     * always comes before the ordering.
     */
    private String createClause() {
        StringBuffer clause = new StringBuffer(sqlFragments[0]);
        appendFields(clause);
        appendTable(clause);
        appendCriterion(clause);
        appendOrderBy(clause);
        return clause.toString();
    }
    
    private void addCriterion(PreparedStatement stmt) throws SQLException {
        if (criterion != null) {
            // Neither the field list nor the ordering adds parameters, so the criterion's bindings
            // start at 1.
            criterion.addTo(stmt, 1);
        }
    }
    
    private void appendFields(StringBuffer clause) {
        // With no fields, a fixed text is written in place of the name list and the loop is
        // skipped.
        if (fields.length == 0) {
            clause.append("");
            return;
        }
        
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                clause.append(sqlFragments[4]);
            }
            clause.append(fields[i].getName());
        }
    }
    
    private void appendTable(StringBuffer clause) {
        clause.append(sqlFragments[3]).append(table);
    }
    
    private void appendCriterion(StringBuffer clause) {
        if (criterion != null) {
            clause.append(sqlFragments[2]).append(criterion);
        }
    }
    
    private void appendOrderBy(StringBuffer clause) {
        if (order != null) {
            // The Order contributes the text of its toString.
            clause.append(sqlFragments[1]).append(order);
        }
    }    

    // Restores the masked string constants.
    private static char[] mask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3f;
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
                    key = 32;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
