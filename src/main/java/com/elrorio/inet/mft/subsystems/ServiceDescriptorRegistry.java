/*
 * Supplies a fixed set of service descriptor types along with limits and feature switches.
 * getServiceTypes copies the 45 descriptor classes into a new array on every call, and
 * isDescriptorClass tests membership in that same list. allowsType tests membership in a separate
 * two-entry list holding AccountQuotaService and SearchingService. The three limit getters each
 * return a new CipherConfig built from Integer.MAX_VALUE and 0. The six boolean switches each
 * return a constant.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AddressBookServiceDescriptor;
import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.DropZoneServiceDescriptor;
import com.elrorio.inet.mft.FileRecordStoreServiceDescriptor;
import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.TradingPartnerServiceDescriptor;
import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.WebThemeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.security.transfer.AccountQuotaService;
import com.elrorio.util.CollectionTools;

import java.util.List;

public class ServiceDescriptorRegistry implements ServiceDescriptorProvider {

    /**
     * The raw Class array is cast to the generic element type because Java cannot create a generic
     * array directly, so the cast is unchecked. Both getServiceTypes and isDescriptorClass read
     * this one list, so a new descriptor type only needs to be added here. List.contains compares
     * classes by equality, so a subclass of a listed descriptor does not match.
     */
    private static final List<Class<? extends ServiceDescriptor>> descriptorClasses = CollectionTools.list(
            (Class<? extends ServiceDescriptor>[]) new Class[]{
                    StatisticsServiceDescriptor.class,
                    FtpServiceDescriptor.class,
                    SftpServiceDescriptor.class,
                    AftpServiceDescriptor.class,
                    HttpServiceDescriptor.class,
                    WebDavServiceDescriptor.class,
                    FileLogServiceDescriptor.class,
                    DBLogServiceDescriptor.class,
                    SyslogServiceDescriptor.class,
                    FileRecordStoreServiceDescriptor.class,
                    FileStoreServiceDescriptor.class,
                    DBStoreServiceDescriptor.class,
                    AccountAuthenticationServiceDescriptor.class,
                    DBAccessAuthenticationServiceDescriptor.class,
                    DBAuthenticationServiceDescriptor.class,
                    LDAPAccessAuthenticationServiceDescriptor.class,
                    LDAPAuthenticationServiceDescriptor.class,
                    CustomAuthenticationServiceDescriptor.class,
                    PamAuthenticationServiceDescriptor.class,
                    NtlmServiceDescriptor.class,
                    PFServiceDescriptor.class,
                    ReportServiceDescriptor.class,
                    TimeAccessServiceDescriptor.class,
                    IPAccessServiceDescriptor.class,
                    IPAuthorizationServiceDescriptor.class,
                    AccountAuthorizationServiceDescriptor.class,
                    MaxConcurrentConnectionsServiceDescriptor.class,
                    MaxFileDownloadSizeServiceDescriptor.class,
                    MaxFileUploadSizeServiceDescriptor.class,
                    MaxIPConnectionsServiceDescriptor.class,
                    MaxSessionDownloadsServiceDescriptor.class,
                    MaxSessionUploadsServiceDescriptor.class,
                    MaxUploadsServiceDescriptor.class,
                    MaxDownloadsServiceDescriptor.class,
                    MaxTransfersServiceDescriptor.class,
                    UploadLimitServiceDescriptor.class,
                    EventServiceDescriptor.class,
                    DirectoryMonitorServiceDescriptor.class,
                    ResourceServiceDescriptor.class,
                    PasswordServiceDescriptor.class,
                    AccountTemplateServiceDescriptor.class,
                    DropZoneServiceDescriptor.class,
                    WebThemeServiceDescriptor.class,
                    TradingPartnerServiceDescriptor.class,
                    AddressBookServiceDescriptor.class
            }
    );

    /**
     * Raw-typed list read only by allowsType. Any class other than these two entries, including
     * their subclasses, gives false.
     */
    private static final List quotaClasses = CollectionTools.list(
            (Class[]) new Class[]{
                    AccountQuotaService.class,
                    SearchingService.class
            }
    );

    /**
     * 2147483647 is Integer.MAX_VALUE passed as a long. A new CipherConfig is created on every
     * call, and what its two values mean is defined by CipherConfig.
     */
    public CipherConfig getUserLimit() {
        return new CipherConfig(2147483647L, 0L);
    }

    /**
     * Built from the same two values as getUserLimit.
     */
    public CipherConfig getFolderDepthLimit() {
        return new CipherConfig(2147483647L, 0L);
    }

    /**
     * Built from the same two values as the other two limit getters.
     */
    public CipherConfig getConnectionLimit() {
        return new CipherConfig(2147483647L, 0L);
    }

    /**
     * toArray with a presized array fills and returns that array, so every call gives a fresh
     * 45-element Class[] that callers can alter without touching the registry's list.
     */
    public Class[] getServiceTypes() {
        return descriptorClasses.toArray(new Class[descriptorClasses.size()]);
    }

    /**
     * Constant true. No field or argument affects it.
     */
    public boolean allowsPassThroughRequest2() {
        return true;
    }

    /**
     * Constant true, even though the name suggests a settings object.
     */
    public boolean getFeatureSettings() {
        return true;
    }

    public boolean allowsNoOpRequest2() {
        return true;
    }

    public boolean allowsNoOpRequest() {
        return true;
    }

    /**
     * The only switch in this class that returns false.
     */
    public boolean hidesNotice() {
        return false;
    }

    /**
     * Exact class match against the 45 descriptor types, so it agrees with every element returned
     * by getServiceTypes.
     */
    public boolean isDescriptorClass(Class c) {
        return descriptorClasses.contains(c);
    }

    /**
     * The two classes accepted here are not in the descriptor list, so every class from
     * getServiceTypes gives false.
     */
    public boolean allowsType(Class clazz) {
        return quotaClasses.contains(clazz);
    }

    /**
     * Constant true, like allowsPassThroughRequest2.
     */
    public boolean allowsPassThroughRequest() {
        return true;
    }

}
