package com.elrorio.inet.mft.subsystems;

/**
 * What a licence type allows: the services that may be created, the features that may run and the limits
 * of users, folder depth and connections.
 */
public interface ServiceDescriptorProvider {

    /**
     * The limits are returned as CipherConfig values.
     */
    CipherConfig getUserLimit();

    CipherConfig getFolderDepthLimit();

    CipherConfig getConnectionLimit();

    Class[] getServiceTypes();

    boolean allowsPassThroughRequest2();

    boolean getFeatureSettings();

    boolean hidesNotice();

    boolean allowsNoOpRequest2();

    boolean allowsNoOpRequest();

    /**
     * Whether a service of the given class may be created under this licence type.
     */
    boolean allowsType(Class type);

    boolean allowsPassThroughRequest();
}
