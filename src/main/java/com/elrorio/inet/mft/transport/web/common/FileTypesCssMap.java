/*
 * Picks a CSS class for a file name or a MIME type. The constructor loads three properties
 * resources in a fixed order; each key is a CSS class and its value a MIME type. Each pair becomes
 * an Entry in one ordered list. A name lookup first guesses the MIME type with
 * MimetypesFileTypeMap. Every lookup then returns the CSS class of the first matching entry that
 * is not marked general, and the caller's default otherwise. A resource that is missing or
 * unreadable is logged and skipped.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class FileTypesCssMap {

    public static final String DEFAULT_CSS_CLASS = decryptString(toScrambledChars(""));

    private MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();
    private Collection<Entry> entries = new ArrayList<Entry>();
    /**
     * Instance initializers run after static initialization, so strings is already filled when the
     * logger name is read.
     */
    private Logger logger = Logger.getLogger(strings[4]);

    /**
     * By use: index 0 is a log prefix, indexes 1 to 3 are resource names, and index 4 is the
     * logger name.
     */
    private static final String[] strings = {
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars(""))
    };

    public FileTypesCssMap() {
        // The load order sets precedence, because the first matching entry wins; within a single
        // resource, Properties gives no fixed order.
        loadResource(strings[2]);
        loadResource(strings[3]);
        loadResource(strings[1]);
    }

    /**
     * New entries go to the end of the list, so they win only where no earlier entry matches.
     */
    public synchronized void addEntry(String cssClass, MimeType fileType) {
        entries.add(new Entry(fileType, cssClass));
    }

    private void addEntries(Properties properties) {
        // Properties keys are unique, so one resource maps each CSS class to at most one MIME
        // type; unparsable types are logged as warnings and skipped.
        for (Enumeration names = properties.propertyNames(); names.hasMoreElements();) {
            String cssClass = (String) names.nextElement();
            String mimeType = properties.getProperty(cssClass);
            try {
                addEntry(cssClass, new MimeType(mimeType));
            } catch (MimeTypeParseException e) {
                logger.warning(e.getMessage());
            }
        }
    }

    public String getCssClassForName(String name, String defaultCssClass) {
        try {
            // MimetypesFileTypeMap returns a default type for unknown names, so this method falls
            // back only when parsing fails or no entry matches.
            String mimeType = fileTypeMap.getContentType(name);
            return getCssClassFor(new MimeType(mimeType), defaultCssClass);
        } catch (MimeTypeParseException e) {
            return defaultCssClass;
        }
    }

    public String getCssClassForMime(String mimeType, String defaultCssClass) {
         try {
            return getCssClassFor(new MimeType(mimeType), defaultCssClass);
        } catch (MimeTypeParseException e) {
            return defaultCssClass;
        }
    }

    public String getCssClassFor(MimeType mimeType, String defaultCssClass) {
        String result = defaultCssClass;
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            Entry entry = (Entry) iterator.next();
            // MimeType.match compares the primary type and subtype, ignoring parameters; entries
            // marked general are never returned.
            if (entry.fileType.match(mimeType) && !entry.generalType) {
                result = entry.cssClass;
                break;
            }
        }
        return result;
    }

    private void loadResource(String resource) {
        InputStream stream = null;
        try {
            // The class-relative lookup comes first, and the context class loader is tried only if
            // that finds nothing.
            stream = getClass().getResourceAsStream(resource);
            if (stream == null) {
                stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
            }
            // Throwing here sends a missing resource to the same logging path as read errors.
            if (stream == null)
                throw new IllegalArgumentException(resource);
            Properties properties = new Properties();
            properties.load(stream);
            addEntries(properties);
        } catch (Exception e) {
            logger.config(strings[0] + e.getMessage());
        } finally {
            IOTools.close(stream);
        }
    }

    public static class Entry {
        private static String GENERAL_SUBTYPE = "";
        public final MimeType fileType;
        public final String cssClass;
        public final boolean generalType;
        private Entry(MimeType fileType, String cssClass) {
            this.fileType = fileType;
            this.cssClass = cssClass;
            // An entry counts as general when its subtype equals GENERAL_SUBTYPE.
            this.generalType = GENERAL_SUBTYPE.equals(fileType.getSubType());
        }
    }

    /**
     * Arrays shorter than two chars get their first char XORed with 0x3b, the key that
     * decryptString uses at i%5 equal to 4.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    /**
     * XORs each char in place with the key for i%5, for example i=3 with 0x13, and interns the
     * result.
     */
    private static String decryptString(char[] chars) {
        char[] ca = chars;
        int chars_length = ca.length;
        for (int i =0; chars_length>i; i++) {
            ca[i] ^= i%5 == 0 ? 0x5f : i%5 == 1 ? 0x7e : i%5 == 2 ? 0x68 : i%5 == 3 ? 0x13 : 0x3b;
        }
        return new String(chars).intern();
    }
}
