package com.elrorio.inet.ftp;

import com.elrorio.util.StringTools;
import com.elrorio.util.net.TransportAddress;

/**
 * This implementation of <tt>PortAddressFormat</tt> encodes
 * address and port as comma-separated decimal numbers:
 * <p/>
 * <h5>h1,h2,h3,h4,p1,p2</h5>
 * <p/>
 * Each byte of the host address is written as a decimal number, followed by a comma.
 * <p/>
 * The last two numbers encode the 16-bit port: the upper eight bits first,
 * then the lower eight bits. For example, port 1052 is 256 * 4 + 28,
 * so the last two numbers would be <tt>4</tt> and <tt>28</tt>.
 * <p/>
 * This class is thread-safe.
 */
public class PortAddressCodec implements PortAddressFormat {

    private static final String SEPARATOR = ",";

    @Override
    public String format(TransportAddress address) throws FormatException {
        try {
            byte[] byteAddress = address.asInetAddress().getAddress();
            StringBuffer result = new StringBuffer();
            for (byte anAddress : byteAddress) {
                result.append(anAddress & 0xFF);
                result.append(SEPARATOR);
            }
            int port = address.getPort();
            result.append((port >> 8) & 0xFF);
            result.append(SEPARATOR);
            result.append(port & 0xFF);
            return result.toString();
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }

    @Override
    public TransportAddress parse(String formattedAddress) throws FormatException {
        try {
            String[] result = formattedAddress.split(SEPARATOR);
            String[] ip = new String[result.length - 2];
            System.arraycopy(result, 0, ip, 0, ip.length);
            int port = Integer.parseInt(result[result.length - 2]);
            port = (port << 8) | (Integer.parseInt(result[result.length - 1]));
            return new TransportAddress(StringTools.combine(".", ip), port);
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }
}
