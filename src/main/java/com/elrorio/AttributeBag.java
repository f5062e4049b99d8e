/*
 * Holds named Serializable values in a map, with typed reads, key listing, map copies and equality
 * based on the values. The map constructor keeps the caller's map as its storage, while the copy
 * constructor builds a new linked map from another bag. getKeys always returns keys in sorted
 * order, whatever order they were inserted in. The static shortCircuit flag changes how
 * ChainedProcessor and PropertiesBagFile loop over their elements.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AttributeBag
{
    /**
     * The single-argument map constructor assigns the caller's map here, so later changes the
     * caller makes to that map show up in this bag.
     */
    protected Map<String, Serializable> values;

	/**
	 * ChainedProcessor and PropertiesBagFile read this before each loop; when true, those loops
	 * stop after handling their first element.
	 */
	public static boolean shortCircuit=false;
    public AttributeBag(Map<String, Serializable> initValues)
    {
        Assert.notNull(initValues);

        values = initValues;
    }

    public AttributeBag()
    {
        this(new LinkedHashMap<String, Serializable>());
    }

    public AttributeBag(AttributeBag initValues)
    {
        this(CollectionTools.copyLinked(initValues.values));
    }

    /**
     * The cast to T is unchecked, so a wrong type only fails where the result is used; a key that
     * is not present returns null.
     */
    public <T extends Serializable> T getValue(String key)
    {
        return (T) values.get(key);
    }

    public <T extends Serializable> void setValue(String key, T value)
    {
        Assert.isValidString(key);
        Assert.notNull(value);

        values.put(key, value);
    }

    public void remove(String key)
    {
        values.remove(key);
    }

    public Set<String> getKeys()
    {
        // The TreeSet gives alphabetical order and is separate from the map, so editing it does
        // not change the bag; PropertiesBagFile depends on this fixed order.
        return new TreeSet<String>(values.keySet());
    }

    public Map<String, Serializable> copyValues()
    {
        return CollectionTools.copyLinked(values);
    }

    public void replaceValues(Map<String, Serializable> initValues)
    {
        values = CollectionTools.copyLinked(initValues);
    }

    public boolean equals(Object o)
    {
        if (this==o) return true;
        // The exact class is compared, so a subclass instance never equals a plain AttributeBag,
        // even if both hold the same values.
        if (o==null || getClass()!=o.getClass()) return false;

        final AttributeBag that=(AttributeBag)o;

        return values.equals(that.values);
    }

    public int hashCode()
    {
        return values.hashCode();
    }

    private static final String prefix = xorDecode(toXorChars(""));
	public String toString() 
	{
		return prefix + values + '}';
	}

	private static char[] toXorChars(final String str) 
	{
		char[] chars = str.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 58;
		return chars;
	}

	/**
	 * XORs each char with a key that repeats every five positions, then interns the resulting
	 * string.
	 */
	private static String xorDecode(final char[] chars) 
	{
		for (int i = 0; chars.length > i; i++)
			chars[i] ^= (i % 5 == 0 ? 77 : (i % 5 == 1 ? 107 : (i % 5 == 2 ? 83 : (i % 5 == 3 ? 51 : 58))));
		return new String(chars).intern();
	}
}
