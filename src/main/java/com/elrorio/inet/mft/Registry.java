/*
 * Holds application-wide objects in one static map, keyed by strings built when the class loads.
 * Typed getters and setters cover each entry, and DLP rule lists are kept per file system under a
 * formatted key. All map access goes through the three synchronized methods, so threads see the
 * map consistently. The typed accessors cast whatever is stored, so a value of another type under
 * the same key gives a ClassCastException. setKeys also derives alias arrays from the Keys object
 * and caches them under their own keys.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.gui.clipboard.ClipboardMenuController;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.PublicKeyMap;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class Registry
{
    private static final String DLP_RULES_KEY_TEMPLATE;
    /**
     * Entry keys by index: 0 administrator, 1 clipboard controller, 2 frame, 3 keys, 4 server
     * parameters, 5 password. Indexes 6 to 10 hold the alias arrays cached by setKeys, and 11 and
     * 12 are the prefixes used by getPublicPgpKeys.
     */
    private static final String strings[];
    private static final Map<String, Object> data;
    /**
     * When this is nonzero, each alias loop in getPublicPgpKeys stops after adding its first
     * element.
     */
    public static int breakFlag;

    static
    {
        strings = new String[13];
        DLP_RULES_KEY_TEMPLATE = decodeXorString(toXorChars(""));
        strings[0] = decodeXorString(toXorChars(""));
        strings[1] = decodeXorString(toXorChars(""));
        strings[2] = decodeXorString(toXorChars(""));
        strings[3] = decodeXorString(toXorChars(""));
        strings[4] = decodeXorString(toXorChars(""));
        strings[5] = decodeXorString(toXorChars(""));
        strings[6] = decodeXorString(toXorChars(""));
        strings[7] = decodeXorString(toXorChars(""));
        strings[8] = decodeXorString(toXorChars(""));
        strings[9] = decodeXorString(toXorChars(""));
        strings[10] = decodeXorString(toXorChars(""));
        strings[11] = decodeXorString(toXorChars(""));
        strings[12] = decodeXorString(toXorChars(""));
        data = CollectionTools.newMap();
    }

    private Registry()
    {
    }

    /**
     * Returns null for an absent key. The cast to T is unchecked, so a type mismatch shows up at
     * the caller's assignment or cast rather than here.
     */
    public static synchronized <T> T get(String key)
    {
        return (T)data.get(key);
    }

    /**
     * Replaces any earlier value under the same key.
     */
    public static synchronized void set(String key, Object value)
    {
        data.put(key, value);
    }

    public static synchronized <T> T remove(String key)
    {
        return (T)data.remove(key);
    }

    public static JFrame getFrame()
    {
        return (JFrame)get(strings[2]);
    }

    public static void setFrame(JFrame frame)
    {
        set(strings[2], frame);
    }

    public static void setServerParameters(ServerParameters serverParameters)
    {
        set(strings[4], serverParameters);
    }

    public static ServerParameters getServerParameters()
    {
        return (ServerParameters)get(strings[4]);
    }

    public static ClipboardMenuController getClipboardMenuController()
    {
        return (ClipboardMenuController)get(strings[1]);
    }

    public static void setClipboardMenuController(ClipboardMenuController clipboardMenuController)
    {
        set(strings[1], clipboardMenuController);
    }

    public static Administrator getCurrentAdministrator()
    {
        return (Administrator)get(strings[0]);
    }

    public static void setCurrentAdministrator(Administrator administrator)
    {
        set(strings[0], administrator);
    }

    public static String getCurrentAdministratorPassword()
    {
        return (String)get(strings[5]);
    }

    public static void setCurrentAdministratorPassword(String password)
    {
        set(strings[5], password);
    }

    /**
     * The Keys object is stored before the try block, so it stays registered even if deriving the
     * aliases throws. Entries set before the throwing call remain, and later ones keep whatever
     * they held before.
     */
    public static void setKeys(Keys keys)
    {
        set(strings[3], keys);
        try
        {
            set(strings[8], keys.getServerKeyPairs().getAliases());
            set(strings[10], keys.getClientPublicKeys().getAliases());
            set(strings[9], keys.getPgpKeys().getSecretAliases());
            set(strings[6], getPublicPgpKeys(keys.getPgpKeys()));
            set(strings[7], getHostKeys(keys.getHostCertificates(), keys.getHostPublicKeys()));
        }
        catch(Exception exception) { }
    }

    /**
     * Certificate aliases come first, then public-key aliases. The LinkedList keeps any alias that
     * appears in both sources.
     */
    private static String[] getHostKeys(CertificateMap hostCerts, PublicKeyMap hostKeys)
    {
        List list = new LinkedList();
        list.addAll(CollectionTools.list(hostCerts.getAliases()));
        list.addAll(CollectionTools.list(hostKeys.getAliases()));
        return (String[])list.toArray(new String[list.size()]);
    }

    public static Keys getKeys()
    {
        return (Keys)get(strings[3]);
    }

    /**
     * The key is DLP_RULES_KEY_TEMPLATE formatted with the id, so each id has its own entry.
     * setDlpRules must be given the identical id string for this lookup to find it.
     */
    public static List<DlpRule> getDlpRules(String virtualFileSystemId)
    {
        return (List<DlpRule>)get(String.format(DLP_RULES_KEY_TEMPLATE, new Object[] {
            virtualFileSystemId
        }));
    }

    public static void setDlpRules(String virtualSystemId, List<DlpRule> rules)
    {
        set(String.format(DLP_RULES_KEY_TEMPLATE, new Object[] {
            virtualSystemId
        }), rules);
    }

    /**
     * Returns the public aliases, each prefixed with strings[11], followed by the secret aliases,
     * each prefixed with strings[12]. For example, public alias a and secret alias b give two
     * entries, with the a entry first.
     */
    private static String[] getPublicPgpKeys(PgpKeystore store)
    {
        // The flag is read once, so both loops act on the same value.
        int c = breakFlag;
        List names = CollectionTools.newLinkedList();
        String aliases[] = store.getPublicAliases();
        int i = 0;
        for(int length = aliases.length; i < length; i++)
        {
            String alias = aliases[i];
            names.add((new StringBuilder()).append(strings[11]).append(alias).toString());
            if(c != 0)
                break;
        }

        String aliases1[] = store.getSecretAliases();
        int j = 0;
        for(int ilength = aliases1.length; j < ilength; j++)
        {
            String alias = aliases1[j];
            names.add((new StringBuilder()).append(strings[12]).append(alias).toString());
            if(c != 0)
                break;
        }

        return (String[])names.toArray(new String[names.size()]);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            // Only a one-character value is changed, by XOR with 0x37. Longer values pass through
            // unchanged.
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Reverses the rotating XOR mask applied to stored string constants.
    private static String decodeXorString(final char[] data) {
        char[] array = data;
        for (int i = 0, length = array.length; i < length; i++) {
            char _char;
            // The key repeats every five positions; for index 7, 7 % 5 = 2 selects '/'.
            switch (i % 5) {
                case 0:
                    _char = 'E';
                    break;
                case 1:
                    _char = 'o';
                    break;
                case 2:
                    _char = '/';
                    break;
                case 3:
                    _char = 'N';
                    break;
                default:
                    _char = '7';
            }
            array[i] ^= _char;
        }
        return new String(array).intern();
    }
}
