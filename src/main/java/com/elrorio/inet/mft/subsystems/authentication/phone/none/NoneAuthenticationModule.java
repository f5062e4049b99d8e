/*
 * On construction it logs one INFO message and binds itself in the EventContext as the handler for
 * PhoneAuthenticationRequest. Each such request then gets a fresh NoneAuthenticationView backed by
 * a fresh NoneAuthenticationHandler. The log text and logger name come from a static table that
 * the two private helpers build when the class is initialised.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.PhoneAuthenticationRequest;
import com.elrorio.inet.mft.RecordEventHandler;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NoneAuthenticationModule implements RecordEventHandler {

    /**
     * Entry 1 is the logger name and entry 0 the message. Both are built during class
     * initialisation, so they exist before any constructor runs.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public NoneAuthenticationModule(EventContext context) {
        Logger.getLogger(strings[1]).log(Level.INFO, strings[0]);
        context.bind(PhoneAuthenticationRequest.class, this);
    }

    @Override
    public void handleEvent(PhoneAuthenticationRequest request) {
        request.addSubview(new NoneAuthenticationView(new NoneAuthenticationHandler()));
    }
    /**
     * Copies the text into a new char array; when the array is shorter than two chars, its first
     * element is XORed with 0x29 before decodeString processes it.
     */
    private static char[] decodeChars(String encodedString) {

        char[] chars = encodedString.toCharArray();
        if (chars.length < 2)chars[0]^=0x29;
        return chars;

    }

    /**
     * Each char is XORed in place with a key chosen by its index mod 5 (0x44, 0x34, 0x32, 0x48,
     * 0x29); index 7, for example, gives 7 % 5 = 2 and key 0x32. The input array is overwritten,
     * and the result is interned so equal text shares one instance.
     */
    private static String decodeString(char[] chars) {

        int charsLength=chars.length;
        char[] buf=chars;
        int charsSize=0;

        while(charsLength>charsSize){

            char obfuscatedChar=buf[charsSize];
            int xorKey;
            switch (charsSize%5){
                case 0:
                    xorKey=0x44;
                    break;
                case 1:
                    xorKey=0x34;
                    break;
                case 2:
                    xorKey=0x32;
                    break;
                case 3:
                    xorKey=0x48;
                    break;
                default:
                    xorKey=0x29;
                    break;

            }
            buf[charsSize]=(char)(obfuscatedChar^xorKey);
            charsSize+=1;
        }

        String destString=new String(buf);
        return destString.intern();
    }
}
