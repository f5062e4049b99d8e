/*
 * Compresses two packets in turn with one compressor and decompresses them with one decompressor.
 * Each process call must return the complete output for its own packet, while the stream state
 * carries over from one packet to the next.
 */
package com.elrorio.inet.ssh.impl.zlib;

import com.elrorio.inet.ssh.impl.common.Compression;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class ZlibCompressionFactoryTest {

    @Test
    void eachPacketDecompressesAtOnceWithinOneStream() throws Exception {
        ZlibCompressionFactory factory = new ZlibCompressionFactory();
        Compression compressor = factory.createCompressor();
        Compression decompressor = factory.createDecompressor();
        byte[] first = "SSH_MSG_CHANNEL_DATA first packet".getBytes("US-ASCII");
        byte[] second = "second packet refers back to the first packet".getBytes("US-ASCII");
        // The decompressor must see the packets in the same order, because the second packet's
        // compressed form may refer back to data of the first.
        byte[] one = compressor.process(first, 0, first.length);
        byte[] two = compressor.process(second, 0, second.length);
        assertArrayEquals(first, decompressor.process(one, 0, one.length));
        assertArrayEquals(second, decompressor.process(two, 0, two.length));
    }
}
