/*
 * Builds IPAuthorizationService instances for BaseService from IPAuthorizationServiceDescriptor
 * entries. The instance gets the descriptor's maximum attempts, maximum timeout and restoring
 * timeout. Unlike IPAccessServiceFactory it handles no requests of its own and offers no default
 * descriptor.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class IPAuthorizationServiceFactory extends BaseService {

  /**
   * Type name passed to BaseService for the instances this factory manages.
   */
  private static final String typeName;

  static {
    typeName = decryptString(xorChars(""));
  }

  public IPAuthorizationServiceFactory(String instancesSelectorTag, DataFileProvider dataFileProvider) {
    super(typeName, instancesSelectorTag, dataFileProvider);
  }

  @Override
  protected boolean supports(ServiceDescriptor descriptor) {
    // Exact class equality, so descriptor subclasses are not accepted.
    return IPAuthorizationServiceDescriptor.class == descriptor.getClass();
  }

  @Override
  protected ServiceDescriptor getDefaultDescriptor() {
    // Returns null, so this factory supplies no default descriptor of its own.
    return null;
  }

  @Override
  protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
    IPAuthorizationServiceDescriptor ipAuthorizationServiceDescriptor = (IPAuthorizationServiceDescriptor) descriptor;
    // The service constructor rejects negative values, so a descriptor holding one fails at
    // creation time.
    return new IPAuthorizationService(
      ipAuthorizationServiceDescriptor.getMaxAttempts(),
      ipAuthorizationServiceDescriptor.getMaxTimeout(),
      ipAuthorizationServiceDescriptor.getRestoringTimeout()
    );
  }

  private static char[] xorChars(String s)
  {
    char ac[] = s.toCharArray();
    if(ac.length < 2)
      ac[0] = (char)(ac[0] ^ 8);
    return ac;
  }

  /**
   * XORs each char with a key chosen by its index modulo 5, changing the array in place, and
   * interns the result.
   */
  private static String decryptString(char ac[])
  {
    for(int j = 0; j < ac.length; j++)
    {
      int i;
      switch(j % 5)
      {
      case 0:
        i = 47;
        break;

      case 1:
        i = 68;
        break;

      case 2:
        i = 74;
        break;

      case 3:
        i = 74;
        break;

      default:
        i = 8;
        break;
      }
      ac[j] = (char)(ac[j] ^ i);
    }
    return (new String(ac)).intern();
  }
}
