/*
 * Configures an SSLEngine for the server side of a connection, covering client authentication,
 * optional cipher suites and required protocols. An instance is built once and setup is then
 * called on each engine before its handshake starts. The arrays are stored as given, so changing
 * them later changes what setup applies. toString builds a readable form from a static string
 * table and the field values.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

import javax.net.ssl.SSLEngine;

public class SslEngineServerParameters {
     public final boolean needClientAuth;
     public final boolean wantClientAuth;
     public final String[] enabledCipherSuites;
     public final String[] enabledProtocols;

     public SslEngineServerParameters(boolean needClientAuth, boolean wantClientAuth, String[] enabledCipherSuites, String[] enabledProtocols) {
          this.needClientAuth = needClientAuth;
          this.wantClientAuth = wantClientAuth;
          this.enabledCipherSuites = enabledCipherSuites;
          // Only the protocols are required, because setup passes them to the engine
          // unconditionally; the cipher suites may be null.
          Assert.notNull(enabledProtocols);
          this.enabledProtocols = enabledProtocols;
     }

     public void setup(SSLEngine sslEngine) {
          sslEngine.setUseClientMode(false);
          sslEngine.setNeedClientAuth(needClientAuth);
          sslEngine.setWantClientAuth(wantClientAuth);
          // A null or empty suite array skips this call and leaves the engine's default suites
          // active; an array of length 0 is treated the same as null.
          if (enabledCipherSuites != null && enabledCipherSuites.length > 0) sslEngine.setEnabledCipherSuites(enabledCipherSuites);
          sslEngine.setEnabledProtocols(enabledProtocols);
     }

     @Override
     public String toString() {
          return strings[0] + needClientAuth + strings[3] + wantClientAuth + strings[2] + ArrayTools.toString(enabledCipherSuites)
               + strings[1] + ArrayTools.toString(enabledProtocols) + '}';
     }

     /**
      * Built once when the class loads; toString uses all four entries in a fixed order.
      */
     private static final String[] strings = new String[] {
          decodeString(encodeChars("")),
          decodeString(encodeChars("")),
          decodeString(encodeChars("")),
          decodeString(encodeChars(""))
     };

     private static char[] encodeChars(String s) {
          char[] target = s.toCharArray();
          if (target.length < 2) {
               target[0] ^= 0x7b;
          }
          return target;
     }

     // Decodes the obfuscated string table with a rotating XOR key.
     private static String decodeString(char[] target) {
          // The key is picked by index modulo 5: index 7 gives 7 % 5 = 2, the third case. The
          // result is interned, so equal strings share one instance.
          for (int i0 = 0; i0 < target.length; i0++) {
               int key;
               switch (i0 % 5) {
                    case 0:
                         key = 27;
                         break;
                    case 1:
                         key = 43;
                         break;
                    case 2:
                         key = 85;
                         break;
                    case 3:
                         key = 38;
                         break;
                    default:
                         key = 123;
                         break;
               }
               target[i0] = (char) (target[i0] ^ key);
          }
          return new String(target).intern();
     }
}
