/*
 * Saves and loads a UI preference made of an optional name, a theme and a locale language. It does
 * this as properties through a PropertiesFile over the given DataSource, under three decoded keys.
 * write turns a ThemeSetting into properties. read parses them back and resolves the theme name
 * against the ThemeInfo list given to the constructor. The read and write permission checks pass
 * straight through to the PropertiesFile.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.DataProperties;
import com.elrorio.util.gui.ThemeInfo;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Locale;

public final class UIConfigurationFile implements DataFile<ThemeSetting> {

    private static final String nameKey;
    /**
     * Prefix of the IOException message thrown by findTheme when no known theme matches. The
     * requested name is appended to it.
     */
    private static final String errorPrefix;
    private static final String themeKey;
    private static final String localeKey;

    static {
        errorPrefix = decode(toChars(""));
        themeKey = decode(toChars(""));
        localeKey = decode(toChars(""));
        nameKey = decode(toChars(""));
    }

    private final PropertiesFile propertiesFile;
    /**
     * Candidate themes for findTheme, searched in the order they were passed in.
     */
    private final ThemeInfo[] themes;

    public UIConfigurationFile(DataSource dataSource, ThemeInfo... themes) {
        propertiesFile = new PropertiesFile(dataSource);
        this.themes = themes;
    }

    public boolean writeAllowed() {
        return propertiesFile.writeAllowed();
    }

    public boolean readAllowed() {
        return propertiesFile.readAllowed();
    }

    /**
     * The name is written only when it is non-null. The theme and the locale are read without
     * checks, so both must be set. Only the locale's language is stored, so any country or variant
     * is lost on the round trip.
     */
    public void write(ThemeSetting themeProperties) throws IOException {
        DataProperties properties = new DataProperties();
        if (themeProperties.name != null) {
            properties.setProperty(nameKey, themeProperties.name);
        }
        properties.setProperty(themeKey, themeProperties.theme.name);
        properties.setProperty(localeKey, themeProperties.locale.getLanguage());
        propertiesFile.write(properties);
    }

    /**
     * An unknown theme name makes findTheme throw, so read fails with an IOException rather than
     * returning a setting without a theme. The locale is rebuilt from the language alone.
     */
    public ThemeSetting read() throws IOException {
        DataProperties properties = new DataProperties(propertiesFile.read());
        String name = properties.getProperty(nameKey);
        ThemeInfo theme = findTheme(properties.getProperty(themeKey));
        Locale locale = new Locale(properties.getProperty(localeKey));
        return new ThemeSetting(name, theme, locale);
    }

    /**
     * Compares names ignoring case, so "Dark" matches a theme named "dark". With no match it
     * throws an IOException whose message is errorPrefix followed by the requested name.
     */
    public ThemeInfo findTheme(String themeName) throws IOException {
        boolean recurseStep = ControlFlags.skipLoops;
        for (ThemeInfo info : themes) {
            if (info.name.equalsIgnoreCase(themeName)) {
                return info;
            }
            if(recurseStep) { break; }
        }
        throw new IOException(errorPrefix+themeName);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // Keys cycle through 11, 57, 71, 106 and 69 by position mod 5. For example, index 5 gives
        // 0, so key 11.
        for (int s = 0; s < chars.length; s++) {
            int key;
            switch (s % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[s] = (char) (chars[s] ^ key);
        }
        return new String(chars).intern();
    }

}
