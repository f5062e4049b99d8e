package com.elrorio.inet.mft.subsystems.management.codec;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountPersistenceDelegate;
import com.elrorio.inet.vfs.AttributePersistenceDelegate;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.xml.EnumPersistenceDelegate;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class XMLMessageCodec implements DataCodec<Message> {

	private static final int COMPRESS_LENGTH = 10240;

	private final DataCodec<Message> base;

    private static final String MESSAGE = xorDecode(toXorChars(""));

    public XMLMessageCodec() {
		this.base = new ComponentCodec<>(new XMLDataReader<Message>(), new XMLDataWriter<Message>());
	}

	@Override
	public void write(Message message, OutputStream out) throws IOException {
		ByteArrayOutputStream bufferedOut = new ByteArrayOutputStream();
		base.write(message, bufferedOut);
		if (bufferedOut.size() >= COMPRESS_LENGTH) {
			ByteArrayOutputStream compressed = compress(bufferedOut.getBuffer(), 0, bufferedOut.size());
			IntByteArrayCodec.writeBigEndianValue(compressed.getBuffer(), 0, compressed.size(), out);
			BooleanCodec.writeValue(true, out);
			System.gc();
		} else {
			IntByteArrayCodec.writeBigEndianValue(bufferedOut.getBuffer(), 0, bufferedOut.size(), out);
			BooleanCodec.writeValue(false, out);
		}
	}

	@Override
	public Message read(InputStream in) throws IOException {
		try {
			byte[] compressed = IntByteArrayCodec.readBigEndianValue(in);
			boolean isCompressed = BooleanCodec.readValue(in);
			if (isCompressed) {
				compressed = decompress(compressed);
				System.gc();
			}
			ByteArrayInputStream bufferedIn = new ByteArrayInputStream(compressed);
			return base.read(bufferedIn);
		} catch (Throwable e) {
			throw IOTools.ioException(e);
		}
	}

	private ByteArrayOutputStream compress(byte[] data, int offset, int length) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		ZipEntry entry = new ZipEntry(MESSAGE);
		entry.setSize(length);
		zos.putNextEntry(entry);
		zos.write(data, offset, length);
		zos.closeEntry();
		zos.close();
		return baos;
	}

	private byte[] decompress(byte[] data) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data));
		zis.getNextEntry();
		IOTools.copy(zis, output);
		return output.toByteArray();
	}

	static {
		XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
		XMLDataWriter.registerDelegate(Account.class, new AccountPersistenceDelegate());
        XMLDataWriter.registerDelegate(Group.class, new AttributePersistenceDelegate());
		XMLDataWriter.registerDelegate(AftpServiceDescriptor.TransportType.class, new EnumPersistenceDelegate());
		XMLDataWriter.registerDelegate(AftpReverseProxyDescriptor.TransportType.class, new EnumPersistenceDelegate());
		XMLDataWriter.registerDelegate(AftpReverseProxyDescriptor.SecurityMode.class, new EnumPersistenceDelegate());
		XMLDataWriter.registerDelegate(DlpRule.Scope.class, new EnumPersistenceDelegate());
		XMLDataWriter.registerDelegate(DataLossPrevention.Access.class, new EnumPersistenceDelegate());
		XMLDataWriter.registerDelegate(ErrorCode.class, new EnumPersistenceDelegate());
	}

    
    private static char[] toXorChars(String encodedString) {
        char[] charArray = encodedString.toCharArray();
        if (charArray.length < 2) {
            charArray[0] = (char) (charArray[0] ^ 47);
        }
        return charArray;
    }
    
    private static String xorDecode(char[] encodedChars) {
        char[] decodedChars = encodedChars;
        for (int i = 0, n = encodedChars.length; i < n; i++) {
            char c = decodedChars[i];
            char xorKey = 0;
            switch (i % 5) {
                case 0:
                    xorKey = ' ';
                    break;
                case 1:
                    xorKey = 't';
                    break;
                case 2:
                    xorKey = '\u0004';
                    break;
                case 3:
                    xorKey = '6';
                    break;
                default:
                    xorKey = '/';
                    break;

            }
            decodedChars[i] = (char) (c ^ xorKey);
        }
        return new String(decodedChars).intern();
    }
}
