package com.elrorio.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Properties of one language: the language tag (as in a {@link java.util.Locale}, "" for the default
 * language) and its display name.
 */
public class TaggedProperties extends Properties {

    /**
     * The tag is never null; "" marks the default language.
     */
    private final String tag;
    private final String displayName;

    /**
     * Creates empty properties of the default language.
     */
    public TaggedProperties() {
        // The default language has an empty tag, an empty display name and no entries.
        this("", "", new Properties());
    }

    /**
     * @param tag the language tag
     * @param displayName the display name of the language
     * @param properties the properties to copy, their defaults included
     */
    public TaggedProperties(String tag, String displayName, Properties properties) {
        Assert.notNull(tag);
        Assert.notNull(displayName);
        this.tag = tag;
        this.displayName = displayName;
        // stringPropertyNames includes keys from the defaults chain, so defaults become this
        // object's own entries. Entries whose key or value isn't a String are not copied.
        for (String name : properties.stringPropertyNames()) {
            setProperty(name, properties.getProperty(name));
        }
    }

    /**
     * Copies the properties, their tag and display name.
     */
    public TaggedProperties(TaggedProperties properties) {
        this(properties.getTag(), properties.getDisplayName(), properties);
    }

    /**
     * Copies the strings of the bundle; tag and display name are those of the bundle's locale.
     */
    public TaggedProperties(ResourceBundle bundle) {
        // The tag is the locale's toString, such as "en_US". The display name is given in the
        // JVM's default locale.
        this(bundle.getLocale().toString(), bundle.getLocale().getDisplayName(), new Properties());
        // keySet also holds keys of parent bundles. Non-String values, such as arrays, are
        // skipped.
        for (String key : bundle.keySet()) {
            Object value = bundle.getObject(key);
            if (value instanceof String) {
                setProperty(key, (String) value);
            }
        }
    }

    public String getTag() {
        return tag;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param defaults the properties searched when these don't hold a key
     */
    public void setDefaults(Properties defaults) {
        // This replaces the defaults chain with the given object, not a copy, so later changes to
        // it show through.
        this.defaults = defaults;
    }

    /**
     * @return a bundle that reads these properties, defaults included
     */
    public ResourceBundle asResourceBundle() {
        return new ResourceBundle() {
            protected Object handleGetObject(String key) {
                // This bundle has no parent, so a null here makes getObject throw
                // MissingResourceException.
                return getProperty(key);
            }

            public Enumeration<String> getKeys() {
                // The names are taken when getKeys is called, defaults included.
                return Collections.enumeration(stringPropertyNames());
            }
        };
    }

    /**
     * Orders properties by their language tag.
     */
    public static class TagComparator implements Comparator<TaggedProperties>, Serializable {
        public int compare(TaggedProperties first, TaggedProperties second) {
            // This is a case-sensitive String order, so the default language (tag "") sorts first.
            return first.getTag().compareTo(second.getTag());
        }
    }
}
