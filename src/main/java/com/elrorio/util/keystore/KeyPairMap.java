package com.elrorio.util.keystore;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeyPairMap {

    private Map<String,KeyPairRecord> entries;

    private static final String[] messages = new String[] {
        decrypt(toCharsKeyed("")),
        decrypt(toCharsKeyed(""))
    };

    /**
     * Constructs a new KeyPairMap.
     *
     * @param entries entries.
     */
    public KeyPairMap(Map<String,KeyPairRecord> entries) {
        Assert.notNull(entries);

        this.entries = entries;
    }

    /**
     * Constructs a new KeyPairMap by copying entries from source.
     *
     * @param source source.
     */
    public KeyPairMap(KeyPairMap source) {
        this(new LinkedHashMap<String, KeyPairRecord>(source.entries));
    }

    /**
     * Constructs a new KeyPairMap.
     */
    public KeyPairMap() {
        this(new LinkedHashMap<String, KeyPairRecord>());
    }

    /**
     * Returns the entries map.
     *
     * @return entries (alias to key pair record).
     */
    public Map getEntries() {
        return entries;
    }

    /**
     * Sets the entries map.
     *
     * @param entries entries (alias to key pair record).
     */
    public void setEntries(Map<String,KeyPairRecord> entries) {
        Assert.notNull(entries);

        this.entries = entries;
    }

    /**
     * Returns the aliases in this map.
     *
     * @return aliases.
     */
    public synchronized String[] getAliases() {
        Collection<String> aliases = entries.keySet();

        return aliases.toArray(new String[aliases.size()]);
    }

    public synchronized String[] getAliases(String keyAlgorithm) {
        int loopBreakFlag = KeyPairRecord.loopBreakFlag;
        List aliases = CollectionTools.newLinkedList();
        for (Map.Entry<String,KeyPairRecord> entry : entries.entrySet()) {
            if (entry.getValue().getPrivate().getAlgorithm()
                                              .equalsIgnoreCase(keyAlgorithm)) {

                aliases.add(entry.getKey());
            }

            if (loopBreakFlag != 0) {
                break;
            }
        }

        return (String[])aliases.toArray(new String[aliases.size()]);
    }

    /**
     * Checks if entry with given alias exists in this map.
     *
     * @param alias alias.
     *
     * @return true if an entry with given alias exists, otherwise false.
     */
    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    /**
     * Returns an entry with given alias from this map.
     *
     * @param alias alias.
     *
     * @return KeyPairRecord.
     */
    public synchronized KeyPairRecord get(String alias) {
        Assert.isTrue(contains(alias), messages[1]);
        return (KeyPairRecord)entries.get(alias);
    }

    /**
     * Stores the given key pair under the given alias.
     *
     * @param alias the alias which given keyPair will be stored under.
     * @param keyPair the key pair to store in the map.
     */
    public synchronized void set(String alias,KeyPairRecord keyPair) {
        Assert.notNull(alias);
        Assert.notNull(keyPair);

        entries.put(alias, keyPair);
    }

    /**
     * Removes the entry with given alias from the KeyPairMap. This method does
     * nothing if the map contains no mapping for the alias.
     *
     * @param alias alias.
     */
    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    /**
     * Removes all of the mappings from this map.
     */
    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Returns a string with class properties.
     *
     * @return java.lang.String.
     */
    @Override
    public String toString() {
        return messages[0] + ArrayTools.toString(getAliases()) + '}';
    }

    private static char[] toCharsKeyed(String s) {
        char[] arr = s.toCharArray();
        if (arr.length < 2)
            arr[0] ^= 0xA;
        return arr;
    }

    private static String decrypt(char[] cs) {
        char[] cs1 = cs;
        int i = cs1.length;
        int j = i;
        for (int k = 0; j > k; k++) {
            char c = cs1[k];
            int key;
            switch (k % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 10;
                    break;
            }
            cs1[k] = (char) (c ^ key);
        }
        return new String(cs).intern();
    }

}
