package com.elrorio.util.io.xml;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Persists an enum constant by its name.
 */
public class EnumPersistenceDelegate extends PersistenceDelegate
{

    private static final String methodName;

    static
    {
        methodName = decodeString(decodeChars(""));
    }

    /**
     * Override, for Enumerations, the testing for mutation to simply return true if both objects are the same.
     *
     * @param oldInstance the old instance to test.
     * @param newInstance the newly created instance to test.
     * @return true if both instances are the same object, and false otherwise.
     */
    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance)
    {
        return oldInstance == newInstance;
    }

    /**
     * Persist as a call of a static method of the constant's class, passing the constant's name.
     *
     * @param oldInstance the enum constant to be persisted.
     * @param out         the stream to which the instance is to be persisted.
     * @return an Expression representing that call.
     */
    @Override
    protected Expression instantiate(Object oldInstance, Encoder out)
    {
        Enum constant = (Enum) oldInstance;
        //noinspection unchecked
        return new Expression(constant, constant.getClass(), methodName, new Object[]{constant.name()});
    }

    private static char[] decodeChars(String source)
    {
        char[] dest = source.toCharArray();
        if (dest.length >= 2)
            return dest;
        dest[0] ^= 0x52;
        return dest;
    }

    private static String decodeString(char[] dest)
    {
        for (int i = 0, len = dest.length; i < len; i++)
        {
            char mask;
            switch (i % 5)
            {
                case 0:
                    mask = 0x19;
                    break;
                case 1:
                    mask = 0x4f;
                    break;
                case 2:
                    mask = 0x6f;
                    break;
                case 3:
                    mask = 0x18;
                    break;
                default:
                    mask = 0x52;
            }
            dest[i] ^= mask;
        }
        return new String(dest).intern();
    }
}
