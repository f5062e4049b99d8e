/*
 * Writes a public key in SSH binary form by choosing between the RSA and DSA codecs, both built
 * with the same provider name. RSA keys go to the RSA codec, and every other key goes to the DSA
 * codec. The DSA codec accepts only DSA keys and reports anything else as an IOException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

public class SshPublicKeyWriter implements DataWriter<PublicKey> {

    private final SshRsaPublicKeyCodec rsaCodec;
    private final SshDsaPublicKeyCodec dsaCodec;

    // encoded string table, decoded at class load
    private static final String[] STRINGS = {xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))};

    public SshPublicKeyWriter(String provider) {
        rsaCodec = new SshRsaPublicKeyCodec(provider);
        dsaCodec = new SshDsaPublicKeyCodec(provider);
    }

    public void write(PublicKey object, OutputStream target) throws IOException {
        // Only RSA is tested for, so an EC key, for example, is routed to the DSA codec and fails
        // there.
        DataWriter<PublicKey> writer = object instanceof RSAPublicKey ? rsaCodec : dsaCodec;
        writer.write(object, target);
    }

    @Override
    public String toString() {
        return STRINGS[0] + rsaCodec + STRINGS[1] + dsaCodec + '}';
    }

    private static char[] stringToChars(String str){
        char[] chars = str.toCharArray();
        if( chars.length < 2 ){
            chars[ 0 ] = (char)( chars[ 0 ] ^ 0x37);
        }
        return chars;
    }

    private static String xorDecode(char[] chars){
        int i = 0;
        int t = chars.length;
        while( t > i ){
            chars[ i ] = (char)( chars[ i ] ^ ( i % 5 == 0 ? ';' : i % 5 == 1 ? 15 : i % 5 == 2 ? 't' : i % 5 == 3 ? '}' : '7' ) );
            i++;
        }
        return new String( chars ).intern();
    }

}
