/*
 * Checks the limits reported by ServiceDescriptorRegistry and ServiceDescriptorRegistry2: whether
 * a service type is allowed, the user limit and the folder depth limit.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicencePolicyTest {

    @Test
    void fullLicenceAllowsSearchingAndUnlimitedUsers() {
        ServiceDescriptorProvider policy = new ServiceDescriptorRegistry();
        assertTrue(policy.allowsType(SearchingService.class));
        // isBefore must return false for a count of 1000 with a null date.
        assertFalse(policy.getUserLimit().isBefore(1000, null, 0L));
    }

    @Test
    void expiredLicenceFallsBackToTheLowerLimit() {
        CipherConfig limit = new ServiceDescriptorRegistry2().getFolderDepthLimit();
        long expired = System.currentTimeMillis() - 1000L;
        // Without a date the depth limit picks 5. With a date one second in the past it picks 0,
        // the same as the second argument.
        assertEquals(5L, limit.pickValue(null, 0L));
        assertEquals(0L, limit.pickValue(new java.util.Date(expired), 0L));
    }
}
