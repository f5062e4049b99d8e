/*
 * Picks, for a negotiated version, the factory with the highest version not above it and delegates
 * creation to it. For example, with factories 1 to 4, version 2 gets factory 2 and version 6 gets
 * factory 4.
 */
package com.elrorio.inet.sftp.requests;

/** Hands out the requests of the negotiated protocol version: those of the highest factory not above it. */
public class SftpRequestFactory {

    private final RequestFactory[] factories;

    public SftpRequestFactory(RequestFactory[] factories) {
        this.factories = factories;
    }

    public AttributesRequest getAttributesRequest(int version) {
        return getFactory(version).createAttributesRequest();
    }

    public RealPathRequest getRealPathRequest(int version) {
        return getFactory(version).createRealPathRequest();
    }

    public SetAttributesRequest getSetAttributesRequest(int version) {
        return getFactory(version).createSetAttributesRequest();
    }

    protected RequestFactory getFactory(int version) {
        RequestFactory best = null;
        for (RequestFactory each : factories) {
            // The strict greater-than keeps the first of two factories that have equal versions.
            if (each.getVersion() <= version && (best == null || each.getVersion() > best.getVersion())) {
                best = each;
            }
        }
        if (best == null) {
            // When no factory is at or below the version, as for version 0 here, the call fails
            // with the version as the message.
            throw new IllegalArgumentException(String.valueOf(version));
        }
        return best;
    }
}
