/*
 * Builds TimeAccessService instances for the BaseService framework from
 * TimeAccessServiceDescriptor configuration. supports accepts only descriptors whose runtime class
 * is exactly TimeAccessServiceDescriptor, so the cast in createService holds for any descriptor
 * that passed that check. No default descriptor is supplied, since getDefaultDescriptor returns
 * null.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class TimeAccessServiceFactory extends BaseService {

  /**
   * This is resolved during class initialisation, before any constructor hands it to BaseService.
   */
  private static final String serviceName = decryptString(xorChars(""));

  public TimeAccessServiceFactory(String fileExtension, DataFileProvider dfp) {
    super(serviceName, fileExtension, dfp);
  }

  @Override
  protected boolean supports(ServiceDescriptor serviceDescriptor) {
    // This compares exact classes rather than using instanceof, so subclasses of
    // TimeAccessServiceDescriptor are not accepted.
    return TimeAccessServiceDescriptor.class == serviceDescriptor.getClass();
  }

  @Override
  protected ServiceDescriptor getDefaultDescriptor() {
    return null;
  }

  @Override
  protected Service<EventContext> createService(ServiceDescriptor sd, EventContext context)
      throws Exception {
    TimeAccessServiceDescriptor tasd = (TimeAccessServiceDescriptor) sd;
    // The descriptor's rule list is passed on directly, and the service later locks on that same
    // list object when it checks requests.
    return new TimeAccessService(tasd.getRules(), tasd.isEnabled());
  }

  // XOR-decoding of the obfuscated string literal
  private static char[] xorChars(String str) {
    char[] arr = str.toCharArray();
    if (arr.length < 2) arr[0] ^= 8;
    return arr;
  }

  private static String decryptString(char[] arr) {
    int j = arr.length;
    char[] ca = arr;
    for (int i = 0; j > i; i++) {
      ca[i] ^= switch (i % 5) {
        case 0 -> 67;
        case 1 -> 50;
        case 2 -> 31;
        case 3 -> 93;
        default -> 8;
      };
    }
    return new String(ca).intern();
  }
}
