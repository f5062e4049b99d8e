/*
 * Keeps the set of administrators in one DataFile and answers credential lookups against it.
 * getAdministrators and setAdministrators synchronize on the repository, so a read and a write
 * through the same instance never overlap. findAdministrator reads through getAdministrators and
 * tests each entry with Administrator.accepts. An exception from the data file surfaces as an
 * OperationException, while a file that does not allow reading yields an empty set instead of an
 * error.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.AdministratorRepository;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataFile;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileAdministratorRepository implements AdministratorRepository {

    /**
     * No copy is kept between calls, so each getAdministrators call goes to dataFile.read again.
     */
    private final DataFile<Set<Administrator>> dataFile;
    private final Logger logger;
    public static boolean breakOnFirst;
    
    public FileAdministratorRepository(DataFile<Set<Administrator>> dataFile) {
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        logger = Logger.getLogger(strings[0]);
    }

    /**
     * When reading is not allowed, the denial is logged and a new empty set is returned, so
     * callers such as findAdministrator see no administrators rather than an exception.
     */
    public synchronized Set<Administrator> getAdministrators() throws OperationException {
        if (dataFile.readAllowed()) {
            return readAdministrators();
        } else {
            logReadDenied();
            return new HashSet<Administrator>();
        }
    }

    public synchronized void setAdministrators(Set<Administrator> administrators) throws OperationException {
        writeAdministrators(administrators);
    }

    /**
     * Not synchronized itself: the lock is held only while getAdministrators reads, and the loop
     * then runs over the returned set without it. It returns the first administrator whose accepts
     * check passes, in the set's iteration order. If none matches, including when reading is
     * denied and the set is empty, AdministratorNotFoundException is thrown.
     */
    public Administrator findAdministrator(String username, String password)
            throws AdministratorNotFoundException, OperationException {
        boolean guard = breakOnFirst;
        for (Administrator administrator : getAdministrators()) {
            if (administrator.accepts(username, password)) {
                return administrator;
            }
            if (guard) break;
        }
        throw new AdministratorNotFoundException();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[1]);
        sb.append(dataFile);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Any exception from the read, checked or unchecked, becomes an OperationException, so callers
     * handle a single type.
     */
    private Set<Administrator> readAdministrators() throws OperationException {
        try {
            return dataFile.read();
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }

    /**
     * Same wrapping as readAdministrators, applied to write failures.
     */
    private void writeAdministrators(Set<Administrator> administrators) throws OperationException {
        try {
            dataFile.write(administrators);
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }

    private void logReadDenied() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[2]);
        }
    }

    private final static String[] strings = new String[3];

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 13);
        }
        return chars;
    }

    // Decodes a literal with a repeating five-value XOR key
    private static String xorString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= "']\fY\r".charAt(i % 5);
        }
        return (new String(chars)).intern();
    }

    static {
        strings[0] = xorString(xorChars(""));
        strings[1] = xorString(xorChars(""));
        strings[2] = xorString(xorChars(""));
    }
}
