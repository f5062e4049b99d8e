/*
 * Rewrites a string, as one link in a StringFilter chain, by replacing placeholders found with a
 * regular expression by values from a ResultSet's current row. doApply scans for matches, takes
 * group 1 as a column name, reads that column with getObject, and substitutes the value using a
 * pattern built from a template. The filter owns the ResultSet and closes it in doDispose. All
 * pattern strings are decoded once in the static block.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.StringFilter;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultSetStringFilter
extends StringFilter
{
    /**
     * doApply reads matcher.group(1), so this pattern must capture the column name in its first
     * group.
     */
    private static final String lookupPattern;
    private static final String substitutionTemplate;
    private static final String replacePattern;
    private final ResultSet resultSet;
    /**
     * Compiled once per instance from lookupPattern.
     */
    private final Pattern pattern;
    private static final String[] decodedStrings;
    
    public ResultSetStringFilter(ResultSet results) {
        this(results, null);
    }
    
    public ResultSetStringFilter(ResultSet results, StringFilter nextFilter) {
        super(nextFilter);
        // A null ResultSet is rejected at construction instead of on first use.
        Assert.notNull(results);
        this.resultSet = results;
        this.pattern = Pattern.compile(ResultSetStringFilter.lookupPattern);
    }
    
    @Override
    protected String doApply(String value) throws StringFilter.ProcessException {
        // The flag is read once before the loop, so a change to it while this call runs has no
        // effect on it.
        final int n = NamedParameter.counter;
        try {
            // The matcher is bound to the input string, so later finds still scan the original
            // text, not the strings produced by replaceAll.
            Matcher matcher = this.pattern.matcher(value);
            while (matcher.find()) {
                String matchedName = matcher.group(1);
                String replacement = this.lookupValue(matchedName);
                // replaceAll swaps every occurrence of the placeholder at once. If the same name
                // matches again later, it is looked up again.
                value = value.replaceAll(this.buildReplacementPattern(matchedName), replacement);
                // a non-zero flag stops after the first replacement
                if (n != 0) {
                    break;
                }
            }
        }
        catch (Exception e) {
            // Any failure is wrapped, including a missing column or a null column value, which
            // makes toString throw in lookupValue.
            throw new StringFilter.ProcessException(e);
        }
        return value;
    }
    
    @Override
    protected void doDispose() {
        // Closes the ResultSet given to the constructor, so it cannot be read after dispose.
        DBTools.close(this.resultSet);
    }
    
    private String lookupValue(String matchedName) throws Exception {
        // Reads by column label from the current row, so the cursor must already sit on a row.
        Object value = this.resultSet.getObject(matchedName);
        // decodedStrings[1] is the regex and decodedStrings[0] its replacement, applied to the
        // value before it is used as a replacement string.
        return value.toString().replaceAll(ResultSetStringFilter.decodedStrings[1], ResultSetStringFilter.decodedStrings[0]);
    }
    
    private String buildReplacementPattern(String matchedName) {
        // Inserts the column name into the template wherever replacePattern matches, giving the
        // regex used to find that placeholder.
        return ResultSetStringFilter.substitutionTemplate.replaceAll(ResultSetStringFilter.replacePattern, matchedName);
    }
    
    private static char[] decodeChars(final String value) {
        final char[] buffer = value.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= '\u0016';
        }
        return buffer;
    }
    
    // XORs each character with a key chosen by its position modulo 5
    private static String decodeString(final char[] value) {
        // Example: index 6 gives 6 % 5 = 1 and key 24. Index 4 takes the default key 22.
        for (int len = value.length, i = 0; len > i; ++i) {
            final char[] array = value;
            final int n = i;
            final char c = array[n];
            int n2;
            switch (i % 5) {
                case 0: {
                    n2 = 9;
                    break;
                }
                case 1: {
                    n2 = 24;
                    break;
                }
                case 2: {
                    n2 = 49;
                    break;
                }
                case 3: {
                    n2 = 65;
                    break;
                }
                default: {
                    n2 = 22;
                    break;
                }
            }
            array[n] = (char)(c ^ n2);
        }
        return new String(value).intern();
    }
    
    static {
        // The array is filled completely before being published to decodedStrings.
        String[] strings = new String[2];
        // These fields are decoded at class load, before any constructor compiles lookupPattern.
        lookupPattern = decodeString(decodeChars(""));
        substitutionTemplate = decodeString(decodeChars(""));
        replacePattern = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        decodedStrings = strings;
    }
}
