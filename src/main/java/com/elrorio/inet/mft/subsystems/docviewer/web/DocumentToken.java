package com.elrorio.inet.mft.subsystems.docviewer.web;

/**
 * The document a viewer request was let in for: the requested entry and the logical name of its converted copy.
 */
class DocumentToken {

    private final String entry;
    private final String logicalName;

    /**
     * Immutable pair. Both values are stored exactly as given.
     */
    DocumentToken(String entry, String logicalName) {
        this.entry = entry;
        this.logicalName = logicalName;
    }

    String getEntry() {
        return entry;
    }

    String getLogicalName() {
        return logicalName;
    }
}
