/*
 * Reads and writes a properties file through a PropertiesFile with no crypter, and wraps what it
 * reads in a TaggedProperties labelled with a locale. The locale is taken from the underlying
 * file's name when the source is a readable FileSource; in every other case it is the empty
 * locale. Writing hands the value straight to the base file, which works because a
 * TaggedProperties is accepted where Properties are expected.
 */
package com.elrorio.util.io;

import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * Wrapper class for localized {@link Properties} files.
 *
 * @see TaggedProperties
 * @see PropertiesFile
 * @see Locale
 */
public class TaggedPropertiesFile implements DataFile<TaggedProperties> {

    // Fields --------------------------------------------------------------------------------------

    /** The underlying file */
    private PropertiesFile base;

    private static final String[] strings = {
        xorDecode(toCharArrayXored("")),
        xorDecode(toCharArrayXored(""))
        };

    //------------------------------------------------------------- Constructors --

    public TaggedPropertiesFile(final DataSource source) {
        // No crypter is passed, so the base file never encrypts or decrypts any value.
        this.base = new PropertiesFile(source);
    }

    //------------------------------------------------------------------- Access --

    public boolean writeAllowed() { return base.writeAllowed(); }

    public boolean readAllowed() { return base.readAllowed(); }

    // Manipulation --------------------------------------------------------------------------------

    public TaggedProperties read() throws IOException {
        // The file is loaded before the locale is derived, so an unreadable source fails here with
        // an IOException rather than falling back to the empty locale.
        final Properties initial = base.read();
        final Locale locale = this.getLocale();
        // The language code and the display name of the derived locale label the loaded
        // properties; a name tagged en_US gives "en" as the language.
        return new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), initial);
    }

    public void write(final TaggedProperties value) throws IOException {
        base.write(value);
    }

    public String toString() {
        return strings[0] + base + strings[1] + super.toString();
    }

    // Utility Methods -----------------------------------------------------------------------------

    private Locale getLocale() {

        // A source that cannot be read, or one that is not a FileSource, has no file name to
        // parse, so the empty locale is returned.
        if (!readAllowed()) return new Locale("");

        final DataSource source = base.getSource();

        if (!(source instanceof FileSource))  return new Locale("");

        final String filename = ((FileSource) source).getFile().getName();
        final int start = filename.indexOf("");
        if (start == -1) return new Locale("");
        // The tag stops before the last dot so the extension is dropped; when there is no dot, the
        // rest of the name is the tag.
        final int end = filename.lastIndexOf('.');
        final String tag =
                end != -1 ? filename.substring(start + 1, end) : filename.substring(start + 1);
        final String[] tags = StringTools.split(tag, "", false);
        // Up to three parts become language, country and variant in that order; missing parts are
        // empty strings and any parts past the third are ignored.
        final String language = tags.length > 0 ? tags[0] : "";
        final String country = tags.length > 1 ? tags[1] : "";
        final String variant = tags.length > 2 ? tags[2] : "";

        return new Locale(language, country, variant);
    }

    private static char[] toCharArrayXored(final String s) {
        final char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 80;
        }
        return c;
    }

    /** Decodes a string of the string table with a repeating five-value XOR key. */
    private static String xorDecode(final char[] c) {
        for (int i = 0, len = c.length; i < len; ++i) {
            int key;
            switch (i % 5) {
                case 0: key = 124; break;
                case 1: key = 14; break;
                case 2: key = 33; break;
                case 3: key = 10; break;
                default: key = 80; break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return new String(c).intern();
    }
}
