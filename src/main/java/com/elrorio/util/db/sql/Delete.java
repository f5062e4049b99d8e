/*
 * Builds a parameterized delete statement for one table from fixed text fragments, the table name
 * and an optional Criterion, and prepares it on a JDBC connection. createClause assembles the SQL
 * text, and both toString and createStatement use it, so the printed form matches what is
 * prepared. createStatement then lets the criterion bind its own parameters, starting at index 1.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete {
    
    private final String table;
    /**
     * Optional; when null the statement has no condition and no parameters are bound.
     */
    private final Criterion criterion;
    
    /**
     * Built once at class load; index 0 opens the clause, index 2 precedes the table name and
     * index 1 precedes the criterion text.
     */
    private static final String[] sqlFragments = { decode(mask("")), 
        decode(mask("")),
        decode(mask("")) };    
    
    public Delete(String table, Criterion criterion) {
        Assert.isValidString(table);
        this.table = table;
        this.criterion = criterion;
    }
    
    /**
     * The criterion supplies both the condition text, through its toString, and the bindings,
     * through addTo, so the two must agree in number and order.
     */
    public PreparedStatement createStatement(Connection connection) throws Exception { 
        PreparedStatement stmt = connection.prepareStatement(createClause());
        addCriterion(stmt);
        return stmt;
    }
    
    @Override
    public String toString() {
        return createClause();
    }
    
    private String createClause() {
        // Appends in a fixed order: the opening fragment, then the table, then the optional
        // criterion.
        StringBuffer clause = new StringBuffer(sqlFragments[0]);
        appendTable(clause);
        appendCriterion(clause);
        return clause.toString();
    }
    
    private void addCriterion(PreparedStatement stmt) throws SQLException {
        if (criterion != null) {
            // JDBC parameter indexes are 1-based and a delete has no other parameters, so the
            // criterion's bindings start at 1.
            criterion.addTo(stmt, 1);
        }
    }
    
    private void appendTable(StringBuffer clause) {
        clause.append(sqlFragments[2]).append(table); 
    }  
    
    private void appendCriterion(StringBuffer sb) {
        if (criterion != null) {
            sb.append(sqlFragments[1]).append(criterion); 
        }
    }    

    // Restores the masked string constants.
    private static char[] mask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index mod 5, so index 7 uses the
     * key for remainder 2; the result is interned, so equal fragments share one String.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
