package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.util.gui.tools.LoadDataAction;

/** Hands the logo that the user loaded to the WebDAV settings panel. */
final class LogoDataHolder implements LoadDataAction.DataHolder {

    private final WebDavConfigurationPanel owner;

    LogoDataHolder(WebDavConfigurationPanel owner) {
        this.owner = owner;
    }

    /**
     * The loaded bytes go to the panel unchanged. Nothing here checks their format or size.
     */
    public void setData(byte[] data) {
        owner.setLogo(data);
    }
}
