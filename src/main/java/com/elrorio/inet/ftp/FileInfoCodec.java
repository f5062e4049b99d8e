/*
 * Converts FileAttributes to and from one text line: a run of key=value facts, one space, then the
 * path. formatEntry writes each non-null attribute under its key in a fixed order, then the
 * free-form attribute map. parseEntry splits at the first space, breaks the facts apart and sends
 * each one, by a case-insensitive key match, to the matching setter; keys that match nothing are
 * kept as extra attributes. Dates, the type keyword and the option flags each go through a private
 * format and parse pair, and all keys, patterns and messages are built once in the static
 * initializer.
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
 * Has no instance fields and builds a new StringBuffer and SimpleDateFormat inside each call, so
 * calls on one instance share only the static constants.
 */
public final class FileInfoCodec {

    /**
     * Fact keys and the two date patterns, each set once in the static block. formatEntry and
     * parseEntry use the same field for each attribute, and the pairing is not what the names
     * suggest: accessedKey carries the created date, typeKey the permissions keyword,
     * permissionsKey the ListingOptions and targetKey the checksum. The pairing must change on
     * both sides together.
     */
    private static final String accessedKey;
    private static final String millisFormat;
    private static final String modifiedKey;
    private static final String linkKey;
    private static final String targetKey;
    private static final String ownerKey;
    private static final String permissionsKey;
    private static final String groupKey;
    private static final String typeKey;
    private static final String sizeKey;

    /**
     * One letter per ListingOptions flag, paired in declaration order: FLAG_APPEND with readable,
     * FLAG_CREATE with writable, through FLAG_WRITE with temporary. Letters must stay lowercase
     * because parseEntry lowercases the flag text before matching.
     */
    private static final char FLAG_APPEND = 'a';
    private static final char FLAG_CREATE = 'c';
    private static final char FLAG_DELETE = 'd';
    private static final char FLAG_ENTER = 'e';
    private static final char FLAG_FOLDER = 'f';
    private static final char FLAG_LIST = 'l';
    private static final char FLAG_MKDIR = 'm';
    private static final char FLAG_PURGE = 'p';
    private static final char FLAG_READ = 'r';
    private static final char FLAG_WRITE = 'w';

    /**
     * Splits the fact run from the path, and parseEntry uses only its first occurrence, so the
     * path itself may contain spaces while no fact value may.
     */
    private static final char SEPARATOR = ' ';
    /**
     * Appended after every field and passed to StringTools.split as the fact delimiter, so entries
     * round-trip only while the two uses agree.
     */
    private static final String EMPTY = "";
    private static final char EQUALS_SIGN = '=';
    private static final String secondsFormat;
    /**
     * Index 0 is the message for a malformed fact, keyword or date; index 1 is for an entry with
     * no space.
     */
    private static final String[] messages;

    public FileInfoCodec() {
    }

    /**
     * Requires non-null attributes. Non-null fields are written in the order size, modified,
     * created, permissions keyword, owner, options, group, link target and checksum, then the
     * extra map, then one space and the path. With only the size 42 and the path "a b" set, the
     * result is the size key, '=', 42, the field separator, a space and "a b".
     */
    public String formatEntry(FileAttributes attributes) {
        Assert.notNull(attributes);
        StringBuffer buf = new StringBuffer();
        if (attributes.getSize() != null) {
            appendField(sizeKey, attributes.getSize().toString(), buf);
        }
        if (attributes.getModified() != null) {
            appendField(modifiedKey, formatDate(attributes.getModified()), buf);
        }
        if (attributes.getCreated() != null) {
            appendField(accessedKey, formatDate(attributes.getCreated()), buf);
        }
        if (attributes.getPermissions() != null) {
            // A keyword with a non-empty name is written as name=value, one with an empty name as
            // its bare value. parseType reads a bare value back only when it equals one of the
            // four predefined keywords.
            Keyword permissions = attributes.getPermissions();
            appendField(typeKey,
                        ((permissions.getName().length() > 0) ?
                         permissions.getName() + EQUALS_SIGN : "") +
                        permissions.getValue(),
                        buf);
        }
        if (attributes.getOwner() != null) {
            appendField(ownerKey, attributes.getOwner(), buf);
        }
        if (attributes.getOptions() != null) {
            ListingOptions options = attributes.getOptions();
            appendField(permissionsKey, formatPermissions(options), buf);
        }
        if (attributes.getGroup() != null) {
            appendField(groupKey, attributes.getGroup(), buf);
        }
        if (attributes.getLinkTarget() != null) {
            appendField(linkKey, attributes.getLinkTarget(), buf);
        }
        if (attributes.getChecksum() != null) {
            appendField(targetKey, attributes.getChecksum(), buf);
        }
        appendFields(attributes.getAttributes(), buf);
        buf.append(SEPARATOR);
        buf.append(attributes.getPath());
        return buf.toString();
    }

