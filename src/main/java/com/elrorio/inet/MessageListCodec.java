/*
 * Serialises a MessageList as a big-endian int count followed by each FileEntry2, encoded by one
 * shared ProfileCodec. read builds a LinkedList item by item until the count runs out. write sends
 * the list size, then each item in order. Both loops check the inherited enabled flag and stop
 * after the first item when it is true.
 */
package com.elrorio.inet;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MessageListCodec extends AbstractDataCodec {

    private final ProfileCodec itemCodec = new ProfileCodec();


    public Message2 read(InputStream stream) throws IOException {

        int count = IntCodec.readBigEndianValue(stream);
        List<FileEntry2> list = readList(stream, count);

        return new MessageList(list);
    }

    public void write(Message2 message, OutputStream stream) throws IOException {

        MessageList msg = (MessageList)message;

        IntCodec.writeBigEndianValue(msg.messages.size(), stream);

        writeList(msg.messages, stream);
    }


    private List<FileEntry2> readList(InputStream stream, int count) throws IOException {

        // The flag is read once, so a change made while the loop runs has no effect on it.
        boolean bool = enabled;

        List<FileEntry2> list = CollectionTools.newLinkedList();

        // The test comes before the decrement, so a count of 3 reads three items, and a zero or
        // negative count yields an empty list.
        while (count-- > 0) {

            list.add(itemCodec.read(stream));

            if (bool)
            {
                return list;
            }
        }

        return list;
    }

    private void writeList(List<FileEntry2> list, OutputStream stream) throws IOException {

        boolean bool = enabled;

        for (FileEntry2 message : list) {

            itemCodec.write(message, stream);

            if (bool)
            {
                return;
            }
        }
    }
}
