/*
 * Stores rules as one file per rule under directory/account/ruleSubdirectory, and reads and writes
 * each file through a ComponentFile with the given codec. The first time loadRules finds an
 * account's rule directory missing, it saves the default rules through saveRule and returns the
 * default list. Otherwise it reads the listed files one by one, logging and skipping any that
 * fail. Account and rule names pass through resolveChild, which rejects any name whose canonical
 * path leaves its base directory, so saveRule and deleteRule report such names as
 * DlpRuleException2.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.FileSource;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DlpRuleFileStore implements DlpRuleStore {
    /**
     * Six text fragments: indices 0 to 2 build toString, 4 names the logger, 3 is the warning for
     * failed default saves and 5 the warning for unreadable rule files.
     */
    private static final String[] strings = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };
    private final File directory;
    private final String ruleSubdirectory;
    private final DataCodec<DlpRule> codec;
    /**
     * Returned as the same instance whenever an account has no rule directory or its listing
     * fails, so callers share this list.
     */
    private final List<DlpRule> defaultRules;
    private final Logger logger;

    /**
     * Every argument is checked with Assert.notNull before it is stored.
     */
    public DlpRuleFileStore(File directory, String ruleSubdirectory, DataCodec<DlpRule> codec, List<DlpRule> defaultRules) {
        boolean b = DlpRuleService.skipAfterMatch;
        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(ruleSubdirectory);
        this.ruleSubdirectory = ruleSubdirectory;
        Assert.notNull(codec);
        this.codec = codec;
        Assert.notNull(defaultRules);
        this.defaultRules = defaultRules;
        this.logger = Logger.getLogger(strings[4]);
        if (b)
            AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    public List<DlpRule> loadRules(String accountName) {
        boolean b = DlpRuleService.skipAfterMatch;
        File DLPRuleDirectory = getRuleDirectory(accountName);
        // A missing directory means the account was never seeded. The defaults are written to disk
        // and the in-memory list is returned even if writing them failed.
        if (!DLPRuleDirectory.exists()) {
            saveDefaultRules(accountName);
            return defaultRules;
        }
        File[] ruleFiles = DLPRuleDirectory.listFiles();
        // File.listFiles returns null when the path is not a directory or an I/O error occurs, and
        // the defaults are then returned without being saved.
        if (ruleFiles == null)
            return defaultRules;
        List<DlpRule> result = CollectionTools.newLinkedList();
        for (File file : ruleFiles) {
            // Each file is read on its own, so one unreadable or undecodable file drops only that
            // rule. Rule order follows listFiles, which guarantees no particular order.
            readRuleInto(new ComponentFile<DlpRule>(new FileSource(file), codec), result);
            if (b)
                break;
        }
        return result;
    }

    public void saveRule(String accountName, DlpRule rule) throws DlpRuleException2 {
        try {
            // openRuleFile creates the rule directory if needed, so the first save for an account
            // also creates its folder, and the file is named after the rule.
            DataFile<DlpRule> ruleFile = openRuleFile(accountName, rule.getName());
            ruleFile.write(rule);
        } catch (Exception e) {
            // Any failure is wrapped here, whether a name rejected by resolveChild, a directory
            // that could not be created, or a write or codec error.
            throw new DlpRuleException2(e);
        }
    }

    public void deleteRule(String accountName, String ruleName) throws DlpRuleException2 {
        File ruleStoreFile;
        try {
            File DLPRuleDirectory = getRuleDirectory(accountName);
            // Both the account name and the rule name are validated, and only these validation
            // failures become DlpRuleException2.
            ruleStoreFile = resolveChild(DLPRuleDirectory, ruleName);
        } catch (IllegalArgumentException e) {
            throw new DlpRuleException2(e);
        }
        // Deletion runs outside the try, so whatever FileTools.delete does is not converted to
        // DlpRuleException2.
        FileTools.delete(ruleStoreFile, false);
    }

    @Override
    public String toString() {
        boolean b = DlpRuleService.skipAfterMatch;
        String result = strings[0] + directory + strings[1] + ruleSubdirectory + '\'' + strings[2] + codec + '}';
        if (AbstractEvent.flipped)
            DlpRuleService.skipAfterMatch = !b;
        return result;
    }

    private File getRuleDirectory(String accountName) {
        // Only the account name is checked here, and the result is
        // directory/account/ruleSubdirectory.
        File accountDirectory = resolveChild(directory, accountName);
        return new File(accountDirectory, ruleSubdirectory);
    }

    private static File resolveChild(File base, String name) {
        // Canonical paths resolve ".", ".." and symbolic links. A name such as "../other"
        // therefore canonicalises outside base and fails the prefix test, and a name of "."
        // resolves to base itself and is rejected as well.
        File child = new File(base, name);
        try {
            String basePath = base.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/rules2 from passing as a child
            // of /data/rules. A root path already ends with the separator, so none is added.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!child.getCanonicalPath().startsWith(prefix))
                throw new IllegalArgumentException("Invalid name: " + name);
        } catch (IOException e) {
            // An I/O error during canonicalisation is treated as an invalid name, with the
            // original exception kept as the cause.
            throw new IllegalArgumentException("Invalid name: " + name, e);
        }
        return child;
    }

    private void readRuleInto(DataFile<DlpRule> ruleFile, List<DlpRule> target) {
        try {
            // Read and decode errors are caught per file and logged as warnings with their cause,
            // and target is left unchanged for that file.
            target.add(ruleFile.read());
        } catch (Exception e) {
            logWarning(strings[5], e);
        }
    }

    private void saveDefaultRules(String accountName) {
        boolean b = DlpRuleService.skipAfterMatch;
        try {
            // The catch sits outside the loop, so the first failed save stops the remaining
            // defaults from being written and is only logged.
            for (DlpRule rule : defaultRules) {
                saveRule(accountName, rule);
                if (b)
                    break;
            }
        } catch (DlpRuleException2 e) {
            logWarning(strings[3], e);
        }
    }

    private DataFile<DlpRule> openRuleFile(String accountName, String ruleName) throws Exception {
        File DLPRuleDirectory = getRuleDirectory(accountName);
        ensureDirectory(DLPRuleDirectory);
        File file = resolveChild(DLPRuleDirectory, ruleName);
        return new ComponentFile<DlpRule>(new FileSource(file), codec);
    }

    private void ensureDirectory(File DLPRuleDirectory) throws Exception {
        // FileTools.createDirectory is called only when the path is not already a directory, so
        // repeated saves skip creation.
        if (!DLPRuleDirectory.isDirectory())
            FileTools.createDirectory(DLPRuleDirectory);
    }

    private void logWarning(String message, Throwable cause) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, message, cause);
    }

    // Decoding of the obfuscated string constants above.
    private static char[] decodeChars(String text) {
        char[] result = text.toCharArray();
        if (result.length < 2)
            result[0] ^= 10;
        return result;
    }

    private static String decodeString(char[] value) {
        int n = value.length;
        // Each character is XORed with a key chosen by its index modulo 5 from a cycle of five
        // values. For example, index 7 gives 7 % 5 = 2 and key 114.
        for (int i = 0; n > i; i++) {
            value[i] ^= i % 5 == 0 ? 89
                    : i % 5 == 1 ? 107
                    : i % 5 == 2 ? 114
                    : i % 5 == 3 ? 101
                    : 10;
        }
        return new String(value).intern();
    }
}
