/*
 * Describes file-based log settings: a directory, a strategy name and a file size. The strategy
 * names and toString labels are decoded once in the static block, which must assign the strategy
 * constants before it builds ALL_STRATEGIES from them. The full and copy constructors validate
 * through the setters, while the no-argument constructor assigns the defaults directly. Equality
 * and hashing depend on the directory only.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileLogServiceDescriptor implements LogServiceDescriptor {

    public static final String DAILY_STRATEGY;
    public static final String WEEKLY_STRATEGY;
    public static final String MONTHLY_STRATEGY;
    public static final String FILE_SIZE_STRATEGY;
    public static final String DEFAULT_STRATEGY;
    /**
     * 100 * 1024 = 102400.
     */
    public static final long DEFAULT_FILE_SIZE = 100 * 1024L;

    /**
     * Holds DEFAULT_STRATEGY, WEEKLY_STRATEGY, MONTHLY_STRATEGY and FILE_SIZE_STRATEGY, in that
     * order.
     */
    public static final String[] ALL_STRATEGIES;

    private String directory;
    private String strategyName;
    private long fileSize;
    private static final String[] STRINGS;

    static {
        String[] strings = new String[4];
        MONTHLY_STRATEGY = decode(toChars(""));
        WEEKLY_STRATEGY = decode(toChars(""));
        DAILY_STRATEGY = decode(toChars(""));
        DEFAULT_STRATEGY = decode(toChars(""));
        FILE_SIZE_STRATEGY = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        STRINGS = strings;
        // Must come after the constants above are assigned, because the compiler refuses to read a
        // blank final before its assignment.
        ALL_STRATEGIES = new String[] {
                DEFAULT_STRATEGY,
                WEEKLY_STRATEGY,
                MONTHLY_STRATEGY,
                FILE_SIZE_STRATEGY
        };
    }

    public FileLogServiceDescriptor(String directory, String strategyName, long fileSize) {
        setDirectory(directory);
        setStrategyName(strategyName);
        setFileSize(fileSize);
    }

    public FileLogServiceDescriptor(FileLogServiceDescriptor descriptor) {
        this(descriptor.directory,descriptor.strategyName,descriptor.fileSize);
    }

    /**
     * Skips the setters, so the empty directory is not checked; the strategy and size take
     * DEFAULT_STRATEGY and 102400.
     */
    public FileLogServiceDescriptor() {
        this.directory = "";
        strategyName = DEFAULT_STRATEGY;
        fileSize = DEFAULT_FILE_SIZE;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        Assert.notNull(strategyName);
        // Any non-null name is accepted; it is not compared against ALL_STRATEGIES.
        this.strategyName = strategyName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        // Zero is accepted; only negative sizes fail the check, which uses STRINGS[0] as its
        // message.
        Assert.greaterOrEqual(fileSize, 0L, STRINGS[0]);
        this.fileSize = fileSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileLogServiceDescriptor that = (FileLogServiceDescriptor) o;

        // Two descriptors for one directory are equal even when their strategies or sizes differ.
        return directory.equals(that.directory);
    }

    @Override
    public int hashCode() {
        return directory.hashCode();
    }

    @Override
    public String toString() {
        return STRINGS[2] + directory + '\'' +
                STRINGS[3] + strategyName + '\'' +
                STRINGS[1] + fileSize +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only strings shorter than two characters.
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
