package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.net.NetTools;
import com.elrorio.util.net.TransportAddress;

/**
 * Settings of a domain's AFTP service: the address it listens at, the key it protects sessions with,
 * and whether clients must protect their sessions. A bean, so that the settings' XML writer stores it.
 */
@SuppressObfuscation
public class AftpServiceDescriptor implements TransportServiceDescriptor {

    /** The transport an AFTP service uses; the settings' XML writer is told of it. */
    public enum TransportType {
    }

    private TransportAddress address;
    private String keyAlias;
    private boolean protectionRequired;

    public AftpServiceDescriptor(TransportAddress address, String keyAlias, boolean protectionRequired) {
        // The address and alias must be non-null here, but the setters don't check this.
        Assert.notNull(address);
        this.address = address;
        Assert.notNull(keyAlias);
        this.keyAlias = keyAlias;
        this.protectionRequired = protectionRequired;
    }

    public AftpServiceDescriptor() {
        // Placeholder values for the bean: an empty host, port 0, an empty alias and no required
        // protection.
        this(new TransportAddress("", 0), "", false);
    }

    public TransportAddress getAddress() {
        return address;
    }

    public void setAddress(TransportAddress address) {
        this.address = address;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public boolean isProtectionRequired() {
        return protectionRequired;
    }

    public void setProtectionRequired(boolean protectionRequired) {
        this.protectionRequired = protectionRequired;
    }

    // one service per port of a host; a service bound to all addresses takes the port on every host
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AftpServiceDescriptor that = (AftpServiceDescriptor) o;
        return NetTools.sameBinding(address.getHost(), address.getPort(), that.address.getHost(), that.address.getPort());
    }

    @Override
    public int hashCode() {
        // Only the port is hashed, because descriptors with different host forms can still be
        // equal on the same port. This keeps hashCode consistent with equals.
        return address.getPort();
    }

    @Override
    public String toString() {
        // A host h and port 990 give "h:990".
        return address.getHost() + ':' + address.getPort();
    }
}
