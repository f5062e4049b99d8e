package com.elrorio.inet.vfs;

import java.util.ArrayList;
import java.util.List;

/**
 * Data loss prevention settings of a virtual folder: whether they apply, and the rules that decide
 * how files matched by a rule may be shared.
 */
public class DataLossPrevention {

    /** What may be done with a file that a rule matched. */
    public enum Access {
        ALLOW_ALL,
        DENY_AD_HOC,
        DENY_ALL
    }

    /**
     * Ties a named rule to the access it allows; a disabled entry stays in the list.
     */
    public static class Entry {

        private String ruleName;
        private Access access;
        private boolean enabled;

        public Entry() {
        }

        public Entry(String ruleName, Access access, boolean enabled) {
            this.ruleName = ruleName;
            this.access = access;
            this.enabled = enabled;
        }

        public String getRuleName() {
            return ruleName;
        }

        public void setRuleName(String ruleName) {
            this.ruleName = ruleName;
        }

        public Access getAccess() {
            return access;
        }

        public void setAccess(Access access) {
            this.access = access;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private List<Entry> entries = new ArrayList<Entry>();
    private boolean enabled;

    public DataLossPrevention() {
    }

    public DataLossPrevention(List<Entry> entries, boolean enabled) {
        // Copies the list, so later changes to the caller's list don't reach it; the entries
        // themselves are shared. A null list throws.
        this.entries = new ArrayList<Entry>(entries);
        this.enabled = enabled;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Keeps the given list itself, with no copy, unlike the constructor.
     */
    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
