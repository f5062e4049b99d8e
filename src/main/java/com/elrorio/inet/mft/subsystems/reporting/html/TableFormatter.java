/*
 * Renders a Table as one HTML string. format writes fixed opening fragments and, when present, the
 * configured CSS class. It then calls appendTitle, appendHeader and appendBody in that order on
 * one shared StringBuilder, and closes the markup. The static initializer fills encodedStrings
 * once at class load by passing each literal through toCharArray and decodeString. Cell values
 * pass through escapeHtml, and when HtmlMetricsFormatter.limitRows is set the header and body stop
 * after their first column and first row.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

public class TableFormatter {
    /**
     * CSS class appended after fragment 2 on the outer element; null skips that fragment entirely.
     */
    private final String cssClass;
    /**
     * Class given to rows whose zero-based index is even (first, third, fifth row); null styles no
     * row.
     */
    private final String evenRowCssClass;

    /**
     * Twelve decoded markup fragments, indexed 0 to 11, that the render methods pick by fixed
     * index.
     */
    private static final String[] encodedStrings;

    public TableFormatter(String cssClass, String evenRowCssClass) {
        this.cssClass = cssClass;
        this.evenRowCssClass = evenRowCssClass;
    }

    /**
     * The opening fragment is index 1 and the closing one is index 0. Title, header and body must
     * be written between them, each appending to the same builder.
     */
    public String format(Table table) {
        StringBuilder builder = new StringBuilder();
        builder.append(encodedStrings[1]);
        if (cssClass != null) {
            builder.append(encodedStrings[2]).append(cssClass).append("");
        }
        builder.append("");

        appendTitle(table, builder);
        appendHeader(table, builder);
        appendBody(table, builder);

        builder.append(encodedStrings[0]);

        return builder.toString();
    }

    private StringBuilder appendTitle(Table table, StringBuilder builder) {
        builder.append(encodedStrings[8]);
        builder.append(table.getTitle());
        builder.append(encodedStrings[7]);

        return builder;
    }

    private StringBuilder appendHeader(Table table, StringBuilder builder) {
    	// The flag is copied once per call, so the whole header uses one value of it.
    	var once = HtmlMetricsFormatter.limitRows;
    	
        builder.append(encodedStrings[6]);
        // Column count is read once. Each name sits between fragments 4 and 3, and the whole
        // header between 6 and 5.
        for (int i = 0, columnCount = table.getColumnCount(); i < columnCount; i++) {
            builder.append(encodedStrings[4]);
            builder.append(table.getColumnName(i));
            builder.append(encodedStrings[3]);
            // With the flag set only column 0 is written.
            if (once) {
            	break;
            }
        }

        // Index 5 also closes every body row.
        builder.append(encodedStrings[5]);

        return builder;
    }

    private StringBuilder appendBody(Table table, StringBuilder builder) {
    	var once = HtmlMetricsFormatter.limitRows;
        for (int i = 0, rowCount = table.getRowCount(); i < rowCount; i++) {
            builder.append(encodedStrings[11]);
            // The even test uses the zero-based loop index, so rows 0, 2 and 4 get the class.
            if (this.evenRowCssClass != null && isEven(i)) {
                builder.append(encodedStrings[2]).append(this.evenRowCssClass).append("");
            }

            builder.append("");
            for (int j = 0, columnCount = table.getColumnCount(); j < columnCount; j++) {
                builder.append(encodedStrings[10]);
                // String.valueOf turns the cell into text before escaping, so 'a<b' is written as
                // 'a&lt;b'.
                builder.append(escapeHtml(String.valueOf(table.getValueAt(i, j))));
                builder.append(encodedStrings[9]);
                // The inner break keeps each row to one cell, and the outer break below stops
                // after row 0.
                if (once) {
                	break;
                }
            }
            builder.append(encodedStrings[5]);
            if (once) {
            	break;
            }
        }

        return builder;
    }

    private boolean isEven(int rowNumber) {
        // Java's % keeps the dividend's sign, so -2 gives true and -1 gives false.
        return rowNumber % 2 == 0;
    }

    private static String escapeHtml(String text) {
        // Starts at the input length; the builder grows when entities lengthen the text.
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (index 7 gives 7 % 5 = 2, key 59)
     * and returns the interned result. The caller's array is overwritten.
     */
    private static String decodeString(char[] encodedData) {
        int length = encodedData.length;

        for (int i = 0; length > i; i++) {
            char encodedChar = encodedData[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 62;
            }

            encodedData[i] = (char)(encodedChar ^ key);
        }

        return (new String(encodedData)).intern();
    }

    static {
        // Each literal goes through toCharArray and then decodeString. Its array position is the
        // index the render methods use.
        encodedStrings = new String[]{decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))};
    }

    /**
     * String.toCharArray returns a fresh array, and chars aliases it, so the XOR below lands in
     * the returned array. A one-character literal therefore has its first char XORed with 62 here
     * and again with key 2 in decodeString.
     */
    private static char[] toCharArray(String encodedString) {
        char[] toReturn = encodedString.toCharArray();
        char[] chars = toReturn;
        int length = encodedString.length();

        if (length < 2) {
        	// strings shorter than two characters get an extra XOR on the first character
        	chars[0] ^= 62;
        }

        return toReturn;
    }
}
