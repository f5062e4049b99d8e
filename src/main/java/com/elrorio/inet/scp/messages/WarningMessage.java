package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WarningMessage implements Message {

    private static final String prefix = decodeString(toKeyChars(""));
    public final String message;

    public WarningMessage(String message) {
        Assert.notNull(message);

        this.message = message;
    }

    @Override
    public String toString() {
        return prefix + message + '\'' + '}';
    }

    // string constants are stored XOR-encoded and decoded on class initialization
    private static char[] toKeyChars(String s){char[] ca=s.toCharArray();return ca.length<2?new char[]{(char)(ca[0]^7)}:ca;}private static String decodeString(char[] ca){for(int i=0,length=ca.length;length>i;i++)switch(i%5){case 0:ca[i]=(char)(ca[i]^52);break;case 1:ca[i]=(char)(ca[i]^45);break;case 2:ca[i]=(char)(ca[i]^8);break;case 3:ca[i]=(char)(ca[i]^5);break;default:ca[i]=(char)(ca[i]^7);break;}return new String(ca).intern();}public static class Codec extends CodecBase{private static final String encoding;
        static{encoding=decode(toChars(""));}

        @Override
        public Message read(InputStream in) throws IOException {
            try {
                String message = readLine(in);
                return new WarningMessage(message);
            }
            catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }

        @Override
        public void write(Message message, OutputStream out) throws IOException {
            out.write(StringTools.encode(((WarningMessage) message).message, encoding));
            out.write('\n');
        }

        private static char[] toChars(String s){char[] ca=s.toCharArray();return ca.length<2?new char[]{(char)(ca[0]^0x5f)}:ca;}private static String decode(char[] ca){for(int i=0,length=ca.length;length>i;i++)switch(i%5){case 0:ca[i]=(char)(ca[i]^'\u0018');break;case 1:ca[i]=(char)(ca[i]^'\u0001');break;case 2:ca[i]=(char)(ca[i]^15);break;case 3:ca[i]=(char)(ca[i]^23);break;default:ca[i]=(char)(ca[i]^95);break;}return new String(ca).intern();}
    }
}
