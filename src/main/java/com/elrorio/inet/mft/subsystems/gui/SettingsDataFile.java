/*
 * Stores a SelectableItem as a properties file. write turns its label and two flags into three
 * properties and hands them to a ComponentFile that uses a PropertiesCodec, and read reverses
 * this. For each flag, read tries the current key first and falls back to a legacy key when the
 * current one is absent, so files written under the legacy keys still load. Permission checks go
 * straight to the wrapped file.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesCodec;

import java.io.IOException;
import java.util.Properties;

public class SettingsDataFile implements DataFile<SelectableItem> {

    private static final String nameKey;
    private static final String legacyFlagKey;
    /**
     * Set in its declaration, while the other keys are set in the static block. Static
     * initializers run in textual order, so all keys are ready before any instance exists.
     */
    private static final String flagKey = decodeString(stringToChars(""));
    private static final String legacyOtherFlagKey;
    private static final String otherFlagKey;
    /**
     * Does the actual I/O. This class only maps between the item and the properties.
     */
    private final DataFile<Properties> delegate;

    static {
        nameKey = decodeString(stringToChars(""));
        legacyOtherFlagKey = decodeString(stringToChars(""));
        otherFlagKey = decodeString(stringToChars(""));
        legacyFlagKey = decodeString(stringToChars(""));
    }

    public SettingsDataFile(DataSource dataSource) {
        this.delegate = new ComponentFile<>(dataSource, new PropertiesCodec());
    }

    public boolean writeAllowed() {
        return delegate.writeAllowed();
    }

    public boolean readAllowed() {
        return delegate.readAllowed();
    }

    public void write(SelectableItem settings) throws IOException {
        Properties props = new Properties();
        // Properties rejects null values, so a null label makes write throw NullPointerException
        // before anything is written.
        props.setProperty(nameKey, settings.label);
        // Only the current keys are written, so a file saved here never needs the fallback on its
        // next read.
        props.setProperty(flagKey, Boolean.toString(settings.selected));
        props.setProperty(otherFlagKey, Boolean.toString(settings.enabled));
        delegate.write(props);
    }

    public SelectableItem read() throws IOException {
        // Kept outside the try, so an IOException from the delegate propagates unwrapped. Anything
        // thrown inside the try is converted through IOTools.ioException.
        Properties props = delegate.read();
        try {
            String label = props.getProperty(nameKey);
            // Example: with no value under flagKey and "true" under legacyFlagKey, selected
            // becomes true. If both keys are absent, parseBoolean gets null and returns false.
            String selected = getPropertyWithFallback(props, flagKey, legacyFlagKey);
            String enabled = getPropertyWithFallback(props, otherFlagKey, legacyOtherFlagKey);
            // parseBoolean yields true only for "true" in any letter case. Any other text gives
            // false rather than an error.
            return new SelectableItem(label, Boolean.parseBoolean(selected), Boolean.parseBoolean(enabled));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private String getPropertyWithFallback(Properties props, String primaryKey, String fallbackKey) {
        String value = props.getProperty(primaryKey);
        // The fallback applies only to an absent key. An empty primary value wins and parses as
        // false.
        return value != null ? value : props.getProperty(fallbackKey);
    }

    /**
     * A one-character input gets an extra XOR on its only character before decoding.
     */
    private static char[] stringToChars(String sValue) {
        char[] value = sValue.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 110);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 110;
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }

        return new String(value).intern();
    }
}
