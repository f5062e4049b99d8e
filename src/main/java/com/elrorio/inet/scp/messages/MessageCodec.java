/*
 * Dispatches SCP messages by a one-byte id. read takes the id off the stream and hands the rest to
 * the codec registered for it. write finds the entry by the message's runtime class, writes its id
 * byte, lets the codec write the body, then flushes. Both maps are filled from the same entries,
 * so each entry can be reached by id or by class. The default table maps 0x00, 0x01 and 0x02 to
 * ok, warning and fatal error messages, and the letters C, D, E and T to file, directory,
 * end-directory and time messages.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Codec for scp messages.
 *
 * @see Entry
 */
public class MessageCodec implements DataCodec<Message> {

    /**
     * Keys are unsigned id values 0..255 as computed in read; a char id such as 'C' is stored as
     * 67.
     */
    private final Map<Integer, Entry> entriesById = CollectionTools.newMap();
    /**
     * Lookup is by exact class, so a subclass of a registered message class finds no entry.
     */
    private final Map<Class, Entry> entriesByClass = CollectionTools.newMap();

    private static final Entry[] defaultEntries =
            CollectionTools.array(new Entry[]{
                    Entry.entry(0x00, OkMessage.class, new OkMessage.Codec()),
                    Entry.entry(0x01, WarningMessage.class, new WarningMessage.Codec()),
                    Entry.entry(0x02, FatalErrorMessage.class, new FatalErrorMessage.Codec()),
                    Entry.entry('C', FileMessage.class, new FileMessage.Codec()),
                    Entry.entry('D', DirectoryMessage.class, new DirectoryMessage.Codec()),
                    Entry.entry('E', EndDirectoryMessage.class, new EndDirectoryMessage.Codec()),
                    Entry.entry('T', TimeMessage.class, new TimeMessage.Codec())
            });

    /**
     * Create codec with non default codec entries
     *
     * @param entries codec entries.
     * @see Entry
     */
    public MessageCodec(Entry... entries) {
        // If two entries share an id or a class, the later one replaces the earlier in that map.
        register(entries);
    }

    /**
     * Creates codec with default entries.
     *
     * @see #defaultEntries
     */
    public MessageCodec() {
        // Every codec built this way shares the single static array and the codec instances
        // created in it.
        this(defaultEntries);
    }

    public Message read(InputStream in) throws IOException {
        // The 0xFF mask keeps ids 128..255 positive so they match the map keys. An unregistered id
        // finds no entry, and dereferencing it throws NullPointerException.
        int messageId = ByteCodec.readValue(in) & 0xFF;
        return entriesById.get(messageId).codec.read(in);
    }

    public void write(Message input, OutputStream out) throws IOException {
        Entry entry = entriesByClass.get(input.getClass());
        // The byte cast keeps the low 8 bits: 'C' (67) goes out as 67, and an id above 127 goes
        // out as a negative byte that read's mask turns back into the same value.
        ByteCodec.writeValue((byte) entry.messageId, out);
        entry.codec.write(input, out);
        // Flushing pushes each complete message out at once instead of leaving it in a buffer.
        out.flush();
    }

    private void register(Entry[] entries) {
        for (Entry entry : entries) {
            entriesById.put(entry.messageId, entry);
            entriesByClass.put(entry.messageClass, entry);
        }
    }

    /**
     * Codec entry holds information about message id, message class and codec operating on it.
     */
    public static class Entry {

        public final int messageId;
        public final Class messageClass;
        public final DataCodec<Message> codec;

        /**
         * Static factory. Invoke constructor.
         *
         * @param messageId    the message id in the scp protocol.
         * @param messageClass message class.
         * @param codec        codec operating on message.
         * @return new entry.
         */
        public static Entry entry(int messageId, Class messageClass, DataCodec<Message> codec) {
            return new Entry(messageId, messageClass, codec);
        }

        public Entry(int messageId, Class messageClass, DataCodec<Message> codec) {
            this.messageId = messageId;
            this.messageClass = messageClass;
            this.codec = codec;
        }

        /**
         * Concatenates the labels at indexes 2, 0 and 1 with the id, class and codec, then closes
         * with a brace.
         */
        public String toString() {
            return strings[2] + this.messageId + strings[0] + this.messageClass + strings[1] + this.codec + '}';
        }
        private static char[] toChars(String value) {
            char[] chars = value.toCharArray();
            if(chars.length < 2) {
                chars[0] = (char)(chars[0] ^ 55);
            }

            return chars;
        }

        // XOR-decodes a string constant with a five-value rotating key.
        private static String decode(char[] chars) {
            int length = chars.length;
            int index = 0;

            while(length > index) {
                char[] target = chars;
                int position = index;
                char current = chars[index];
                byte key;
                switch(index % 5) {
                    case 0:
                        key = 46;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 1;
                        break;
                    default:
                        key = 55;
                }

                target[position] = (char)(current ^ key);
                index++;
            }

            return (new String(chars)).intern();
        }

        private static final String[] strings;
        static {
            String messageClassLabel = decode(toChars(""));
            String codecLabel = decode(toChars(""));
            String messageIdPrefix = decode(toChars(""));
            strings = new String[]{messageClassLabel, codecLabel, messageIdPrefix};
        }
    }

}
