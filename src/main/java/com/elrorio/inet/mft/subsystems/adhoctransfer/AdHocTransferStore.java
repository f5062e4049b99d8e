/*
 * Holds ad hoc transfer advices in memory, keyed by advice id. The map is filled once from the
 * DataFile in the constructor. If that file may not be read, the store logs at INFO and starts
 * empty. Adds and removes change only the map. Nothing reaches the file until save writes every
 * current advice as one array, so a caller that skips save loses its changes.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataFile;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdHocTransferStore {

    /**
     * The logger is named by LITERALS[0]. It is an instance field, but it reads the static array,
     * which is initialized first.
     */
    private final Logger LOG = Logger.getLogger(LITERALS[0]);

    private final DataFile<AdHocTransferAdvice[]> dataFile;
    private Map<String, AdHocTransferAdvice> advices = new HashMap<String, AdHocTransferAdvice>();

    private static final String[] LITERALS = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))};

    public AdHocTransferStore(DataFile<AdHocTransferAdvice[]> dataFile) throws IOException {
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        // load may return an immutable empty map, so its entries are copied into the mutable map
        // rather than used directly.
        advices.putAll(load());
    }

    public AdHocTransferAdvice getAdvice(String id) {
        return advices.get(id);
    }

    public void addAdvice(AdHocTransferAdvice advice) {
         // An advice with an id already present replaces the stored one.
         advices.put(advice.getId(), advice);
    }

    public void addAdvices(Iterable<AdHocTransferAdvice> otherAdvises) {
        int flag = AdHocTransferException.flag;
        for (AdHocTransferAdvice advice : otherAdvises) {
            addAdvice(advice);
            if (flag != 0) break;
        }
    }

    public void removeAdvice(AdHocTransferAdvice advice) {
        // Removal is by id, so a different object with the same id is removed as well.
        advices.remove(advice.getId());
    }

    public void removeAdvices(Iterable<AdHocTransferAdvice> otherAdvises) {
        int flag = AdHocTransferException.flag;
        for (AdHocTransferAdvice advice : otherAdvises) {
            removeAdvice(advice);
            if (flag != 0) break;
        }
    }

    public Collection<AdHocTransferAdvice> getAdvices() {
        // The result is a read-only view of the live map values, so later adds and removes show
        // through it.
        return Collections.unmodifiableCollection(advices.values());
    }

    public void save() throws IOException {
        Collection<AdHocTransferAdvice> advises = advices.values();
        // The values are copied into an array of exactly their size. The whole set is written at
        // once, replacing what the file held.
        dataFile.write(advises.toArray(new AdHocTransferAdvice[advises.size()]));
    }

    private Map<String, AdHocTransferAdvice> load() throws IOException {
        int flag = AdHocTransferException.flag;
        if (!dataFile.readAllowed()) {
            logMissingFile();
            return Collections.emptyMap();
        }
        Map<String, AdHocTransferAdvice> advices = new HashMap<String, AdHocTransferAdvice>();
        for (AdHocTransferAdvice advice : dataFile.read()) {
            // If the file holds several advices with one id, the last one read wins.
            advices.put(advice.getId(), advice);
            if (flag != 0) break;
        }
        return advices;
    }

    private void logMissingFile() {
        if (LOG.isLoggable(Level.INFO)) {
            LOG.log(Level.INFO, String.format(LITERALS[1]));
        }
    }

    private static char[] toXorChars(final String input) {
        final char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 24);
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= "$ml\u0013\u0018".charAt(i % 5);
        }
        return new String(chars).intern();
    }
}
