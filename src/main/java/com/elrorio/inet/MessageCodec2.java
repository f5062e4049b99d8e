/*
 * Frames each message as a length-prefixed byte array whose first byte is a message id, and picks
 * the codec for that id from a registration table. A write serialises the id byte and the codec's
 * output into the reusable body buffer, copies body out as one frame and flushes. A read takes a
 * whole frame into memory, reads the id as unsigned and hands the remaining bytes to the
 * registered codec. The two buffers are shared instance state reused on every write, so two
 * threads must not write through one instance at the same time.
 */
package com.elrorio.inet;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ByteCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class MessageCodec2 implements DataCodec<Message2> {
    
    /**
     * Default table of 26 registrations with ids 0 to 25. Ids must stay within 0 to 255 because
     * writeMessage stores the id in one byte and readMessage reads it back unsigned; for example,
     * id 200 is written as byte -56 and read back as 200.
     */
    private static final CodecRegistration[] registrations =
            CollectionTools.array(new CodecRegistration[]{
                    CodecRegistration.of(0, IntValueMessage.class, new CountMessageCodec()),
                    CodecRegistration.of(1, IntegerMessage.class, new IntMessageCodec()),
                    CodecRegistration.of(2, MarkerMessage.class, new NullMessageCodec()),
                    CodecRegistration.of(3, StringMessage2.class, new TextMessageCodec()),
                    CodecRegistration.of(4, ConnectionProcessor.class, new EmptyMessageCodec()),
                    CodecRegistration.of(5, DispatchMessage.class, new EmptyMessageCodec2()),
                    CodecRegistration.of(6, ResponseRequest.class, new EmptyMessageCodec3()),
                    CodecRegistration.of(7, PairStringMessage.class, new StringPairCodec()),
                    CodecRegistration.of(8, NamedStringRequest.class, new NameMessageCodec()),
                    CodecRegistration.of(9, FileInfoMessage.class, new WrapperMessageCodec()),
                    CodecRegistration.of(10, NamedRequest.class, new StringMessageCodec3()),
                    CodecRegistration.of(11, BinaryMessage.class, new BinaryMessageCodec()),
                    CodecRegistration.of(12, StringValueMessage.class, new PathMessageCodec()),
                    CodecRegistration.of(13, MessageList.class, new MessageListCodec()),
                    CodecRegistration.of(14, NameRequest.class, new StringMessageCodec2()),
                    CodecRegistration.of(15, ServiceRequest.class, new StringPairCodec2()),
                    CodecRegistration.of(16, StringMessage.class, new StringMessageCodec()),
                    CodecRegistration.of(17, ListRequest.class, new StringBooleanCodec()),
                    CodecRegistration.of(18, NameValueMessage.class, new PairCodec()),
                    CodecRegistration.of(19, NameLongMessage.class, new NamedLongCodec()),
                    CodecRegistration.of(20, ThrottledRequest.class, new RateMessageCodec()),
                    CodecRegistration.of(21, ValueMessage.class, new IntMessageSerializer()),
                    CodecRegistration.of(22, HostMessage.class, new FlaggedMessageCodec()),
                    CodecRegistration.of(23, CountMessage.class, new IntValueCodec()),
                    CodecRegistration.of(24, PayloadMessage.class, new MessageCodec3()),
                    CodecRegistration.of(25, BytesMessage.class, new ByteArrayMessageCodec2())
            });
    
    /**
     * Filled by register from the same registrations. A later entry with an equal id or class
     * replaces the earlier one in that map.
     */
    private final Map<Integer, CodecRegistration> messagesById = CollectionTools.newMap();
    private final Map<Class, CodecRegistration> messagesByClass = CollectionTools.newMap();

    /**
     * Reused by every write, each of which starts with reset; both begin with 2 * 1024 = 2048
     * bytes of capacity.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream(2 * 1024);
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream(2 * 1024);

    /**
     * Builds a codec over the default registration table.
     */
    public static MessageCodec2 create() {
        return new MessageCodec2(registrations);
    }

    public MessageCodec2(CodecRegistration... registrations) {
        register(registrations);
    }

    /**
     * The whole frame is read before decoding, so a message codec can never read past its own
     * bytes into the next frame.
     */
    public Message2 read(InputStream is) throws IOException {
        ByteArrayInputStream message = readFrame(is);
        return readMessage(message);
    }

    /**
     * Order matters: writeMessage fills body, and writeFrame then copies it out with its length.
     */
    public void write(Message2 data, OutputStream os) throws IOException {
        writeMessage(data);
        writeFrame(os);
    }

    private void register(CodecRegistration[] registrations) {
        for (CodecRegistration registration : registrations) {
            messagesById.put(registration.id, registration);
            messagesByClass.put(registration.type, registration);
        }
    }

    /**
     * Reads one frame's bytes and exposes them as a stream limited to that frame.
     */
    private ByteArrayInputStream readFrame(InputStream is) throws IOException {
        byte[] buffer = IntByteArrayCodec.readBigEndianValue(is);
        return new ByteArrayInputStream(buffer);
    }

    /**
     * Masking with 0xFF undoes sign extension, so byte -56 maps back to id 200. An id with no
     * registration yields null, and the codec call below then throws NullPointerException.
     */
    private Message2 readMessage(ByteArrayInputStream in) throws IOException {
        int id = ByteCodec.readValue(in);
        id &= 0xFF;
        
        CodecRegistration registration = messagesById.get(id);
        return registration.codec.read(in);
    }

    /**
     * Looks the registration up by the exact runtime class, so a subclass of a registered message
     * type finds none.
     */
    private void writeMessage(Message2 data) throws IOException {
        body.reset();
        CodecRegistration registration = messagesByClass.get(data.getClass());
        ByteCodec.writeValue((byte) registration.id, body);
        registration.codec.write(data, body);
    }

    /**
     * Only the first getPosition bytes of body's backing array hold data, so the length comes from
     * the position and not from the array size. The frame is assembled in memory, written out in
     * one writeTo and then flushed.
     */
    private void writeFrame(OutputStream out) throws IOException {
        frame.reset();

        byte[] buffer = body.getBuffer();
        int length = body.getPosition();
        IntByteArrayCodec.writeBigEndianValue(buffer, 0, length, frame);
        frame.writeTo(out);
        out.flush();
    }
}
