package com.elrorio.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

/**
 * An extension of <code>Properties</code> with typed accessors that
 * can be loaded from a file
 * @see Properties
 */
public class DataProperties extends Properties {
    /**
     * Loads the specified data file and returns a DataProperties object
     * representing the data file contents
     * @param filename File to load
     * @return A DataProperties object
     * @throws IOException If an error occurs while loading the data file
     */
    public static DataProperties load(String filename) throws IOException {
        FileInputStream fis = null;
        DataProperties properties = new DataProperties();
        try {
            fis = new FileInputStream(filename);
            properties.load(fis);
        } finally {
            IOTools.close(fis);
        }
        return properties;
    }

    /**
     * Constructs a DataProperties object with no properties
     */
    public DataProperties() {
        super();
    }

    /**
     * Constructs a DataProperties object with the specified Properties
     * as the defaults
     * @param defaults The Properties to set as the defaults
     */
    public DataProperties(Properties defaults) {
        super(defaults);
    }

    /**
     * Returns the specified property as a boolean
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a boolean
     */
    public boolean getProperty(String key, boolean defaultValue) {
        String property = getProperty(key);
        return (property != null) ? Boolean.parseBoolean(property) : defaultValue;
    }

    /**
     * Sets the specified property as a boolean
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setProperty(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    /**
     * Returns the specified property as a byte
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a byte
     */
    public byte getProperty(String key, byte defaultValue) {
        String property = getProperty(key);
        try {
            return Byte.parseByte(property);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets the specified property as a byte
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setProperty(String key, byte value) {
        setProperty(key, Byte.toString(value));
    }

    /**
     * Returns the specified property as a short
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a short
     */
    public short getProperty(String key, short defaultValue) {
        String property = getProperty(key);
        try {
            return Short.parseShort(property);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets the specified property as a short
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setProperty(String key, short value) {
        setProperty(key, Short.toString(value));
    }

    /**
     * Returns the specified property as an int
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as an int
     */
    public int getProperty(String key, int defaultValue) {
        String property = getProperty(key);
        try {
            return Integer.parseInt(property);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets the specified property as an int
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setProperty(String key, int value) {
        setProperty(key, Integer.toString(value));
    }

    /**
     * Returns the specified property as a long
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a long
     */
    public long getProperty(String key, long defaultValue) {
        String property = getProperty(key);
        try {
            return Long.parseLong(property);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets the specified property as a long
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setProperty(String key, long value) {
        setProperty(key, Long.toString(value));
    }

    /**
     * Returns the specified property as a float
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a float
     */
    public float getProperty(String key, float defaultValue) {
        String property = getProperty(key);
        try {
            return Float.parseFloat(property);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets the specified property as a float
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setProperty(String key, float value) {
        setProperty(key, Float.toString(value));
    }

    /**
     * Returns the specified property as a double
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a double
     */
    public double getProperty(String key, double defaultValue) {
        String property = getProperty(key);
        try {
            return Double.parseDouble(property);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets the specified property as a double
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setProperty(String key, double value) {
        setProperty(key, Double.toString(value));
    }

    /**
     * Returns the specified property as a date
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a date
     */
    public Date getProperty(String key, Date defaultValue) {
        String property = getProperty(key);
        try {
            return new Date(Long.parseLong(property));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets the specified property as a date
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setProperty(String key, Date value) {
        setProperty(key, Long.toString(value.getTime()));
    }

    /**
     * Returns the specified property as a boolean
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a boolean
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String property = getProperty(key);
        return (property != null) ? Boolean.parseBoolean(property) : defaultValue;
    }

    /**
     * Returns the specified property as a boolean
     * @param key The key to find the property associated with
     * @return The property as a boolean
     * @throws MissingPropertyException If the property is not set or the
     *                                  value is not a valid boolean
     */
    public boolean getBoolean(String key) {
        try {
            return Boolean.parseBoolean(getProperty(key));
        } catch (Exception e) {
            throw new MissingPropertyException(key);
        }
    }

    /**
     * Sets the specified property as a boolean
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setBoolean(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    /**
     * Returns the specified property as a byte
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a byte
     */
    public byte getByte(String key, byte defaultValue) {
        String property = getProperty(key);
        return (property != null) ? Byte.parseByte(property) : defaultValue;
    }

    /**
     * Returns the specified property as a byte
     * @param key The key to find the property associated with
     * @return The property as a byte
     * @throws MissingPropertyException If the property is not set or the
     *                                  value is not a valid byte
     */
    public byte getByte(String key) {
        try {
            return Byte.parseByte(getProperty(key));
        } catch (Exception e) {
            throw new MissingPropertyException(key);
        }
    }

    /**
     * Sets the specified property as a byte
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setByte(String key, byte value) {
        setProperty(key, Byte.toString(value));
    }

    /**
     * Returns the specified property as a short
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a short
     */
    public short getShort(String key, short defaultValue) {
        String property = getProperty(key);
        return (property != null) ? Short.parseShort(property) : defaultValue;
    }

    /**
     * Returns the specified property as a short
     * @param key The key to find the property associated with
     * @return The property as a short
     * @throws MissingPropertyException If the property is not set or the
     *                                  value is not a valid short
     */
    public short getShort(String key) {
        try {
            return Short.parseShort(getProperty(key));
        } catch (Exception e) {
            throw new MissingPropertyException(key);
        }
    }

    /**
     * Sets the specified property as a short
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setShort(String key, short value) {
        setProperty(key, Short.toString(value));
    }

    /**
     * Returns the specified property as an int
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as an int
     */
    public int getInteger(String key, int defaultValue) {
        String property = getProperty(key);
        return (property != null) ? Integer.parseInt(property) : defaultValue;
    }

    /**
     * Returns the specified property as an int
     * @param key The key to find the property associated with
     * @return The property as an int
     * @throws MissingPropertyException If the property is not set or the
     *                                  value is not a valid int
     */
    public int getInteger(String key) {
        try {
            return Integer.parseInt(getProperty(key));
        } catch (Exception e) {
            throw new MissingPropertyException(key);
        }
    }

    /**
     * Sets the specified property as an int
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setInteger(String key, int value) {
        setProperty(key, Integer.toString(value));
    }

    /**
     * Returns the specified property as a long
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a long
     */
    public long getLong(String key, long defaultValue) {
        String property = getProperty(key);
        return (property != null) ? Long.parseLong(property) : defaultValue;
    }

    /**
     * Returns the specified property as a long
     * @param key The key to find the property associated with
     * @return The property as a long
     * @throws MissingPropertyException If the property is not set or the
     *                                  value is not a valid long
     */
    public long getLong(String key) {
        try {
            return Long.parseLong(getProperty(key));
        } catch (Exception e) {
            throw new MissingPropertyException(key);
        }
    }

    /**
     * Sets the specified property as a long
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setLong(String key, long value) {
        setProperty(key, Long.toString(value));
    }

    /**
     * Returns the specified property as a float
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a float
     */
    public float getFloat(String key, float defaultValue) {
        String property = getProperty(key);
        return (property != null) ? Float.parseFloat(property) : defaultValue;
    }

    /**
     * Returns the specified property as a float
     * @param key The key to find the property associated with
     * @return The property as a float
     * @throws MissingPropertyException If the property is not set or the
     *                                  value is not a valid float
     */
    public float getFloat(String key) {
        try {
            return Float.parseFloat(getProperty(key));
        } catch (Exception e) {
            throw new MissingPropertyException(key);
        }
    }

    /**
     * Sets the specified property as a float
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setFloat(String key, float value) {
        setProperty(key, Float.toString(value));
    }

    /**
     * Returns the specified property as a double
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a double
     */
    public double getDouble(String key, double defaultValue) {
        String property = getProperty(key);
        return (property != null) ? Double.parseDouble(property) : defaultValue;
    }

    /**
     * Returns the specified property as a double
     * @param key The key to find the property associated with
     * @return The property as a double
     * @throws MissingPropertyException If the property is not set or the
     *                                  value is not a valid double
     */
    public double getDouble(String key) {
        try {
            return Double.parseDouble(getProperty(key));
        } catch (Exception e) {
            throw new MissingPropertyException(key);
        }
    }

    /**
     * Sets the specified property as a double
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setDouble(String key, double value) {
        setProperty(key, Double.toString(value));
    }

    /**
     * Returns the specified property as a string
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a string
     */
    public String getString(String key, String defaultValue) {
        String property = getProperty(key);
        return (property != null) ? property : defaultValue;
    }

    /**
     * Returns the specified property as a string
     * @param key The key to find the property associated with
     * @return The property as a string
     * @throws MissingPropertyException If the property is not set
     */
    public String getString(String key) {
        String property = getProperty(key);
        if (property == null) {
            throw new MissingPropertyException(key);
        }
        return property;
    }

    /**
     * Sets the specified string
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setString(String key, String value) {
        setProperty(key, value);
    }

    /**
     * Returns the specified property as a date
     * @param key The key to find the property associated with
     * @param defaultValue The default value to use
     * @return The property as a date
     */
    public Date getDate(String key, Date defaultValue) {
        String string = getProperty(key);
        return (string != null) ? new Date(Long.parseLong(string)) : defaultValue;
    }

    /**
     * Returns the specified property as a date
     * @param key The key to find the property associated with
     * @return The property as a date
     * @throws MissingPropertyException If the property is not set or the
     *                                  value is not a valid date
     */
    public Date getDate(String key) {
        try {
            return new Date(Long.parseLong(getProperty(key)));
        } catch (Exception e) {
            throw new MissingPropertyException(key);
        }
    }

    /**
     * Sets the specified date
     * @param key The key to find the property associated with
     * @param value The value to associate with the key
     */
    public void setDate(String key, Date value) {
        setLong(key, value.getTime());
    }

    /**
     * Thrown when a property is missing from a Properties object
     * @see DataProperties
     */
    public static class MissingPropertyException extends RuntimeException {
        private final String key;

        /**
         * Constructs a new MissingPropertyException for the specified key
         * @param key The key being looked for
         */
        public MissingPropertyException(String key) {
            this.key = key;
        }

        /**
         * Returns the key
         * @return The key being looked for
         */
        public String getKey() {
            return key;
        }
    }
}
