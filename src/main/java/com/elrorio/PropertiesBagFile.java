/*
 * Saves an AttributeBag as a Properties file with an added signature entry, and checks that
 * signature when reading it back. On write, String values are stored as they are and all other
 * values as Base64 of their Java serialization. The values, concatenated in sorted key order, are
 * signed by the DigitalSign, and the signature is formatted by the BinaryDataFormat and stored
 * under checksumKey. On read, the bag is rebuilt from every property except checksumKey, the same
 * bytes are rebuilt, and they are verified against the stored signature.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.BinaryDataFormat;
import com.elrorio.util.Cast;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.MemorySource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Properties;
import java.util.Set;

public class PropertiesBagFile implements DataFile<AttributeBag>
{
    /**
     * Property name used for the signature entry by the two- and three-argument constructors.
     */
    private static final String defaultKeyName = xorDecode(toXorChars(""));

    private final DataFile<Properties> propertiesFile;
    private final String checksumKey;
    private final DigitalSign hasher;
    private final BinaryDataFormat format;

    /**
     * Filled by the static block. Index 0 is the verification-failure message, 1 is passed to
     * StringTools.encode in valueBytes, and 2 to 5 are the text pieces for toString.
     */
    private static final String[] strings = new String[6];

    public PropertiesBagFile(DataSource dataSource, String checksumKey, DigitalSign hasher, BinaryDataFormat format)
    {
        Assert.notNull(dataSource);
        this.propertiesFile = new PropertiesFile(dataSource);

        Assert.notNull(checksumKey);
        this.checksumKey = checksumKey;

        Assert.notNull(hasher);
        this.hasher = hasher;

        Assert.notNull(format);
        this.format = format;
    }

    public PropertiesBagFile(DataSource dataSource, DigitalSign hasher)
    {
        // Uses defaultKeyName for the signature entry and a HexFormat for the signature's text
        // form.
        this(dataSource, defaultKeyName, hasher, new HexFormat(""));
    }

    public PropertiesBagFile(DataSource dataSource, PublicKey publicKey, PrivateKey privateKey)
    {
        this(dataSource, new DigitalSigner(publicKey, privateKey));
    }

    public boolean writeAllowed()
    {
        return propertiesFile.writeAllowed();
    }

    public boolean readAllowed()
    {
        return propertiesFile.readAllowed();
    }

    public void write(AttributeBag attributes) throws IOException
    {
        Properties properties = toProperties(attributes);

        byte[] valueBytes = valueBytes(attributes);
        // Only the values are signed, not their keys. They are concatenated in getKeys order, and
        // read rebuilds them in exactly the same way.
        String checksum = format.format(hasher.sign(valueBytes));

        // This is added after toProperties, so the signature is never part of its own input. An
        // attribute with the same name as checksumKey is overwritten here.
        properties.setProperty(checksumKey, checksum);
        propertiesFile.write(properties);
    }

    public AttributeBag read() throws IOException
    {
        Properties properties = propertiesFile.read();

        try
        {
            AttributeBag attributes = fromProperties(properties);
            String checksum = properties.getProperty(checksumKey);
            byte[] valueBytes = valueBytes(attributes);

            // Verification runs only after the whole bag has been rebuilt, because the signed
            // bytes come from the parsed values.
            verifyChecksum(valueBytes, checksum);

            return attributes;
        } catch (RuntimeException e)
        {
            throw new ReadException(e);
        }
    }

    public String toString()
    {
        return strings[2] + propertiesFile + strings[3] + checksumKey + '\'' +
                strings[4] + hasher +
                strings[5] + format + '}';
    }

    private Properties toProperties(AttributeBag attributes) throws IOException
    {
        Properties properties = new Properties();

        // The loop visits keys in sorted order; if the flag is set, only the alphabetically first
        // attribute is written.
        boolean shortCircuit=AttributeBag.shortCircuit;
        Set<String> keys = attributes.getKeys();
		for (String key : keys) 
		{
            Serializable value = attributes.getValue(key);
            String stringValue = formatValue(value);
            
            properties.setProperty(key, stringValue);
            if(shortCircuit) break;
        }

        return properties;
    }

    private AttributeBag fromProperties(Properties properties)
    {
        AttributeBag attributes = new AttributeBag();

        boolean shortCircuit=AttributeBag.shortCircuit;
        for (Object k : properties.keySet())
		{
            String key = (String) k;
            // Skips the signature entry so that it never turns into an attribute on read.
            if (!checksumKey.equals(key))
			{
                String formatted = properties.getProperty(key);
                Serializable value = parseValue(formatted);

                attributes.setValue(key, value);
            }
            if(shortCircuit) break;
        }

        return attributes;
    }

    private String formatValue(Serializable object) throws IOException
    {
        // Strings are stored unchanged; every other value becomes Base64 text of its Java
        // serialized form.
        return Cast.instance(object, String.class) ? (String) object : Base64Format.formatData(serialize(object));
    }

    private Serializable parseValue(String formatted)
    {
        try
        {
            // Every property is first tried as Base64 serialized data, even ones written as plain
            // Strings. If that throws, the raw text is kept as a String. A String that happens to
            // decode to a valid serialized object comes back as that object instead.
            return deserialize(Base64Format.parseData(formatted));
        } catch (Exception e)
        {
            return formatted;
        }
    }

    private byte[] serialize(Serializable object) throws IOException
    {
        MemorySource dataSource = new MemorySource();
        ObjectOutputStream o = new ObjectOutputStream(dataSource.getOutputStream());
        o.writeObject(object);
        // Closing flushes the object stream, so the buffer holds the complete serialized data
        // before getBuffer is called.
        o.close();

        return dataSource.getBuffer();
    }

    private Serializable deserialize(byte[] serialized) throws Exception
    {
        MemorySource dataSource = new MemorySource(serialized);
        ObjectInputStream in = new ObjectInputStream(dataSource.getInputStream());

        return (Serializable) Cast.cast(in.readObject());
    }

    private byte[] valueBytes(AttributeBag attributes)
    {
        StringBuffer builder = new StringBuffer();

        boolean shortCircuit=AttributeBag.shortCircuit;
        Set<String> keys = attributes.getKeys();
		for (String key : keys) 
		{
            Object value = attributes.getValue(key);
            // append uses each value's toString text, not its serialized bytes, so the signature
            // covers that text form. There is no separator between values.
            builder.append(value);
            if(shortCircuit) break;
        }

        return StringTools.encode(builder.toString(), strings[1]);
    }

    private void verifyChecksum(byte[] data, String checksum) throws VerificationException2
    {
        // Turns the stored signature text back into bytes with the same format that wrote it, then
        // passes them to hasher.verify.
        byte[] expectedChecksum = format.parse(checksum);

        if (!hasher.verify(data, expectedChecksum))
		{
            throw new VerificationException2(strings[0]);
        }
    }

    /**
     * Runs once when the class loads, before any constructor or toString can read the array.
     */
    static
    {
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
    }

    private static char[] toXorChars(final String str) 
	{
		char[] chars = str.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 41;
		return chars;
	}

	/**
	 * XORs each char with a key that repeats every five positions, then interns the resulting
	 * string.
	 */
	private static String xorDecode(final char[] chars) 
	{
		for (int i = 0; chars.length > i; i++)
			chars[i] ^= (i % 5 == 0 ? 37 : (i % 5 == 1 ? 105 : (i % 5 == 2 ? 63 : (i % 5 == 3 ? 61 : 41))));
		return new String(chars).intern();
	}
}
