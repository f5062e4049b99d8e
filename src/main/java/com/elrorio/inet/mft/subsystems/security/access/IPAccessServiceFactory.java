/*
 * Builds IPAccessService instances from IPAccessServiceDescriptor entries through BaseService. It
 * also answers requests that read or replace the rules of a named instance. A replace updates the
 * running service first, then its stored descriptor, then saves that descriptor. On dispose it
 * copies every live service's rules into its descriptor and saves them all before the base class
 * disposes the services.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.IpAccessRulesRequest;
import com.elrorio.inet.mft.IpAccessRulesHandler;
import com.elrorio.inet.mft.IpAccessRulesRequest2;
import com.elrorio.inet.mft.IpAccessRulesRequestHandler;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class IPAccessServiceFactory extends BaseService
  implements IpAccessRulesHandler, IpAccessRulesRequestHandler {

  /**
   * Type name passed to BaseService for the instances this factory manages.
   */
  private static final String typeName;

  static {
    typeName = decryptString(xorChars(""));
  }

  public IPAccessServiceFactory(String instancesSelectorTag, DataFileProvider dataFileProvider) {
    super(typeName, instancesSelectorTag, dataFileProvider);
  }

  /**
   * Looks up the service by request name and copies its rules into the request; an unknown name or
   * a service of another type surfaces as a RequestException.
   */
  public synchronized void handle(IpAccessRulesRequest request, EventContext context) throws Request.RequestException {
    try {
      request.setRules(((IPAccessService)getService(request.getName())).getRules());
    } catch (Exception e) {
      throw new Request.RequestException(request, e);
    }
  }

  /**
   * Synchronized like the read handler, so reads and replacements on this factory never
   * interleave.
   */
  public synchronized void handle(IpAccessRulesRequest2 request, EventContext context) throws Request.RequestException {
    try {
      String name = request.getName();
      ((IPAccessService) getService(name)).setRules(request.getIpAccessRules());

      IPAccessServiceDescriptor descriptor = new IPAccessServiceDescriptor(request.getIpAccessRules());
      updateDescriptor(request.getName(), descriptor);
      saveDescriptor(name, descriptor);
    } catch (Exception e) {
      throw new Request.RequestException(request, e);
    }
  }

  @Override
  protected boolean supports(ServiceDescriptor descriptor) {
    // Exact class equality, so descriptor subclasses are not accepted.
    return IPAccessServiceDescriptor.class == descriptor.getClass();
  }

  @Override
  protected ServiceDescriptor getDefaultDescriptor() {
    // Used when no stored descriptor exists; the rules come from the no-argument descriptor.
    return new IPAccessServiceDescriptor();
  }

  @Override
  protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
    IPAccessServiceDescriptor ipAccessServiceDescriptor = (IPAccessServiceDescriptor) descriptor;
    return new IPAccessService(ipAccessServiceDescriptor.getRules());
  }

  @Override
  protected void actualDispose() {
    // Descriptors are refreshed first because blocks and unblocks made through IPAccessService
    // requests change only the live rules, not the descriptors.
    updateDescriptors();
    saveAll();
    super.actualDispose();
  }

  @Override
  protected void attach() {
    // The base class attaches first, and detach undoes the steps in reverse order.
    super.attach();
    context.attach(this, IpAccessRulesRequest.class);
    context.attach(this, IpAccessRulesRequest2.class);
  }

  @Override
  protected void detach() {
    context.detach(this, IpAccessRulesRequest.class);
    context.detach(this, IpAccessRulesRequest2.class);
    super.detach();
  }

  private void updateDescriptors() {
    // Each pair holds a descriptor and its service; with the flag set only the first pair is
    // refreshed.
    for(Pair pair : services.values()) {
      IPAccessService service = (IPAccessService) pair.getSecond();
      pair.setFirst(new IPAccessServiceDescriptor(service.getRules()));
      if (PasswordComplianceService.singlePassEnabled) {
        break;
      }
    }
  }

  private static char[] xorChars(String s)
  {
    char ac[] = s.toCharArray();
    if(ac.length < 2)
      ac[0] = (char)(ac[0] ^ 0xb);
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
        i = 42;
        break;

      case 1:
        i = 61;
        break;

      case 2:
        i = 91;
        break;

      case 3:
        i = 120;
        break;

      default:
        i = 11;
        break;
      }
      ac[j] = (char)(ac[j] ^ i);
    }
    return (new String(ac)).intern();
  }
}
