/*
 * Converts MLSEntry objects to and from a single text line made of name=value facts, one space,
 * then the pathname. storeEntry writes the standard fields in a fixed order, then any additional
 * facts, each through appendField. restoreEntry splits off the pathname at the first space, splits
 * the fact part, and matches each fact name case-insensitively against the same keys, using
 * parseDate, parseType and parsePermissions for the structured values. The keys, date patterns and
 * messages are static strings built once in the static initializer through stringToChars and
 * charsToString.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Assembles and restores representation of {@link com.elrorio.inet.ftp.MLSEntry} into/from plain string.
 */
public final class MLSEntryAssembler {

    /**
     * Fact names shared by both directions: storeEntry writes each beside its field, and
     * restoreEntry compares incoming names with them ignoring case, so a change here changes both
     * output and what is recognised.
     */
    private static final String sizeKey;
    private static final String modifyKey;
    private static final String createKey;
    private static final String typeKey;
    private static final String uniqueIdKey;
    private static final String permissionsKey;
    private static final String languageKey;
    private static final String mediaTypeKey;
    private static final String charsetKey;

    /**
     * Permission flags in the order formatPermissions emits them; restoreEntry lower-cases the
     * value before parsePermissions, so these lower-case letters also accept their upper-case
     * forms.
     */
    private static final char APPEND_FLAG = 'a';
    private static final char CREATE_FLAG = 'c';
    private static final char DELETE_FLAG = 'd';
    private static final char ENTER_FLAG = 'e';
    private static final char RENAME_FLAG = 'f';
    private static final char LIST_FLAG = 'l';
    private static final char MKDIR_FLAG = 'm';
    private static final char PURGE_FLAG = 'p';
    private static final char READ_FLAG = 'r';
    private static final char WRITE_FLAG = 'w';

    /**
     * SPACE separates the fact block from the pathname; EQUALS separates a fact name from its
     * value, and also an OS name from a type name inside a type value.
     */
    private static final char SPACE = ' ';
    private static final char EQUALS = '=';

    private static final String EMPTY = "";

    /**
     * SimpleDateFormat patterns: formatDate writes with the seconds pattern only when the time has
     * no millisecond part, while parseDate tries the millis pattern first and falls back to the
     * seconds one.
     */
    private static final String secondsDateFormat;
    private static final String millisDateFormat;

    /**
     * messages[0] is reported for a malformed fact, date or type, and messages[1] when
     * restoreEntry finds no space before the pathname.
     */
    private static final String[] messages;

