/*
 * Holds certificate records keyed by alias, in a caller-supplied map or a new LinkedHashMap that
 * keeps aliases in insertion order. The lookup, update and removal methods synchronize on the
 * instance. getAliases returns a fresh array of the keys, and getCertificates and the stream
 * codecs walk that array, fetching records with get. The copy constructor copies the entries map,
 * but both maps refer to the same CertificateRecord objects.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

import java.security.cert.Certificate;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CertificateMap {

    /**
     * The map passed in is stored as given, not copied, and getEntries returns that same live map.
     */
    private Map<String, CertificateRecord> entries;
    private static final String[] texts = {
            decode(toChars("")),
            decode(toChars(""))
    };

    public CertificateMap(Map<String, CertificateRecord> entries) {
        Assert.notNull(entries);
        this.entries = entries;
    }

    public CertificateMap(CertificateMap copy) {
        this(new LinkedHashMap<String, CertificateRecord>(copy.entries));
    }

    public CertificateMap() {
        this(new LinkedHashMap<String, CertificateRecord>());
    }

    public Map<String, CertificateRecord> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, CertificateRecord> entries) {
        Assert.notNull(entries);
        this.entries = entries;
    }

    public synchronized String[] getAliases() {
        Collection<String> aliases = entries.keySet();
        // The array is built from the key set at call time, so later map changes do not alter an
        // array already returned.
        return aliases.toArray(new String[aliases.size()]);
    }

    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    public synchronized CertificateRecord get(String alias) {
        // A missing alias fails in Assert.isTrue instead of returning null, so check contains
        // first when absence is expected.
        Assert.isTrue(contains(alias), texts[1]);
        return entries.get(alias);
    }

    public synchronized void set(String alias, CertificateRecord record) {
        Assert.notNull(alias);
        Assert.notNull(record);
        // Null alias or record is rejected. Putting an existing alias replaces its record; a
        // LinkedHashMap keeps the alias in its original position.
        entries.put(alias, record);
    }

    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Builds an array sized to the alias count and fills its slots in alias order from the
     * records' certificates.
     */
    public Certificate[] getCertificates() {
        final boolean breakLoop = KeyPairRecord.loopBreakFlag != 0;
        Certificate[] certificates;
        String[] aliases = getAliases();
        certificates = new Certificate[aliases.length];
        int i=0;
        while (i < certificates.length) {
            certificates[i] = get(aliases[i]).getCertificate();
            i++;
            if(breakLoop)
                break;
        }
        return certificates;
    }

    @Override
    public String toString() {
        return texts[0] + ArrayTools.toString(getAliases()) + '}';
    }

    private static char[] toChars(java.lang.String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 61;
        return chars;
    }

    private static java.lang.String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            char key;
            switch(i % 5) {
                case 0: key = '\u001b'; break;
                case 1: key = '1'; break;
                case 2: key = '\u001f'; break;
                case 3: key = 'G'; break;
                default: key = '=';
            }
            chars[i] = (char) (c ^ key);
        }
        return new java.lang.String(chars).intern();
    }
}
