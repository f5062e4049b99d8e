/*
 * Static factory for string functions that replace placeholder keys in templates with runtime
 * values: the working directory, a path, a text, a date or the platform line separator. Each
 * single replacer is a RegexValueReplacer pairing one key's regex form with one value. The
 * combined methods join these with then into fixed chains. Every value is computed when the
 * function is built, not when it is applied, so a replacer keeps the directory, date or separator
 * it saw at build time. The public key arrays group the keys each kind of template uses.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.functor.RegexValueReplacer;
import com.elrorio.util.functor.RegexValueSubstituter;
import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;

public class ReplacerFactory {
    /**
     * Stands in for null text in nullSafeReplacer.
     */
    private static final String EMPTY = "";
    public static final String wrapKey = decodeString(decodeChars(""));
    public static final String pathKey = decodeString(decodeChars(""));
    public static final String textKey = decodeString(decodeChars(""));
    public static final String nullSafeKey = decodeString(decodeChars(""));
    public static final String quotedKey = decodeString(decodeChars(""));
    public static final String patternKey = decodeString(decodeChars(""));
    public static final String lineKey = decodeString(decodeChars(""));
    public static final String lineSepKey = decodeString(decodeChars(""));
    public static final String dateKey = decodeString(decodeChars(""));
    public static final String dateFormatKey = decodeString(decodeChars(""));
    /**
     * Key groups for file-name, path, replace and date templates, built from the key constants
     * above.
     */
    public static final String[] fileNameParts = new String[]{wrapKey, pathKey, textKey, lineKey};
    public static final String[] pathParts = new String[]{wrapKey, pathKey, patternKey, textKey, quotedKey, lineKey};
    public static final String[] replaceParts = new String[]{textKey, nullSafeKey};
    public static final String[] dateParts = new String[]{lineSepKey, textKey, nullSafeKey, dateKey, dateFormatKey};
    private static final String defaultDateFormat = decodeString(decodeChars(""));
    private static final String lineSeparatorProperty = decodeString(decodeChars(""));

    /**
     * Regex form of each key, built once through wrap and reused by every replacer.
     */
    private static final String wrapRegex = wrap(wrapKey);
    private static final String pathRegex = wrap(pathKey);
    private static final String textRegex = wrap(textKey);
    private static final String nullSafeRegex = wrap(nullSafeKey);
    private static final String quotedRegex = wrap(quotedKey);
    private static final String patternRegex = wrap(patternKey);
    private static final String lineRegex = wrap(lineKey);
    private static final String lineSepRegex = wrap(lineSepKey);
    private static final String dateRegex = wrap(dateKey);
    private static final String dateFormatRegex = wrap(dateFormatKey);
    private static final String backslashSubstituter = decodeString(decodeChars(""));
    private static final String slashSubstituter = decodeString(decodeChars(""));
    private static final String replacementEmpty =  decodeString(decodeChars(""));
    public static boolean enabled;

    /**
     * Builds the regex form of a key; each single-key replacer below matches on this result.
     */
    public static String wrap(String key) {
        return "" + key + "";
    }

    /**
     * Reads the working directory once, when this method is called, and uses it as the wrap key's
     * value.
     */
    public static UnaryFunction<String, String> workingDirReplacer() {
        return createReplacer(wrapRegex, currentDirPath());
    }

    public static UnaryFunction<String, String> pathReplacer(String path) {
        return createReplacer(pathRegex, path);
    }

    public static UnaryFunction<String, String> textReplacer(String text) {
        return createReplacer(textRegex, text);
    }

    /**
     * Null text is turned into EMPTY before the replacer is built, so RegexValueReplacer never
     * gets a null value here.
     */
    public static UnaryFunction<String, String> nullSafeReplacer(String text) {
        return createReplacer(quotedRegex, text != null ? text : EMPTY);
    }

    /**
     * Matcher.quoteReplacement escapes backslashes and dollar signs, so they stay literal wherever
     * the value is used as a regex replacement string.
     */
    public static UnaryFunction<String, String> quotedReplacer(String text) {
        return createReplacer(nullSafeRegex, Matcher.quoteReplacement(text));
    }

    public static UnaryFunction<String, String> patternReplacer(String pattern) {
        return createReplacer(patternRegex, pattern);
    }

    /**
     * The chain starts with the map-driven RegexValueReplacer over destinationFiles, followed by
     * the working directory, path and text replacers.
     */
    public static UnaryFunction<String, String> replaceWithMap(String filePath, String fileName, Map<String, String> destinationFiles) {
        return RegexValueReplacer
                .make(destinationFiles)
                .then(workingDirReplacer())
                .then(pathReplacer(filePath))
                .then(textReplacer(fileName));
    }

    public static UnaryFunction<String, String> replaceChain(String filePath, String fileName) {
        return workingDirReplacer()
                .then(pathReplacer(filePath))
                .then(textReplacer(fileName));
    }

    /**
     * Extends the replaceChain steps: the destination goes through nullSafeReplacer, so null is
     * allowed, and originalFileName goes through the pattern key.
     */
    public static UnaryFunction<String, String> replaceChainFour(String filePath, String fileName, String destination, String originalFileName) {
        return workingDirReplacer()
                .then(pathReplacer(filePath))
                .then(textReplacer(fileName))
                .then(nullSafeReplacer(destination))
                .then(patternReplacer(originalFileName));
    }

    /**
     * fileContents fills the text key. username goes through quotedReplacer, so its backslashes
     * and dollar signs are escaped.
     */
    public static UnaryFunction<String, String> replaceText(String fileContents, String username) {
        return textReplacer(fileContents)
                .then(quotedReplacer(username));
    }

    public static UnaryFunction<String, String> replaceLines(String text) {
        return textReplacer(text)
                .then(newlineReplacer());
    }

    /**
     * The char array is copied into a new String and then escaped by quotedReplacer.
     */
    public static UnaryFunction<String, String> replaceChars(char[] message) {
        return quotedReplacer(new String(message))
                .then(newlineReplacer());
    }

    /**
     * The date is formatted with defaultDateFormat when this chain is built, not when it runs.
     */
    public static UnaryFunction<String, String> replaceDated(String text, Date date) {
        return textReplacer(text)
                .then(dateReplacer(date))
                .then(newlineReplacer());
    }

    /**
     * Replaces the date format key with the given pattern, then replaces the line separator key.
     */
    public static UnaryFunction<String, String> replaceLineSeparators(String pattern) {
        return new RegexValueReplacer(dateFormatRegex, pattern)
                .then(newlineReplacer());
    }

    public static UnaryFunction<String, String> newlineReplacer() {
        // The value is the system property named by lineSeparatorProperty, or "\n" when it is
        // unset, read once at build time.
        return new RegexValueReplacer(lineSepRegex, System.getProperty(lineSeparatorProperty, "\n"));
    }

    public static UnaryFunction<String, String> dateReplacer(Date date) {
        return formatDateReplacer(date, defaultDateFormat);
    }

    public static UnaryFunction<String, String> formatDateReplacer(Date date, String pattern) {
        // The date is formatted once, here. The SimpleDateFormat constructor throws
        // IllegalArgumentException for an invalid pattern.
        return new RegexValueReplacer(dateRegex, new SimpleDateFormat(pattern).format(date));
    }

    public static UnaryFunction<String, String> backslashToSlash() {
        return new RegexValueSubstituter(slashSubstituter, replacementEmpty);
    }

    public static UnaryFunction<String, String> slashSubstituter() {
        return new RegexValueSubstituter(backslashSubstituter, replacementEmpty);
    }


    /**
     * Uses the canonical path of the working directory and falls back to the absolute path when
     * canonical resolution throws IOException. Backslashes become forward slashes, so C:\data\mft
     * turns into C:/data/mft.
     */
    public static String currentDirPath() {
        String currentDirPath;
        try {
            File file = new File("");
            currentDirPath = file.getCanonicalPath();
        }
        catch (IOException e) {
            currentDirPath = new File("").getAbsolutePath();
        }
        return currentDirPath.replace('\\', '/');
    }

    private static UnaryFunction<String, String> createReplacer(String key, String wrapWith) {
        return new RegexValueReplacer(key, wrapWith);
    }


    /**
     * Private constructor: the class has only static members.
     */
    private ReplacerFactory() {
    }

    /**
     * For input shorter than two characters, the first character is XORed with 107; longer input
     * is returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 107;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 (45, 60, 93, 112, 107),
     * then interns the result.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            result[i] ^= (char) switch (i % 5) {
                case 0 -> 45;
                case 1 -> 60;
                case 2 -> 93;
                case 3 -> 112;
                default -> 107;
            };
        }

        return new String(result).intern();
    }
}
