/*
 * Holds the server's version reply: the chosen version and a map of extension names to values,
 * with an id of 0. The constructor copies the extension map. getParametersString lists the id, the
 * version and each extension entry for logs.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SshFxpVersion extends SshFxp {

    private final int version;
    private final Map extensions;

    public SshFxpVersion(ConnectionContext2 contextIn, int versionIn, Map extensionsIn) {
        // Id 0, as for the init packet, so no message id is taken from the session.
        super(contextIn, 0L);
        this.version = versionIn;
        // A copy, so later changes to the caller's map don't reach this packet; a null map throws
        // NullPointerException.
        this.extensions = new HashMap(extensionsIn);
    }

    public int getVersion() {
        return version;
    }

    public Map getExtensions() {
        // Returns the internal copy, so changes made through it do alter the packet.
        return extensions;
    }

    @Override
    public String getName() {
        return decodedStrings[4];
    }

    @Override
    public String getParametersString() {
        StringBuffer stringBuffer = new StringBuffer(decodedStrings[3]);
        stringBuffer.append(id);
        stringBuffer.append(decodedStrings[0]).append(version);
        stringBuffer.append(decodedStrings[1]);

        // The counter++ > 0 test puts a separator before every entry but the first, so three
        // extensions get two separators.
        int counter = 0;
        // HashMap order is unspecified, so entries may appear in any order.
        for (Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext(); ) {
            if (counter++ > 0) {
                stringBuffer.append(decodedStrings[2]);
            }

            Map.Entry extension = (Map.Entry) iterator.next();
            stringBuffer.append(extension.getKey()).append("").append(extension.getValue());
        }

        stringBuffer.append("");

        return stringBuffer.toString();
    }

    protected List getHandlers() {
        return null;
    }

    @Override
    protected void accept(EventHandler handlerIn) {
    }

    private static final String[] decodedStrings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
  };

  // XOR-decoding of the obfuscated string constants.
  private static char[] decodeChars(final String string) {
        char[] charArray = string.toCharArray();
        if(charArray.length < 2){
              charArray[0] = (char)(charArray[0] ^ 28);
        }

        return charArray;
  }

  private static String decodeString(final char[] data) {
	for (int i = 0, length = data.length; i < length; i++) {
		data[i] = (char)(data[i] ^ (char)((i % 5) == 0 ? 77 : ((i % 5) == 1 ? 40 : ((i % 5) == 2 ? 77 : ((i % 5) == 3 ? 109 : 28)))));
      }

      return new String(data).intern();
  }
}
