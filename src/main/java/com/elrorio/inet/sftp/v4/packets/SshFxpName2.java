/*
 * Decodes an SSH_FXP_NAME reply of SFTP version 4 into SftpName entries by reading the id and the
 * count, then each name with its attributes.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** SSH_FXP_NAME of SFTP version 4: request id, count, then file name and version 4 attributes (no long name). */
public class SshFxpName2 extends SshFxpName {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        List names = new ArrayList();
        for (int count = SshUint32.readIntFrom(in); count > 0; count--) {
            // File names stay raw bytes and only the attributes use the charset; each entry gets
            // an empty long name because version 4 sends none.
            byte[] fileName = SshString.readValue(in);
            names.add(new SftpName(fileName, new byte[0], SftpFileAttributes2.readFrom(in, charset)));
        }
        SshFxpName2 packet = new SshFxpName2(names);
        packet.setId(id);
        return packet;
    }

    public SshFxpName2(List names) {
        super(names);
    }
}