    /**
     * Writes the name, '=', the value and then EMPTY, with no escaping. A value containing a space
     * would end the fact run early when parsed.
     */
    private void appendField(String name, String value, StringBuffer buf) {
        buf.append(name).append(EQUALS_SIGN).append(value).append(EMPTY);
    }

    /**
     * Writes each map entry whose value is non-null, in the map's iteration order. Keys and values
     * are cast to String, so any other type throws ClassCastException.
     */
    private void appendFields(Map attributes, StringBuffer buf) {
        for (Iterator eachName = attributes.keySet().iterator();
             eachName.hasNext();
             ) {
            String name = (String)eachName.next();
            String value = (String)attributes.get(name);
            if (value != null) {
                appendField(name, value, buf);
            }
        }
    }

    /**
     * Reverses formatEntry. For a raw line "k=v a b" where k matches no known key, the facts are
     * "k=v" and the path is "a b". The fact splits at index 1 into key k and value v, and
     * putAttribute stores it.
     */
    public FileAttributes parseEntry(String raw) {

        Assert.isValidString(raw);
        int index = raw.indexOf(SEPARATOR);
        // A line without a space fails here with messages[1].
        Assert.greaterOrEqual(index, 0L, messages[1]);
        String rawFacts = raw.substring(0, index);
        String path = raw.substring(index + 1);
        FileAttributes attributes = new FileAttributes(path);
        String[] facts = StringTools.split(rawFacts, EMPTY, false);
        for (int i = 0; i < facts.length; i++) {
            String fact = facts[i];
            index = fact.indexOf(EQUALS_SIGN);
            // The index must be above 0, so a fact with no '=' or with an empty key fails with
            // messages[0]. Only the first '=' splits, so a value may itself contain '='.
            Assert.greater(index, 0L, messages[0]);
            String key = fact.substring(0, index);
            String value = fact.substring(index + 1);
            // Keys match ignoring case and the first matching branch wins; a repeated key calls
            // the same setter again. new Long throws NumberFormatException for a non-numeric size.
            if (sizeKey.equalsIgnoreCase(key)) {
                attributes.setSize(new Long(value));
            } else if (modifiedKey.equalsIgnoreCase(key)) {
                attributes.setModified(parseDate(value));
            } else if (accessedKey.equalsIgnoreCase(key)) {
                attributes.setCreated(parseDate(value));
            } else if (typeKey.equalsIgnoreCase(key)) {
                attributes.setPermissions(parseType(value));
            } else if (ownerKey.equalsIgnoreCase(key)) {
                attributes.setOwner(value);
            } else if (permissionsKey.equalsIgnoreCase(key)) {
                // Lowercased so that upper-case flag letters are accepted as well.
                attributes.setOptions(parsePermissions(value.toLowerCase()));
            } else if (groupKey.equalsIgnoreCase(key)) {
                attributes.setGroup(value);
            } else if (linkKey.equalsIgnoreCase(key)) {
                attributes.setLinkTarget(value);
            } else if (targetKey.equalsIgnoreCase(key)) {
                attributes.setChecksum(value);
            } else {
                attributes.putAttribute(key, value);
            }
        }
        return attributes;
    }

    /**
     * Whole-second times use the seconds pattern and others the millis pattern: 5000 ms gives
     * secondsFormat, 5250 ms gives millisFormat. No time zone is set, so the JVM default applies.
     */
    private String formatDate(Date date) {
        SimpleDateFormat formatter =
            (date.getTime() % 1000 == 0) /*time without fraction of second*/ ?
            new SimpleDateFormat(secondsFormat) :
            new SimpleDateFormat(millisFormat);
        return formatter.format(date);
    }

