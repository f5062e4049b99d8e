/*
 * Wraps an array of DirectoryMonitor objects, requires it to be non-null, and renders it as text
 * through ArrayTools.toString behind a prefix decoded at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class DirectoryMonitorServiceDescriptor implements ServiceDescriptor {
    
    private DirectoryMonitor[] monitors;
    private static final String TO_STRING_PREFIX = decode(toChars(""));

    public DirectoryMonitorServiceDescriptor(DirectoryMonitor[] monitors) {
        setMonitors(monitors);
    }

    public DirectoryMonitorServiceDescriptor() {
        // Starts with an empty array so getMonitors never returns null.
        this(new DirectoryMonitor[0]);
    }

    public DirectoryMonitorServiceDescriptor(DirectoryMonitorServiceDescriptor descriptor) {
        // Cloning gives the copy its own array slots, but the clone is shallow, so the monitor
        // objects themselves are shared with the source.
        this((DirectoryMonitor[]) descriptor.monitors.clone());
    }

    public DirectoryMonitor[] getMonitors() {
        // Returns the stored array itself, so writes into it change this descriptor.
        return monitors;
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        // Keeps the caller's array without copying it.
        this.monitors = monitors;
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + ArrayTools.toString(monitors) +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Applies only to strings shorter than two characters.
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
