package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryPredicate;

/** A data loss prevention entry of a virtual folder as the user pages show it. */
@SuppressObfuscation
public class DlpEntryVO {

    private final String id;
    private String rule;
    private String access;
    private boolean enabled;

    public static DlpEntryVO valueOf(DataLossPrevention.Entry entry) {
        DlpEntryVO result = new DlpEntryVO(generateId(entry));
        result.rule = entry.getRuleName();
        result.access = entry.getAccess() != null ? entry.getAccess().name() : null;
        result.enabled = entry.isEnabled();
        return result;
    }

    private static String generateId(DataLossPrevention.Entry entry) {
        return new MD5(entry.getRuleName()).getHash();
    }

    private DlpEntryVO(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getRule() {
        return rule;
    }

    public String getAccess() {
        return access;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static final class Finder extends UnaryPredicate<DataLossPrevention.Entry> {
        private final String id;

        public Finder(String id) {
            Assert.notNull(id);
            this.id = id;
        }

        @Override
        public boolean evaluate(DataLossPrevention.Entry entry) {
            return id.equals(generateId(entry));
        }
    }
}