    static {
        // Each constant is built by passing the char data through stringToChars and then
        // charsToString, which XORs it in place and interns the result.
        secondsDateFormat = charsToString(stringToChars(""));

        millisDateFormat = charsToString(stringToChars(""));

        sizeKey = charsToString(stringToChars(""));
        modifyKey = charsToString(stringToChars(""));
        createKey = charsToString(stringToChars(""));
        typeKey = charsToString(stringToChars(""));
        uniqueIdKey = charsToString(stringToChars(""));
        permissionsKey = charsToString(stringToChars(""));
        languageKey = charsToString(stringToChars(""));
        mediaTypeKey = charsToString(stringToChars(""));
        charsetKey = charsToString(stringToChars(""));

        messages = new String[] {
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),};
    }

    /**
     * Builds the line by appending each present fact and then " " plus the pathname; with only a
     * size of 42 and pathname "a.txt", the output is sizeKey, "=", "42", the EMPTY separator, " ",
     * "a.txt".
     */
    public String storeEntry(MLSEntry entry) {
        Assert.notNull(entry);

        StringBuffer buff = new StringBuffer();

        // Null fields are left out entirely, so restoreEntry leaves those fields unset rather than
        // getting an empty value.
        if (entry.getSize() != null)
            appendField(sizeKey, entry.getSize().toString(), buff);

        // Both dates go through formatDate, which picks its pattern from the millisecond part of
        // each date separately.
        if (entry.getLastModificationDate() != null)
            appendField(modifyKey, formatDate(entry.getLastModificationDate()), buff);
        if (entry.getCreationDate() != null)
            appendField(createKey, formatDate(entry.getCreationDate()), buff);

        if (entry.getType() != null) {
            MLSEntry.Type type = entry.getType();
            // A type with a non-empty OS name is written as "os=name", for example "unix=slink";
            // parseType relies on that '=' to rebuild non-predefined types.
            String osString = type.getOsName().length() > 0 ? type.getOsName() + EQUALS : EMPTY;
            appendField(typeKey, osString + type.getName(), buff);
        }

        if (entry.getUniqueId() != null)
            appendField(uniqueIdKey, entry.getUniqueId(), buff);
        if (entry.getPermissions() != null) {
            MLSEntry.Permissions permissions = entry.getPermissions();
            appendField(permissionsKey, formatPermissions(permissions), buff);
        }

        if (entry.getLanguage() != null)
            appendField(languageKey, entry.getLanguage(), buff);

        if (entry.getMediaType() != null)
            appendField(mediaTypeKey, entry.getMediaType(), buff);

        if (entry.getCharset() != null)
            appendField(charsetKey, entry.getCharset(), buff);

        // Additional facts come after the standard ones; the map is iterated directly, so
        // getAdditionalFacts must not return null.
        appendAdditionalFacts(entry.getAdditionalFacts(), buff);

        // restoreEntry splits at the first space, so spaces are allowed in the pathname but not
        // inside any fact name or value.
        buff.append(SPACE);
        buff.append(entry.getPathname());

        return buff.toString();
    }

    /**
     * Appends name, '=', value and then the EMPTY constant, which is the same separator
     * restoreEntry passes to StringTools.split, so the two must stay in step.
     */
    private void appendField(String fieldName, String value, StringBuffer buff) {
        buff.append(fieldName).append(EQUALS).append(value).append(EMPTY);
    }

    /**
     * Keys and values are cast to String, so non-String entries fail with ClassCastException;
     * facts whose value is null are skipped and therefore do not survive a round trip.
     */
    private void appendAdditionalFacts(Map additionalFacts, StringBuffer buff) {
        for (Iterator iter = additionalFacts.keySet().iterator(); iter.hasNext();) {
            String name = (String)iter.next();
            String value = (String)additionalFacts.get(name);

            if (value != null) {
                appendField(name, value, buff);
            }
        }
    }

    public MLSEntry restoreEntry(String string) {
        Assert.isValidString(string);

        // Only the first space counts: for "x=1 /my dir" the facts are "x=1" and the pathname is
        // "/my dir".
        int spaceIndex = string.indexOf(SPACE);

        // indexOf returns -1 when there is no space, which fails this check with messages[1].
        Assert.greaterOrEqual(spaceIndex, 0L, messages[1]);

        String facts = string.substring(0, spaceIndex);
        String pathname = string.substring(spaceIndex + 1);

        MLSEntry entry = new MLSEntry(pathname);
        // Splits the fact block on the EMPTY constant that appendField writes after every fact.
        String[] array = StringTools.split(facts, EMPTY, false);

        for (int i = 0; i < array.length; i++) {
            String field = array[i];

            int equalsIndex = field.indexOf(EQUALS);

            // Requires '=' after at least one character, so a fact with no '=' or with an empty
            // name fails with messages[0].
            Assert.greater(equalsIndex, 0L, messages[0]);

            String fieldName = field.substring(0, equalsIndex);
            // Only the first '=' splits, so "type=unix=slink" yields name "type" and value
            // "unix=slink", which parseType then splits again.
            String fieldValue = field.substring(equalsIndex + 1);

            // Fact names are matched ignoring case; any name not matching a known key falls
            // through to the additional facts.
            if (sizeKey.equalsIgnoreCase(fieldName)) {
                // A non-numeric size throws NumberFormatException out of restoreEntry.
                long size = new Long(fieldValue).longValue();
                entry.setSize(new Long(size));
            } else if (modifyKey.equalsIgnoreCase(fieldName)) {
                entry.setLastModificationDate(parseDate(fieldValue));
            } else if (createKey.equalsIgnoreCase(fieldName)) {
                entry.setCreationDate(parseDate(fieldValue));
            } else if (typeKey.equalsIgnoreCase(fieldName)) {
                entry.setType(parseType(fieldValue));
            } else if (uniqueIdKey.equalsIgnoreCase(fieldName)) {
                entry.setUniqueId(fieldValue);
            } else if (permissionsKey.equalsIgnoreCase(fieldName)) {
                entry.setPermissions(parsePermissions(fieldValue.toLowerCase()));
            } else if (languageKey.equalsIgnoreCase(fieldName)) {
                entry.setLanguage(fieldValue);
            } else if (mediaTypeKey.equalsIgnoreCase(fieldName)) {
                entry.setMediaType(fieldValue);
            } else if (charsetKey.equalsIgnoreCase(fieldName)) {
                entry.setCharset(fieldValue);
            } else {
                entry.setAdditionalFact(fieldName, fieldValue);
            }
        }

        return entry;
    }

    /**
     * A new SimpleDateFormat is made per call in the default time zone; 1500 ms gives 1500 % 1000
     * = 500, so the millis pattern is used, while 2000 ms gives 0 and the seconds pattern.
     */
    private String formatDate(Date date) {
        return new SimpleDateFormat( (date.getTime() % 1000) == 0 ? secondsDateFormat : millisDateFormat).format(date);
    }

    /**
     * Tries the millis pattern, then the seconds pattern; if both throw ParseException the method
     * throws IllegalArgumentException with messages[0].
     */
    private Date parseDate(String string) {
        try {
            return new SimpleDateFormat(millisDateFormat).parse(string);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(secondsDateFormat).parse(string);
            } catch (ParseException e2) {}
        }

        throw new IllegalArgumentException(messages[0]);
    }

    /**
     * The four predefined types are matched by name ignoring case and returned as their shared
     * constants; anything else must be "os=name" with a non-empty OS name, which becomes a new
     * Type.
     */
    private MLSEntry.Type parseType(String string) {
        if (MLSEntry.Type.FILE.getName().equalsIgnoreCase(string))
            return MLSEntry.Type.FILE;
        if (MLSEntry.Type.CURRENT_DIRECTORY.getName().equalsIgnoreCase(string))
            return MLSEntry.Type.CURRENT_DIRECTORY;
        if (MLSEntry.Type.PARENT_DIRECTORY.getName().equalsIgnoreCase(string))
            return MLSEntry.Type.PARENT_DIRECTORY;
        if (MLSEntry.Type.DIRECTORY.getName().equalsIgnoreCase(string))
            return MLSEntry.Type.DIRECTORY;

        int eqIndex = string.indexOf(EQUALS);
        Assert.greater(eqIndex, 0L, messages[0]);

        String osName = string.substring(0, eqIndex);
        String name = string.substring(eqIndex + 1);

        return new MLSEntry.Type(osName, name);
    }

    /**
     * Emits one flag per allowed permission in a fixed order, so appending and reading allowed
     * gives "ar" and no permissions gives an empty string.
     */
    private String formatPermissions(MLSEntry.Permissions permissions) {
        StringBuffer sb = new StringBuffer();

        if (permissions.isFileAppendingAllowed())
            sb.append(APPEND_FLAG);
        if (permissions.isFileCreationAllowed())
            sb.append(CREATE_FLAG);
        if (permissions.isDeletionAllowed())
            sb.append(DELETE_FLAG);
        if (permissions.isDirectoryEnteringAllowed())
            sb.append(ENTER_FLAG);
        if (permissions.isRenamingAllowed())
            sb.append(RENAME_FLAG);
        if (permissions.isListingAllowed())
            sb.append(LIST_FLAG);
        if (permissions.isDirectoryCreationAllowed())
            sb.append(MKDIR_FLAG);
        if (permissions.isDirectoryPurgingAllowed())
            sb.append(PURGE_FLAG);
        if (permissions.isFileReadingAllowed())
            sb.append(READ_FLAG);
        if (permissions.isFileWritingAllowed())
            sb.append(WRITE_FLAG);

        return sb.toString();
    }

    /**
     * Unknown characters are ignored and repeats set the same flag again; an empty spec leaves the
     * Permissions as its constructor made it.
     */
    private MLSEntry.Permissions parsePermissions(String permsSpec) {
        MLSEntry.Permissions perms = new MLSEntry.Permissions();

        for (int i = 0, length = permsSpec.length(); i < length; i++) {
            char flag = permsSpec.charAt(i);

            if (APPEND_FLAG == flag) {
                perms.setFileAppendingAllowed(true);
            } else if (CREATE_FLAG == flag) {
                perms.setFileCreationAllowed(true);
            } else if (DELETE_FLAG == flag) {
                perms.setDeletionAllowed(true);
            } else if (ENTER_FLAG == flag) {
                perms.setDirectoryEnteringAllowed(true);
            } else if (RENAME_FLAG == flag) {
                perms.setRenamingAllowed(true);
            } else if (LIST_FLAG == flag) {
                perms.setListingAllowed(true);
            } else if (MKDIR_FLAG == flag) {
                perms.setDirectoryCreationAllowed(true);
            } else if (PURGE_FLAG == flag) {
                perms.setDirectoryPurgingAllowed(true);
            } else if (READ_FLAG == flag) {
                perms.setFileReadingAllowed(true);
            } else if (WRITE_FLAG == flag) {
                perms.setFileWritingAllowed(true);
            }
        }

        return perms;
    }

    /**
     * When the array is shorter than two chars its first char is XORed with 127; longer arrays are
     * returned unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 127);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so index 7 uses key 0x4c;
     * the result is interned so equal constants share one instance.
     */
    private static String charsToString(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (((chars[i]) ^ 9));
                    break;
                case 1:
                    chars[i] = (char) (((chars[i]) ^ 0x57));
                    break;
                case 2:
                    chars[i] = (char) (((chars[i]) ^ 0x4c));
                    break;
                case 3:
                    chars[i] = (char) (((chars[i]) ^ 0x1a));
                    break;
                default:
                    chars[i] = (char) (((chars[i]) ^ 0x7f));
            }
        }
        return (new String(chars)).intern();
    }
}
