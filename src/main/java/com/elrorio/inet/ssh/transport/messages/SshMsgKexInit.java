/*
 * Holds one KEXINIT message. readFrom parses the body that starts at the cookie, so the caller
 * must already have consumed the type byte. The public constructor draws a fresh cookie for an
 * outgoing message. writeTo first lets Message write its part and then writes every field in wire
 * order. The format has no tags, so readFrom and writeTo must keep the same field order. Every
 * name-list starts empty and is replaced through a setter or by readFrom.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * SSH_MSG_KEXINIT (RFC 4253, section 7.1): random cookie, the ten algorithm name-lists,
 * first_kex_packet_follows and the reserved word.
 */
public class SshMsgKexInit extends Message {

    /**
     * KEXINIT message number, passed to Message by the private constructor.
     */
    public static final int TYPE = 20;
    /**
     * Cookie size in bytes, used both for the random cookie that is sent and for the one that is
     * read.
     */
    public static final int COOKIE_LENGTH = 16;

    /**
     * For a received message this holds the peer's cookie; for an outgoing one it holds random
     * bytes.
     */
    private final byte[] cookie;
    /**
     * Only readFrom sets this, so messages built by the public constructor send false.
     */
    private boolean firstKexPacketFollows;
    /**
     * The empty defaults keep writeTo from meeting null before the setters run; an empty list goes
     * out as a zero-length string.
     */
    private SshNameList kexAlgorithms = new SshNameList(new String[0]);
    private SshNameList serverHostKeyAlgorithms = new SshNameList(new String[0]);
    private SshNameList clientServerEncryptionAlgorithms = new SshNameList(new String[0]);
    private SshNameList serverClientEncryptionAlgorithms = new SshNameList(new String[0]);
    private SshNameList clientServerMacAlgorithms = new SshNameList(new String[0]);
    private SshNameList serverClientMacAlgorithms = new SshNameList(new String[0]);
    private SshNameList clientServerCompressionAlgorithms = new SshNameList(new String[0]);
    private SshNameList serverClientCompressionAlgorithms = new SshNameList(new String[0]);
    private SshNameList clientServerLnguages = new SshNameList(new String[0]);
    private SshNameList serverClientLanguages = new SshNameList(new String[0]);

    public static SshMsgKexInit readFrom(InputStream in) throws IOException {
        byte[] cookie = new byte[COOKIE_LENGTH];
        // Loops because InputStream.read may return fewer bytes than asked for; end of stream
        // before 16 bytes fails with the number of bytes read so far as the message.
        for (int offset = 0; offset < cookie.length; ) {
            int count = in.read(cookie, offset, cookie.length - offset);
            if (count < 0) {
                throw new IOException(String.valueOf(offset));
            }
            offset += count;
        }
        SshMsgKexInit result = new SshMsgKexInit(cookie);
        // The ten name-lists come in the fixed order of RFC 4253, which writeTo must mirror.
        result.kexAlgorithms = new SshNameList(SshNameList.readNamesFrom(in));
        result.serverHostKeyAlgorithms = new SshNameList(SshNameList.readNamesFrom(in));
        result.clientServerEncryptionAlgorithms = new SshNameList(SshNameList.readNamesFrom(in));
        result.serverClientEncryptionAlgorithms = new SshNameList(SshNameList.readNamesFrom(in));
        result.clientServerMacAlgorithms = new SshNameList(SshNameList.readNamesFrom(in));
        result.serverClientMacAlgorithms = new SshNameList(SshNameList.readNamesFrom(in));
        result.clientServerCompressionAlgorithms = new SshNameList(SshNameList.readNamesFrom(in));
        result.serverClientCompressionAlgorithms = new SshNameList(SshNameList.readNamesFrom(in));
        result.clientServerLnguages = new SshNameList(SshNameList.readNamesFrom(in));
        result.serverClientLanguages = new SshNameList(SshNameList.readNamesFrom(in));
        // Any non-zero byte counts as true.
        result.firstKexPacketFollows = SshBoolean.readBooleanFrom(in);
        // The reserved uint32 is read and discarded, so the stream ends up past the whole message.
        SshUint32.readLongFrom(in);
        return result;
    }

    /**
     * The private constructor stores a zeroed array, and nextBytes then fills that same array in
     * place, so each outgoing message gets 16 random bytes.
     */
    public SshMsgKexInit() {
        this(new byte[COOKIE_LENGTH]);
        new SecureRandom().nextBytes(cookie);
    }

