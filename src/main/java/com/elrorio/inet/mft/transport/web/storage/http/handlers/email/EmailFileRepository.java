/*
 * Keeps emailed-file descriptors in a map keyed by id, filled once from a DataFile when the
 * repository is built. add and remove change only that map, so store must be called to persist
 * them. The one exception is get, which first removes expired descriptors and rewrites the file
 * when any were removed. Loading accepts the stored data either as an array or as an Iterable.
 * Records of an identically named descriptor type from another package are copied into this class.
 * Only the expiry sweep locks the map; the other methods use the plain HashMap without locking.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataFile;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailFileRepository {

    private final DataFile<EmailFileDescriptor[]> file;
    private final Map<String, EmailFileDescriptor> cache;
    private final Logger logger;

    public EmailFileRepository(DataFile<EmailFileDescriptor[]> file) throws IOException {
        Assert.notNull(file);
        this.file = file;
        // load runs before logger is assigned, so loading must not log.
        cache = load();
        logger = Logger.getLogger(logStrings[1]);
    }

    public void add(EmailFileDescriptor descriptor) {
        // A descriptor whose id is already present replaces the earlier one.
        cache.put(descriptor.getId(), descriptor);
    }

    public void remove(EmailFileDescriptor descriptor) {
        cache.remove(descriptor.getId());
    }

    /**
     * Purging first means an expired descriptor is never returned, at the cost of a possible file
     * write on a read.
     */
    public EmailFileDescriptor get(String id) {
        clearExpired();
        return cache.get(id);
    }

    public Iterable<EmailFileDescriptor> descriptors() {
        // This is a live read-only view: later additions and removals show through it, but it
        // cannot be used to remove entries.
        return Collections.unmodifiableCollection(cache.values());
    }

    public void store() throws IOException {
        Collection<EmailFileDescriptor> values = cache.values();
        // The array is built from the current values in the map's iteration order, which is
        // unspecified.
        file.write(values.toArray(new EmailFileDescriptor[values.size()]));
    }

    // we need to know if there were changes and store them to file later
    private void clearExpired() {
        Date date = new Date();
        boolean changed = false;
        synchronized (cache) {
            Iterator<EmailFileDescriptor> iterator = cache.values().iterator();
            while (iterator.hasNext()) {
                EmailFileDescriptor descriptor = iterator.next();
                // Using after keeps a descriptor that expires in this exact millisecond, which
                // matches EmailFileDescriptor.isExpired.
                if (date.after(descriptor.getExpirationDate())) {
                    iterator.remove();
                    changed = true;
                }
            }
            // The file is rewritten only when something was removed. A write failure is logged
            // rather than thrown, so get still answers, and the file keeps the expired entries
            // until a later store succeeds.
            if (changed) {
                try {
                    store();
                } catch (IOException e) {
                    logger.log(Level.WARNING, logStrings[0], e);
                }
            }
        }
    }

    private Map<String, EmailFileDescriptor> load() throws IOException {
        Map<String, EmailFileDescriptor> descriptors = new HashMap<String, EmailFileDescriptor>();
        // When reading is not allowed, the repository starts empty rather than failing.
        if (file.readAllowed()) {
            Iterator<EmailFileDescriptor> iterator = new Converter(file.read());
            while (iterator.hasNext()) {
                EmailFileDescriptor descriptor = iterator.next();
                // If the stored data repeats an id, the later entry wins.
                descriptors.put(descriptor.getId(), descriptor);
            }
        }
        return descriptors;
    }

    private class Converter implements Iterator<EmailFileDescriptor> {

        private final Iterator<?> iterator;

        /**
         * Arrays go through Arrays.asList and Iterables supply their own iterator; any other type
         * fails with its class name, and null fails at getClass.
         */
        private Converter(Object objects) {
            Class<?> array = objects.getClass();
            if (array.isArray()) {
                iterator = Arrays.asList((Object[]) objects).iterator();
            }
            else if (Iterable.class.isAssignableFrom(array)) {
                iterator = ((Iterable<?>) objects).iterator();
            }
            else {
                throw (new IllegalArgumentException(array.getName()));
            }
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public EmailFileDescriptor next() {
            return convert(iterator.next());
        }

        public void remove() {
            // For array-backed input, the Arrays.asList iterator does not support remove and
            // throws UnsupportedOperationException.
            iterator.remove();
        }

        private EmailFileDescriptor convert(Object descriptor) {
            // The other-package descriptor is copied field by field into the eight-argument
            // constructor; no file password hash is copied, so the copy reports no password
            // protection.
            if (descriptor instanceof com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor) {
                com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor copy = (com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor) descriptor;
                return new EmailFileDescriptor(
                    copy.getId(),
                    copy.getScheme(),
                    copy.getLogin(),
                    copy.getPassword(),
                    copy.getPath(),
                    copy.getRecipient(),
                    copy.getExpirationDate(),
                    copy.getSize()
                );
            }
            // Anything that is neither of the two descriptor types fails here with
            // ClassCastException.
            return (EmailFileDescriptor) descriptor;
        }

    }

    /**
     * Index 1 names the logger in the constructor, and index 0 is the warning message used when
     * the expiry sweep cannot store.
     */
    private static final String[] logStrings = new String[] {decodeString(decodeKey("")),
                                                             decodeString(decodeKey(""))};

    // string constant decoding
    private static char[] decodeKey(String input) {
        char[] array = input.toCharArray();
        if (array.length < 2) {
            array[0] ^= 0x5d;
        }
        return array;
    }

    private static String decodeString(char[] input) {
        // The same five-position XOR cycle as in EmailFileDescriptor is applied, with different
        // key values.
        char data;
        int size = input.length;
        for (int i = 0; i < size; i++) {
            switch (i % 5) {
            case 0:
                data = 105;
                break;
            case 1:
                data = 10;
                break;
            case 2:
                data = 90;
                break;
            case 3:
                data = 8;
                break;
            default:
                data = 93;
                break;
            }
            input[i] ^= data;
        }
        return new String(input).intern();
    }

}
