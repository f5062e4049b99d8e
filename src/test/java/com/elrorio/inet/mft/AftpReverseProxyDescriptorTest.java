package com.elrorio.inet.mft;

import com.elrorio.filetransfer.AftpFileTransfer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** An AFTP reverse proxy as the resource factory opens it and as the virtual file resolver copies it per user. */
class AftpReverseProxyDescriptorTest {

    @Test
    void securityModesMapToTheTransferModesAndTheProtectedOnesUseAKey() {
        for (AftpReverseProxyDescriptor.SecurityMode mode : AftpReverseProxyDescriptor.SecurityMode.values()) {
            assertEquals(mode.name(), mode.asFileTransferSecurityMode().name());
        }
        assertSame(AftpFileTransfer.SecurityMode.FULL_TIME_PROTECTED,
                AftpReverseProxyDescriptor.SecurityMode.FULL_TIME_PROTECTED.asFileTransferSecurityMode());
        assertFalse(AftpReverseProxyDescriptor.KEY_USAGE.get(AftpReverseProxyDescriptor.SecurityMode.NO_PROTECTION));
        assertTrue(AftpReverseProxyDescriptor.KEY_USAGE.get(AftpReverseProxyDescriptor.SecurityMode.AUTHENTICATION_PROTECTED));
    }

    @Test
    void aCopyTakesTheUsersCredentialsWithoutChangingTheResource() {
        AftpReverseProxyDescriptor resource = new AftpReverseProxyDescriptor("proxy", "files.example.org", 3001, 5000L,
                AftpReverseProxyDescriptor.SecurityMode.NO_PROTECTION, null, null, true, null,
                RemoteDirectory.NULL_DIRECTORY, null, null);

        AftpReverseProxyDescriptor copy = (AftpReverseProxyDescriptor) resource.copy();
        copy.setUsername("alice");
        copy.setPassword("secret");

        assertEquals("files.example.org", copy.getHost());
        assertEquals(3001, copy.getPort());
        assertEquals(Long.valueOf(5000L), copy.getTimeoutMillis());
        assertTrue(copy.getUsingCredentials());
        assertNull(resource.getUsername());
        assertNotEquals(resource, copy);
    }
}