    /**
     * Shared by readFrom, which passes the cookie it read, and by the public constructor.
     */
    private SshMsgKexInit(byte[] cookie) {
        super(TYPE);
        this.cookie = cookie;
    }


    public SshNameList getKexAlgorithms() {
        return kexAlgorithms;
    }

    /**
     * The list must not be null, because writeTo calls getNames on every list; the same holds for
     * every setter here.
     */
    public void setKexAlgorithms(SshNameList kexAlgorithms) {
        this.kexAlgorithms = kexAlgorithms;
    }

    public SshNameList getServerHostKeyAlgorithms() {
        return serverHostKeyAlgorithms;
    }

    public void setServerHostKeyAlgorithms(SshNameList serverHostKeyAlgorithms) {
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
    }

    public SshNameList getClientServerEncryptionAlgorithms() {
        return clientServerEncryptionAlgorithms;
    }

    public void setClientServerEncryptionAlgorithms(SshNameList clientServerEncryptionAlgorithms) {
        this.clientServerEncryptionAlgorithms = clientServerEncryptionAlgorithms;
    }

    public SshNameList getServerClientEncryptionAlgorithms() {
        return serverClientEncryptionAlgorithms;
    }

    public void setServerClientEncryptionAlgorithms(SshNameList serverClientEncryptionAlgorithms) {
        this.serverClientEncryptionAlgorithms = serverClientEncryptionAlgorithms;
    }

    public SshNameList getClientServerMacAlgorithms() {
        return clientServerMacAlgorithms;
    }

    public void setClientServerMacAlgorithms(SshNameList clientServerMacAlgorithms) {
        this.clientServerMacAlgorithms = clientServerMacAlgorithms;
    }

    public SshNameList getServerClientMacAlgorithms() {
        return serverClientMacAlgorithms;
    }

    public void setServerClientMacAlgorithms(SshNameList serverClientMacAlgorithms) {
        this.serverClientMacAlgorithms = serverClientMacAlgorithms;
    }

    public SshNameList getClientServerCompressionAlgorithms() {
        return clientServerCompressionAlgorithms;
    }

    public void setClientServerCompressionAlgorithms(SshNameList clientServerCompressionAlgorithms) {
        this.clientServerCompressionAlgorithms = clientServerCompressionAlgorithms;
    }

    public SshNameList getServerClientCompressionAlgorithms() {
        return serverClientCompressionAlgorithms;
    }

    public void setServerClientCompressionAlgorithms(SshNameList serverClientCompressionAlgorithms) {
        this.serverClientCompressionAlgorithms = serverClientCompressionAlgorithms;
    }

    public SshNameList getClientServerLnguages() {
        return clientServerLnguages;
    }

    public void setClientServerLnguages(SshNameList clientServerLnguages) {
        this.clientServerLnguages = clientServerLnguages;
    }

    public SshNameList getServerClientLanguages() {
        return serverClientLanguages;
    }

    public void setServerClientLanguages(SshNameList serverClientLanguages) {
        this.serverClientLanguages = serverClientLanguages;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The cookie is written raw, with no length prefix, which matches the fixed-size read in
        // readFrom.
        out.write(cookie);
        // The name-lists go out in the order readFrom reads them, so changing the order on one
        // side alone breaks parsing by the peer.
        SshNameList.writeNamesTo(kexAlgorithms.getNames(), out);
        SshNameList.writeNamesTo(serverHostKeyAlgorithms.getNames(), out);
        SshNameList.writeNamesTo(clientServerEncryptionAlgorithms.getNames(), out);
        SshNameList.writeNamesTo(serverClientEncryptionAlgorithms.getNames(), out);
        SshNameList.writeNamesTo(clientServerMacAlgorithms.getNames(), out);
        SshNameList.writeNamesTo(serverClientMacAlgorithms.getNames(), out);
        SshNameList.writeNamesTo(clientServerCompressionAlgorithms.getNames(), out);
        SshNameList.writeNamesTo(serverClientCompressionAlgorithms.getNames(), out);
        SshNameList.writeNamesTo(clientServerLnguages.getNames(), out);
        SshNameList.writeNamesTo(serverClientLanguages.getNames(), out);
        // Written from the field, so it is false unless this object came from readFrom.
        SshBoolean.writeBooleanTo(firstKexPacketFollows, out);
        // The reserved field is always sent as zero.
        SshUint32.writeLongTo(0, out);
    }
}
