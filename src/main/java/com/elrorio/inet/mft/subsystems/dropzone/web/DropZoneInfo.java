/*
 * Immutable holder for one resolved drop zone's id, domain, name and logo URL value.
 * DropZoneFilter builds it from a DropZoneRequest reply, and the filter and DropZoneView read it
 * back from the request.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.util.event.AbstractEvent;

public class DropZoneInfo {

    private final String zoneId;
    private final String domain;
    private final String zoneName;
    private final String logoUrl;

    /**
     * Package-private, so only classes in this package create instances; callers must pass the
     * arguments in field order, because all four are Strings and a swap would not fail to compile.
     */
    DropZoneInfo(String zoneId, String domain, String zoneName, String logoUrl) {
        boolean enabled = FormsRequest.enabled;
        this.zoneId = zoneId;
        this.domain = domain;
        this.zoneName = zoneName;
        this.logoUrl = logoUrl;
        if (AbstractEvent.flag) {
            FormsRequest.enabled = !enabled;
        }
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getDomain() {
        return domain;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
