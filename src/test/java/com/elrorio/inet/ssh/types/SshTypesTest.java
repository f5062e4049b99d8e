/*
 * Checks the SSH wire types against known encodings and round trips. mpint uses signed
 * two's-complement with a length prefix. uint32 and uint64 are big-endian and unsigned. string
 * carries a length prefix and fails on short input. A name-list is a comma-joined string,
 * negotiated by the client's order of preference. Each writer produces bytes the matching reader
 * consumes exactly.
 */
package com.elrorio.inet.ssh.types;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.NoSuchElementException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SshTypesTest {

    /**
     * Encodes one value with SshMpint so the cases below can compare whole byte arrays.
     */
    private static byte[] mpint(BigInteger value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshMpint.writeBigIntegerTo(value, out);
        return out.toByteArray();
    }

    /**
     * Lets byte tables be written as ints, so values above 0x7f need no casts.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    void mpintsAreEncodedAsInTheExamplesOfRfc4251() throws IOException {
        // An mpint is a length followed by the minimal two's-complement bytes. Zero has length 0.
        // 0x80 needs a 00 byte in front so it is not read as negative. -0x1234 is 0x10000 - 0x1234
        // = 0xedcc, two bytes. For -0xdeadbeef, 0x100000000 - 0xdeadbeef = 0x21524111, whose top
        // bit is clear, so ff is put in front to keep the sign, five bytes in all.
        assertArrayEquals(bytes(0, 0, 0, 0), mpint(BigInteger.ZERO));
        assertArrayEquals(bytes(0, 0, 0, 8, 0x09, 0xa3, 0x78, 0xf9, 0xb2, 0xe3, 0x32, 0xa7), mpint(new BigInteger("9a378f9b2e332a7", 16)));
        assertArrayEquals(bytes(0, 0, 0, 2, 0x00, 0x80), mpint(BigInteger.valueOf(0x80)));
        assertArrayEquals(bytes(0, 0, 0, 2, 0xed, 0xcc), mpint(BigInteger.valueOf(-0x1234)));
        assertArrayEquals(bytes(0, 0, 0, 5, 0xff, 0x21, 0x52, 0x41, 0x11), mpint(new BigInteger("-deadbeef", 16)));
        // Reading the negative value back must restore it from the encoding above.
        assertEquals(new BigInteger("-deadbeef", 16), SshMpint.readBigIntegerFrom(new ByteArrayInputStream(mpint(new BigInteger("-deadbeef", 16)))));
    }

    @Test
    void integersAreBigEndianAndUnsigned() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both values go out big-endian. 0xfffffffe travels as a long so it stays positive when
        // read back as an unsigned 32-bit value.
        SshUint32.writeLongTo(0xfffffffeL, out);
        SshUint64.writeLongTo(0x0102030405060708L, out);
        assertArrayEquals(bytes(0xff, 0xff, 0xff, 0xfe, 1, 2, 3, 4, 5, 6, 7, 8), out.toByteArray());
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(0xfffffffeL, SshUint32.readLongFrom(in));
        assertEquals(0x0102030405060708L, SshUint64.readLongFrom(in));
        // Both values have been consumed, so one more read throws EOFException. SshUint32
        // instances with the same value compare equal.
        assertThrows(EOFException.class, () -> SshUint32.readValue(in));
        assertEquals(new SshUint32(3), new SshUint32(3));
    }

    @Test
    void stringsCarryTheirLengthAndFailWhenCutShort() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The string is written as a four-byte length of 7 followed by its ASCII bytes.
        SshString.writeValue("testing", "US-ASCII", out);
        assertArrayEquals(bytes(0, 0, 0, 7, 't', 'e', 's', 't', 'i', 'n', 'g'), out.toByteArray());
        assertEquals("testing", SshString.readValue(new ByteArrayInputStream(out.toByteArray()), "US-ASCII"));
        // Both inputs claim more bytes than follow, 5 and 0x7fffffff, and both must fail with
        // EOFException.
        assertThrows(EOFException.class, () -> SshString.readValue(new ByteArrayInputStream(bytes(0, 0, 0, 5, 'a'))));
        assertThrows(EOFException.class, () -> SshString.readValue(new ByteArrayInputStream(bytes(0x7f, 0xff, 0xff, 0xff, 'a'))));
    }

    @Test
    void nameListsNegotiateTheClientsFirstChoiceTheServerKnows() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Names are joined with commas and the joined text is written as a string, so "zlib,none"
        // has length 9. Empty bytes give an empty array.
        SshNameList.writeNamesTo(new String[] {"zlib", "none"}, out);
        assertArrayEquals(bytes(0, 0, 0, 9, 'z', 'l', 'i', 'b', ',', 'n', 'o', 'n', 'e'), out.toByteArray());
        assertArrayEquals(new String[0], SshNameList.toStringArray(new byte[0]));
        SshNameList client = new SshNameList(new String[] {"aes128-ctr", "3des-cbc"});
        // getFirstCommonNameFrom walks the client's list in order and returns the first name the
        // other list also holds. With none in common it throws NoSuchElementException.
        assertEquals("3des-cbc", client.getFirstCommonNameFrom(new SshNameList(new String[] {"blowfish-cbc", "3des-cbc"})));
        assertThrows(NoSuchElementException.class, () -> client.getFirstCommonNameFrom(new SshNameList(new String[] {"none"})));
    }
}
