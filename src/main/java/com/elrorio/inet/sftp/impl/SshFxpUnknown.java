/*
 * Holds a packet whose type has no class of its own: the type number, the id and a private copy of
 * the payload bytes. Its name is the type number as text. Its parameter text shows the id and at
 * most 10 payload bytes in hex. Handlers receive it through the nested Handler interface.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpUnknown extends SshFxp {

    private final int type;
    private final byte[] data;

    public SshFxpUnknown(ConnectionContext2 contextIn, long idIn, int typeIn, byte[] raw, int offsetIn, int sizeIn) {
        super(contextIn, idIn);
        this.type = typeIn;
        // Copies sizeIn bytes starting at offsetIn. A negative size throws
        // NegativeArraySizeException, and an offset plus size past the end of raw throws
        // IndexOutOfBoundsException.
        this.data = new byte[sizeIn];
        System.arraycopy(raw, offsetIn, this.data, 0, data.length);
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        // Returns the stored array itself, so writing into it changes the packet.
        return data;
    }

    @Override
    public String getName() {
        // A packet of type 200 is named "200".
        return Integer.toString(type);
    }

    @Override
    public String getParametersString() {
        // A 32-byte payload shows only its first 10 bytes; a 4-byte payload shows all 4.
        return decodedStrings[1] + id + decodedStrings[0] +
                HexFormat.formatData(data, 0, adjustSize(data.length));
    }

    /**
     * The handler passed here must implement Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handlerIn) {
        ((Handler) handlerIn).handle(this);
    }

    /**
     * Implemented by handlers that want packets of unrecognised type.
     */
    public interface Handler extends EventHandler {
        void handle(SshFxpUnknown eventIn);
    }

    private static final String[] decodedStrings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
  };

  // XOR-decoding of the obfuscated string constants.
  private static char[] decodeChars(final String string) {
        char[] charArray = string.toCharArray();
        if(charArray.length < 2){
              charArray[0] = (char)(charArray[0] ^ 77);
        }

        return charArray;
  }

  private static String decodeString(final char[] data) {
	for (int i = 0, length = data.length; i < length; i++) {
		data[i] = (char)(data[i] ^ (char)((i % 5) == 0 ? 113 : ((i % 5) == 1 ? 8 : ((i % 5) == 2 ? 97 : ((i % 5) == 3 ? 29 : 77)))));
      }

      return new String(data).intern();
  }
}
