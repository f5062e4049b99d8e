/*
 * Converts SshMsgKexinit to and from its body in a fixed field sequence. storeMessage writes the
 * cookie raw, then the ten algorithm and language name-lists as SSH strings, then the flag and the
 * reserved word. restoreMessage reads the same sequence and hands every field to the SshMsgKexinit
 * constructor in that order. The name-lists stay raw bytes, so splitting on commas and choosing
 * algorithms are not done here.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexinit;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Encodes and decodes the body of SSH_MSG_KEXINIT: cookie, ten name-lists, first-kex-packet-follows flag and the reserved word (RFC 4253, section 7.1). */
public class SshMsgKexinitAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 20;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgKexinit.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream output) throws IOException {
        SshMsgKexinit msg = (SshMsgKexinit) sshMsg;
        // The cookie has no length prefix. restoreMessage reads exactly
        // SshMsgKexinit.COOKIE_LENGTH bytes, so a cookie of any other length would shift every
        // following field when read back.
        output.write(msg.getCookie());
        SshString.writeValue(msg.getKexAlgorithms(), output);
        SshString.writeValue(msg.getServerHostKeyAlgorithms(), output);
        SshString.writeValue(msg.getClientServerEncryptionAlgorithms(), output);
        SshString.writeValue(msg.getServerClientEncryptionAlgorithms(), output);
        SshString.writeValue(msg.getClientServerMacAlgorithms(), output);
        SshString.writeValue(msg.getServerClientMacAlgorithms(), output);
        SshString.writeValue(msg.getClientServerCompressionAlgorithms(), output);
        SshString.writeValue(msg.getServerClientCompressionAlgorithms(), output);
        SshString.writeValue(msg.getClientServerLanguages(), output);
        SshString.writeValue(msg.getServerClientLanguages(), output);
        SshBoolean.writeValue(msg.isFirstKexPacketFollows(), output);
        // reserved is a uint32 held in a long, so every value from 0 to 4294967295 survives a
        // round trip without going negative.
        SshUint32.writeValue(msg.getReserved(), output);
    }

    public SshMsg restoreMessage(ConnectionContext2 context, InputStream input) throws IOException {
        // A fixed-size array filled by IOTools.read, because the cookie is the one field with no
        // length on the wire.
        byte[] cookie = new byte[SshMsgKexinit.COOKIE_LENGTH];
        IOTools.read(cookie, input);
        byte[] kexAlgorithms = SshString.readValue(input);
        byte[] serverHostKeyAlgorithms = SshString.readValue(input);
        byte[] clientServerEncryptionAlgorithms = SshString.readValue(input);
        byte[] serverClientEncryptionAlgorithms = SshString.readValue(input);
        byte[] clientServerMacAlgorithms = SshString.readValue(input);
        byte[] serverClientMacAlgorithms = SshString.readValue(input);
        byte[] clientServerCompressionAlgorithms = SshString.readValue(input);
        byte[] serverClientCompressionAlgorithms = SshString.readValue(input);
        byte[] clientServerLanguages = SshString.readValue(input);
        byte[] serverClientLanguages = SshString.readValue(input);
        // When true, the peer has already sent a guessed key exchange packet after this one; this
        // class only carries the flag.
        boolean firstKexPacketFollows = SshBoolean.readBooleanFrom(input);
        long reserved = SshUint32.readValue(input);
        // The argument order repeats the read order. Swapping two byte[] arguments still compiles
        // but mixes up client-to-server and server-to-client lists.
        return new SshMsgKexinit(context, cookie, kexAlgorithms, serverHostKeyAlgorithms, clientServerEncryptionAlgorithms, serverClientEncryptionAlgorithms, clientServerMacAlgorithms, serverClientMacAlgorithms, clientServerCompressionAlgorithms, serverClientCompressionAlgorithms, clientServerLanguages, serverClientLanguages, firstKexPacketFollows, reserved);
    }
}