    /**
     * Tries the millis pattern first, then the seconds pattern. If both fail, it throws
     * IllegalArgumentException with messages[0], and the ParseException is dropped.
     */
    private Date parseDate(String raw) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(millisFormat);
            return formatter.parse(raw);
        } catch (ParseException e) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(secondsFormat);
                return formatter.parse(raw);
            } catch (ParseException e1) {
                throw new IllegalArgumentException(messages[0]);
            }
        }
    }

    /**
     * A value equal, ignoring case, to one of the four predefined keyword values returns that
     * constant itself, not a new Keyword. Anything else must be name=value with a non-empty name,
     * split at the first '=', or it fails with messages[0].
     */
    private Keyword parseType(String value) {
        if (Keyword.FILE.getValue().equalsIgnoreCase(value)) {
            return Keyword.FILE;
        } else if (Keyword.CURRENT_DIR.getValue().equalsIgnoreCase(value)) {
            return Keyword.CURRENT_DIR;
        } else if (Keyword.PARENT_DIR.getValue().equalsIgnoreCase(value)) {
            return Keyword.PARENT_DIR;
        } else if (Keyword.DIRECTORY.getValue().equalsIgnoreCase(value)) {
            return Keyword.DIRECTORY;
        } else {
            int index = value.indexOf(EQUALS_SIGN);
            Assert.greater(index, 0L, messages[0]);
            String key = value.substring(0, index);
            String val = value.substring(index + 1);
            return new Keyword(key, val);
        }
    }

    /**
     * Appends one letter per true flag in a fixed order. If only readable and hidden are set, the
     * result is "ae"; if no flag is set, the result is empty.
     */
    private String formatPermissions(ListingOptions options) {
        StringBuffer options64 = new StringBuffer();
        if (options.isReadable()) {
            options64.append(FLAG_APPEND);
        }
        if (options.isWritable()) {
            options64.append(FLAG_CREATE);
        }
        if (options.isExecutable()) {
            options64.append(FLAG_DELETE);
        }
        if (options.isHidden()) {
            options64.append(FLAG_ENTER);
        }
        if (options.isSystem()) {
            options64.append(FLAG_FOLDER);
        }
        if (options.isArchive()) {
            options64.append(FLAG_LIST);
        }
        if (options.isCompressed()) {
            options64.append(FLAG_MKDIR);
        }
        if (options.isEncrypted()) {
            options64.append(FLAG_PURGE);
        }
        if (options.isDeleted()) {
            options64.append(FLAG_READ);
        }
        if (options.isTemporary()) {
            options64.append(FLAG_WRITE);
        }
        return options64.toString();
    }

    /**
     * Starts from a new ListingOptions and sets each flag whose letter appears. Order and repeats
     * do not matter, other characters are ignored, and flags whose letter is absent keep the
     * constructor's value.
     */
    private ListingOptions parsePermissions(String raw) {
        ListingOptions options = new ListingOptions();
        for (int i = 0, I = raw.length(); i < I; i++) {
            char c = raw.charAt(i);
            if (FLAG_APPEND == c) {
                options.setReadable(true);
            } else if (FLAG_CREATE == c) {
                options.setWritable(true);
            } else if (FLAG_DELETE == c) {
                options.setExecutable(true);
            } else if (FLAG_ENTER == c) {
                options.setHidden(true);
            } else if (FLAG_FOLDER == c) {
                options.setSystem(true);
            } else if (FLAG_LIST == c) {
                options.setArchive(true);
            } else if (FLAG_MKDIR == c) {
                options.setCompressed(true);
            } else if (FLAG_PURGE == c) {
                options.setEncrypted(true);
            } else if (FLAG_READ == c) {
                options.setDeleted(true);
            } else if (FLAG_WRITE == c) {
                options.setTemporary(true);
            }
        }
        return options;
    }

    static {
        // Every static final field here must be assigned exactly once in this block; messages is
        // set only after both of its slots are filled.
        String[] strings = new String[2];
        millisFormat = unmaskString(toMaskedChars(""));
        targetKey = unmaskString(toMaskedChars(""));
        ownerKey = unmaskString(toMaskedChars(""));
        typeKey = unmaskString(toMaskedChars(""));
        modifiedKey = unmaskString(toMaskedChars(""));
        linkKey = unmaskString(toMaskedChars(""));
        secondsFormat = unmaskString(toMaskedChars(""));
        accessedKey = unmaskString(toMaskedChars(""));
        permissionsKey = unmaskString(toMaskedChars(""));
        sizeKey = unmaskString(toMaskedChars(""));
        groupKey = unmaskString(toMaskedChars(""));
        strings[0] = unmaskString(toMaskedChars(""));
        strings[1] = unmaskString(toMaskedChars(""));
        messages = strings;
    }

    /**
     * Input of two or more characters comes back unchanged. A one-character input has its
     * character XORed with 124, the value unmaskString uses at positions 4, 9 and so on.
     */
    private static char[] toMaskedChars(String raw) {
        char[] result = raw.toCharArray();
        if (result.length < 2) {
            result[0] = (char)(result[0] ^ 124);
        }
        return result;
    }

    // Decodes a string stored XOR-masked with a five-value key
    private static String unmaskString(char[] masked) {
        String raw = new String(masked).intern();
        char[] chars = raw.toCharArray();
        // The key value is chosen by i % 5, so characters 0, 5 and 10 share 114, characters 1, 6
        // and 11 share 1, and so on. XOR with the same value twice restores a character, and the
        // result is interned.
        for (int i = 0, I = chars.length; i < I; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 114;
                    break;

                case 1:
                    mask = 1;
                    break;

                case 2:
                    mask = 119;
                    break;

                case 3:
                    mask = 127;
                    break;

                default:
                    mask = 124;
            }
            int val = chars[i] ^ mask;
            chars[i] = (char)val;
        }
        return new String(chars).intern();
    }
}
