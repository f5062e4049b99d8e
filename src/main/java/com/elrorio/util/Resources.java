package com.elrorio.util;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Simple class helping retrieving resources (icons, strings, etc.) from a resource bundle.  Strings
 * can be formatted with arguments using <code>MessageFormat</code>, and icons are loaded from the
 * resource names stored as values in the bundle.  A key that cannot be found is returned as its own
 * value.
 */

public class Resources {
    //~ Instance fields ----------------------------------------------------------------------------

    private final String bundleName;
    private final String bundleDir;

    private Locale locale;

    //~ Static fields/initializers -----------------------------------------------------------------

    private static final String [] texts = {
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")),
    };

    //~ Constructors -------------------------------------------------------------------------------

    /**
     * Creates a new Resources object.
     *
     * @param bundleName properties file with resources
     * @param locale     locale for this project
     *
     * @see Locale
     */
    public Resources(String bundleName, Locale locale) {
        //check for correctness of arguments
        Assert.isValidString(bundleName);

        //init parameters
        this.bundleName = bundleName;
        this.bundleDir = bundleName.substring(0, bundleName.lastIndexOf("") + 1).replace("",
                "");

        this.setLocale(locale);
    }

    /**
     * Creates a new Resources object.
     *
     * @param bundleName properties file with resources
     *
     * @see #Resources(String, java.util.Locale)
     */
    public Resources(String bundleName) {
        this(bundleName, null);
    }

    //~ Methods ------------------------------------------------------------------------------------

    public String getBundleName() {
        return bundleName;
    }

    public String getBundleDir() {
        return bundleDir;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public boolean contains(String key) {
        try {
            getBundle().getObject(key);

            return true;
        } catch (Exception e) {
            return false; // exception means no such element
        }
    }

    public Object getObject(String key) {
        try {
            return getBundle().getObject(key);
        } catch (Exception e) {
            return key; // if key is not found - return key as object
        }
    }

    public String getString(String key) {
        try {
            return getBundle().getString(key);
        } catch (Exception e) {
            return key; // if key is not found - return key as value
        }
    }

    public String getString(String key, Object... values) {
        MessageFormat formatter = new MessageFormat(this.getString(key));
        return formatter.format(values);
    }

    public String getString(String key, Object obj) {
        return this.getString(key, new Object[]{obj});
    }

    public String getString(String key, Throwable ex) {
        return this.getString(key, new Object[]{(ex.getMessage() != null) ? ex.getMessage()
                : ex.toString()});
    }

    public String getString(String key, Object str1, Object str2) {
        return this.getString(key, new Object[]{str1, str2});
    }

    public String getString(String key, Object obj1, Object obj2, Object obj3) {
        return this.getString(key, new Object[]{obj1, obj2, obj3});
    }

    public String[] getStringArray(String key) {
        try {
            String str = getString(key);

            return str.split("");
        } catch (Exception e) {
            return new String[]{key};
        }
    }

    public char getChar(String key) {
        String str = getString(key);

        return str.charAt(0);
    }

    public Icon getIcon(String key) {
        URL url = getResource(getString(key));

        return (url != null) ? new ImageIcon(url) : null;
    }

    public String prepareHTML(String str) {
        return str.replace("", texts[1]).replace("", texts[0]);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return texts[2] + bundleName + '\'' + texts[3] + locale + "";
    }

    private ResourceBundle getBundle() {
        Locale l = (locale != null) ? locale : Locale.getDefault();
        return ResourceBundle.getBundle(bundleName, l);
    }

    private URL getResource(String name) {
        if ((name != null) && !name.startsWith("")) {
            name = "" + getBundleDir() + name;
        }

        return this.getClass().getResource(name);
    }

    // first step of decoding an obfuscated string constant
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    // xors every character with a key repeating every five characters
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
