package com.elrorio.inet.mft.subsystems;

/**
 * The policy of a licence of no known type: no service may be created, no feature runs and every limit is zero.
 */
public class DefaultServiceDescriptorProvider implements ServiceDescriptorProvider {

    /**
     * Both values are zero, as for every limit here.
     */
    public CipherConfig getUserLimit() {
        return new CipherConfig(0L, 0L);
    }

    public CipherConfig getFolderDepthLimit() {
        return new CipherConfig(0L, 0L);
    }

    public CipherConfig getConnectionLimit() {
        return new CipherConfig(0L, 0L);
    }

    /**
     * An empty array rather than null, so callers can iterate without a null check.
     */
    public Class[] getServiceTypes() {
        return new Class[0];
    }

    public boolean allowsPassThroughRequest2() {
        return false;
    }

    public boolean getFeatureSettings() {
        return false;
    }

    public boolean hidesNotice() {
        return false;
    }

    public boolean allowsNoOpRequest2() {
        return false;
    }

    public boolean allowsNoOpRequest() {
        return false;
    }

    /**
     * Rejects every type, whatever is passed, null included.
     */
    public boolean allowsType(Class type) {
        return false;
    }

    public boolean allowsPassThroughRequest() {
        return false;
    }
}
