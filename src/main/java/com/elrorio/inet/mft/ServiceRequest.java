/*
 * Carries a service descriptor, service name, user name and location to a ServiceRequestHandler;
 * accept returns the handler's own boolean. All four values must be non-null at construction and
 * are fixed afterward, so the getters never return null. onNotHandled throws
 * RequestNotHandledException. toString builds its text from the descriptor, service name and
 * location, with literal pieces from STRINGS; the user name is not part of it.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceRequest implements Request<ServiceRequestHandler> {
   private final ServiceDescriptor descriptor;
   private final String serviceName;
   private final String userName;
   private final String location;
   private static final String[] STRINGS = {decodeString(toKeyChars("")), decodeString(toKeyChars("")),
         decodeString(toKeyChars("")),
         decodeString(toKeyChars(""))};

   public ServiceRequest(ServiceDescriptor descriptor, String serviceName, String userName, String location) {
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
      Assert.notNull(serviceName);
      this.serviceName = serviceName;
      Assert.notNull(userName);
      this.userName = userName;
      Assert.notNull(location);
      this.location = location;
   }

   /**
    * The handler's result is passed through rather than a fixed true.
    */
   public boolean accept(ServiceRequestHandler handler, EventContext context) throws RequestException {
      return handler.handle(this, context);
   }

   public void onNotHandled() throws RequestException {
      throw new RequestNotHandledException(this);
   }

   public ServiceDescriptor getDescriptor() {
      return this.descriptor;
   }

   public String getServiceName() {
      return this.serviceName;
   }

   public String getUserName() {
      return this.userName;
   }

   public String getLocation() {
      return this.location;
   }

   @Override
   public String toString() {
      // STRINGS[1] and STRINGS[0] are appended back to back between the service name and the
      // location; the entries are used in the order 2, 3, 1, 0.
      return STRINGS[2] + this.descriptor + STRINGS[3] + this.serviceName + '\'' + STRINGS[1] + STRINGS[0] + this.location + '\'' + '}';
   }

   // Decodes the obfuscated string table.
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 40);
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;
      char[] buffer = chars;
      // XORs each char in place with a key chosen by i % 5, so position 4 uses the default branch.
      for (int i = 0; (length = length) > i; ++i) {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         int keyIndex = i % 5;
         byte key;
         switch (keyIndex) {
            case 0:
               key = 71;
               break;
            case 1:
               key = 36;
               break;
            case 2:
               key = 43;
               break;
            case 3:
               key = 92;
               break;
            default:
               key = 40;
         }

         target[index] = (char)(current ^ key);
      }

      // Interning makes equal strings from separate calls the same instance.
      return (new String(buffer)).intern();
   }
}
