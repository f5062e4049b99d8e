/*
 * Frames each AbstractEndpoint as a one-byte type id followed by the body written by the codec
 * bound to that id. The bindings are indexed twice, by id for reading and by class for writing,
 * and both maps are filled once in the constructor. An unknown id on read falls back to
 * DataMessageCodec, while an unbound class on write fails with an IOException. createDefault
 * supplies the ten built-in bindings, ids 0 to 9.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A set of bindings required for attaching a wire-level identifier to a VM-level class.
 */
public class MessageRegistryCodec implements DataCodec<AbstractEndpoint> {

    /**
     * Ids must fit in one unsigned byte, since write stores typeId as a byte and read masks it
     * with 0xff; an id of 200 goes out as byte -56 and comes back as 200.
     */
    private static final CodecBinding[] codecs={
        new CodecBinding(0, PayloadMessage2.class, new ByteArrayMessageCodec()),
        new CodecBinding(1, DimensionsMessage.class, new QuadIntCodec()),
        new CodecBinding(2, RangeMessage.class, new TripleIntCodec()),
        new CodecBinding(3, IndexedArrayMessage.class, new ArrayMessageCodec()),
        new CodecBinding(4, OffsetMessage.class, new HeaderCodec()),
        new CodecBinding(5, OffsetReply.class, new LongMessageCodec()),
        new CodecBinding(6, ControlMessage.class, new IntValueCodec2()),
        new CodecBinding(7, StatusMessage.class, new IntMessageCodec2()),
        new CodecBinding(8, ResultMessage.class, new EndpointCodec()),
        new CodecBinding(9, SimpleMessage.class, new IntPayloadCodec())
    };

    /**
     * This binding is never put in either map, so it only serves reads with an unknown id; writing
     * a DataMessage through the default registry finds no class binding and throws.
     */
    private static final CodecBinding unknownCodec
            = new CodecBinding(-1, DataMessage.class, new DataMessageCodec());

    public static MessageRegistryCodec createDefault(){
        return new MessageRegistryCodec(codecs);
    }
    private final Map<Integer, CodecBinding> codecsById
            = new HashMap<Integer, CodecBinding>();
    private final Map<Class, CodecBinding> codecsByClass
            = new HashMap<Class, CodecBinding>();
    public static int state;



    public MessageRegistryCodec(CodecBinding... bindings){
        register(bindings);
    }

    public AbstractEndpoint read(InputStream source) throws IOException{
        // Masking with 0xff turns the signed byte into 0..255 so ids above 127 match their map
        // keys.
        int typeId=ByteCodec.readValue(source)&0xff;
        return findById(typeId).codec.read(source);
    }

    public void write(AbstractEndpoint message, OutputStream dest)
            throws IOException{
        // Lookup uses the exact runtime class, so a subclass of a bound class has no entry of its
        // own and makes findByClass throw.
        CodecBinding binding=findByClass(message.getClass());
        ByteCodec.writeValue((byte)binding.typeId, dest);
        binding.codec.write(message, dest);
    }

    /**
     * A later binding with the same id or class replaces the earlier one, because HashMap.put
     * overwrites existing keys.
     */
    private void register(CodecBinding[] bindings){
        for(CodecBinding current : bindings){
            codecsById.put(current.typeId, current);
            codecsByClass.put(current.payloadClass, current);
        }
    }

    private CodecBinding findById(int typeId) throws IOException{
        CodecBinding binding = codecsById.get(typeId);
        if(binding!=null){ return binding; }
        return unknownCodec;
    }

    private CodecBinding findByClass(Class expectedClass) throws IOException{
        CodecBinding binding = codecsByClass.get(expectedClass);
        if(binding==null){
            throw new IOException(errorPrefix+expectedClass);
        }
        return binding;
    }

    private static final String errorPrefix
            = decodeString(toCharBuffer(""));

    private static char[] toCharBuffer(String string){
        char[] inputChars=string.toCharArray();
        if (2>inputChars.length){ inputChars[0]^=(char)79; }
        return inputChars;
    }

    private static String decodeString(char[] valueStringBytes){
        char[] decodedChars = valueStringBytes;
        int charCount = decodedChars.length;
        for(int i=0; i<charCount; i++){
            switch(i%5){
                case 3: decodedChars[i]^=(char)115; break;
                case 1: decodedChars[i]^=(char)69; break;
                case 2: decodedChars[i]^=(char)100; break;
                case 4: decodedChars[i]^=(char)79; break;
                case 0: decodedChars[i]^=(char)99;
            }
        }
        return new String(decodedChars).intern();
    }
}
