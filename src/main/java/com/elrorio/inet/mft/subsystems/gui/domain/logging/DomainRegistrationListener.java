/*
 * Callback that receives a domain's name and the Registry key under which its log service
 * descriptor has just been stored.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface DomainRegistrationListener {

    void onRegistered(String domainName, String registryKey);

}
