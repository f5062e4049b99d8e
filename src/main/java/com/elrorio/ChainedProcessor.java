/*
 * Runs a fixed list of HostValidator objects over one AttributeBag, in the order given to the
 * constructor. Each validator sees any changes that earlier validators made to the bag. A
 * LicenseException from any validator stops the chain and is passed on to the caller.
 */
package com.elrorio;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class ChainedProcessor implements HostValidator
{
    /**
     * Stores the varargs array exactly as the caller passed it.
     */
    private final HostValidator[] processors;

    public ChainedProcessor(HostValidator... processors)
    {
        Assert.notNull(processors);

        this.processors = processors;
    }

    public void process(AttributeBag attributeBag) throws LicenseException
    {
        // The flag is read once per call; if it is set, only the first validator runs.
        boolean shortCircuit=AttributeBag.shortCircuit;
		for (HostValidator processor : processors) {
            processor.process(attributeBag);
            if (shortCircuit) break;
        }
    }

    private static final String prefix = xorDecode(toXorChars(""));
	public String toString() 
	{
		return prefix + ArrayTools.toString(processors) + '}';
	}

	private static char[] toXorChars(final String str) 
	{
		char[] chars = str.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 80;
		return chars;
	}

	private static String xorDecode(final char[] chars) 
	{
		for (int i = 0; chars.length > i; i++)
			chars[i] ^= (i % 5 == 0 ? 31 : (i % 5 == 1 ? 120 : (i % 5 == 2 ? 4 : (i % 5 == 3 ? 120 : 80))));
		return new String(chars).intern();
	}
}
