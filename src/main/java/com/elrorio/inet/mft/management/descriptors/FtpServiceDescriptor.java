/*
 * Describes where a transfer service listens, as a mutable value: a host, a port, a type string
 * and an optional key alias. Its type constants, default host and toString labels are strings
 * built at class load by an XOR pass with this class's own key values. equals and hashCode look
 * only at host and port, so two descriptors that differ only in type or key alias compare equal.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

public class FtpServiceDescriptor implements TransportServiceDescriptor {

   public static final int DEFAULT_PORT = 21;
   public static final String REGULAR;
   public static final String EXPLICIT_SSL;
   public static final String FORCED_SSL;
   public static final String IMPLICIT_SSL;
   public static final String DEFAULT_TYPE;
   public static final String[] SUPPORTED_TYPES;

   private String host;
   private int port;
   private String type;
   private String keyAlias;

   /**
    * Host and type are checked for null here, but the port is not validated; only setPort checks
    * it.
    */
   public FtpServiceDescriptor(String host, int port, String type, String keyAlias) {
      Assert.notNull(host);
      this.host = host;
      this.port = port;
      Assert.notNull(type);
      this.type = type;
      this.keyAlias = keyAlias;
   }

   public FtpServiceDescriptor(FtpServiceDescriptor descriptor) {
      this(descriptor.host, descriptor.port, descriptor.type, descriptor.keyAlias);
   }

   /**
    * The defaults are the host from lookupTable entry 4, port 21, DEFAULT_TYPE and a null key
    * alias.
    */
   public FtpServiceDescriptor() {
      this(lookupTable[4], DEFAULT_PORT, DEFAULT_TYPE, null);
   }

   public String getHost() {
      return host;
   }

   public void setHost(String host) {
      Assert.notNull(host);
      this.host = host;
   }

   public int getPort() {
      return port;
   }

   public void setPort(int port) {
      Assert.isValidPort(port);
      this.port = port;
   }

   public String getType() {
      return type;
   }

   /**
    * The value is stored as given, null included, and is not compared against SUPPORTED_TYPES.
    */
   public void setType(String type) {
      this.type = type;
   }

   public String getKeyAlias() {
      return keyAlias;
   }

   public void setKeyAlias(String keyAlias) {
      this.keyAlias = keyAlias;
   }

   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      FtpServiceDescriptor that = (FtpServiceDescriptor) o;

      // NetTools.sameBinding decides equality from host and port alone; type and key alias are
      // ignored.
      return NetTools.sameBinding(host, port, that.host, that.port);

   }

   public int hashCode() {
      // This calls host.hashCode, so it relies on host being non-null, which the constructor and
      // setHost check. For port 21 the result is 31 * h + 21, where h is the host's hash.
      int result = host.hashCode();
      result = 31 * result + port;
      return result;
   }

   public String toString() {
      return lookupTable[3] + host + '\'' +
             lookupTable[2] + port +
             lookupTable[1] + type + '\'' +
             lookupTable[0] + keyAlias + '\'' +
             '}';
   }

   static {
                                      // SUPPORTED_TYPES must be built after the four constants it
                                      // lists; built earlier in this block, it would hold nulls.
                                      // REGULAR is not listed by name.
                                      EXPLICIT_SSL = unscrambleToString(scrambleChars(""));
                                      FORCED_SSL = unscrambleToString(scrambleChars(""));
                                      IMPLICIT_SSL = unscrambleToString(scrambleChars(""));
                                      DEFAULT_TYPE = unscrambleToString(scrambleChars(""));
                                      REGULAR = unscrambleToString(scrambleChars(""));
                                      SUPPORTED_TYPES = new String[]{
                                       DEFAULT_TYPE, EXPLICIT_SSL, FORCED_SSL, IMPLICIT_SSL
                                      };
                                   }

   private static final String[] lookupTable = new String[]{
    unscrambleToString(scrambleChars("")),
    unscrambleToString(scrambleChars("")),
    unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars("")),
                   unscrambleToString(scrambleChars(""))
   };

   // Decodes the encoded string constants of this class (single-character strings get an extra XOR).
   private static char[] scrambleChars(String stringToConvert) {
      // For an input shorter than two characters, index 0 gets an XOR with 0x48 here on top of the
      // key of 3 applied later.
      char[] characters = stringToConvert.toCharArray();
      if (characters.length < 2) {
         characters[0] = (char) (characters[0] ^ 0x48);
      }

      return characters;
   }

   /**
    * This XORs each char in place with a key chosen by index mod 5 from 3, 69, 16, 57 and 72; for
    * example, index 9 gives 9 % 5 = 4 and mask 72. The result is then interned.
    */
   private static String unscrambleToString(char[] encryptedCharacterArray) {
      char[] characters = encryptedCharacterArray;
      int charactersLength = characters.length;
      for (int charactersIndex = 0; charactersIndex < charactersLength; charactersIndex++) {
         int encryptionValue;
         switch (charactersIndex % 5) {
            case 0:
               encryptionValue = 3;
               break;
            case 1:
               encryptionValue = 69;
               break;
            case 2:
               encryptionValue = 16;
               break;
            case 3:
               encryptionValue = 57;
               break;
            default:
               encryptionValue = 72;
               break;
         }
         characters[charactersIndex] = (char) (characters[charactersIndex] ^ encryptionValue);
      }
      return new String(characters).intern();
   }

}
