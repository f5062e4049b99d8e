package com.elrorio.util;

/**
 * Unix file mode: file type bits and read/write/execute permissions of owner, group and others.
 */
public class UnixFilePermissions {

    private final int mode;

    /**
     * @param type the file type bits (040000 directory, 0100000 regular file)
     */
    public UnixFilePermissions(int type,
                               boolean ownerRead, boolean ownerWrite, boolean ownerExecute,
                               boolean groupRead, boolean groupWrite, boolean groupExecute,
                               boolean othersRead, boolean othersWrite, boolean othersExecute) {
        boolean[] bits = {ownerRead, ownerWrite, ownerExecute, groupRead, groupWrite, groupExecute,
                othersRead, othersWrite, othersExecute};
        // The type bits are ORed in as given; they aren't checked.
        int value = type;
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                // 0400 octal is owner read; shifting right by i walks the nine bits, e.g. i=4
                // gives 0020 (group write). Type 0100000 with rw-r--r-- gives 0100644.
                value |= 0400 >> i;
            }
        }
        this.mode = value;
    }

    /**
     * @return the mode as a number, type bits included
     */
    public int toInteger() {
        return mode;
    }
}
