/*
 * Callback contract told when file entries are added, replaced or removed.
 */
package com.elrorio.inet.mft.subsystems;

public interface CertificateChangeListener {

    void onAdded(FileEntry2 entry);

    void onReplaced(FileEntry2 oldEntry, FileEntry2 newEntry);

    void onRemoved(FileEntry2 entry);

}
