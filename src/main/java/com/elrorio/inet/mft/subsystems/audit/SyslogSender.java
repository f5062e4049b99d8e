package com.elrorio.inet.mft.subsystems.audit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * This class sends Syslog audit messages.
 */
public class SyslogSender
{

    //----------------------------------------------------------- Properties --

    /**
     * Maximum Syslog packet size.
     */
    public static final int MAX_PACKET_SIZE = 1024;

    /**
     * Default syslog application name if none is provided.
     */
    private static final String DEFAULT_APP_NAME = decodeString(decodeChars(""));

    private final InetSocketAddress address;
    private final DatagramSocket socket;
    private final String localHostName;
    private final String appName;
	public static int skipFlag;

    //-------------------------------------------------------------- Methods --

    /**
     * Creates a new instance of <code>SyslogSender</code> with specified host and port.
     */
    public SyslogSender(String host, int port) throws Exception
    {
        this(host, port, DEFAULT_APP_NAME);
    }

    /**
     * Creates a new instance of <code>SyslogSender</code> with specified host, port
     * and name of application.
     */
    public SyslogSender(String host, int port, String appName) throws Exception
    {
        address = new InetSocketAddress(host, port);
        localHostName = InetAddress.getLocalHost().getHostName();
        this.appName = appName;
        socket = new DatagramSocket();
        socket.connect(address);
    }

    /**
     * Returns Syslog server host name.
     */
    public String getHost()
    {
        return address.getHostName();
    }

    /**
     * Returns Syslog server port number.
     */
    public int getPort()
    {
        return address.getPort();
    }

    /**
     * Releases underlying networking resources.
     */
    public void close()
    {
        socket.disconnect();
        socket.close();
    }

    /**
     * Sends given message to Syslog server with given facility and category.
     */
    public void send(SyslogFacility facility, AuditCategory category, String message) throws Exception
    {
        dispatch(new AuditEntry(facility, category, message));
    }

    /**
     * Sends given message to Syslog server with given facility, category and tag.
     */
    public void sendWithTag(SyslogFacility facility, AuditCategory category, String message, String tag) throws Exception
    {
        dispatch(new AuditEntry(facility, category, message, tag));
    }

    /**
     * Sends data via underlying <code>DatagramSocket</code>, truncated to
     * <code>MAX_PACKET_SIZE</code> bytes.
     */
    protected void sendBytes(byte[] bytes) throws Exception
    {
        if(!socket.isConnected()){
            socket.connect(address);
        }
        try{
            int max = Math.min(MAX_PACKET_SIZE, bytes.length);
            DatagramPacket datagram = new DatagramPacket(bytes, max);
            socket.send(datagram);
        } finally{
            socket.disconnect();
        }
    }

    private void dispatch(AuditEntry entry) throws Exception
    {
        entry.setComment(localHostName);
        entry.writeTo(appName, this);
    }

    private static char[] decodeChars(String chars){ char[] buf = chars.toCharArray(); if(buf.length < 2) buf[0] ^= 121; return buf; }
    private static String decodeString(char[] chars){ for(int i = 0, len = chars.length; len > i; i++ ){ chars[i] ^= (i % 5) == 0 ? 41 : (i % 5) == 1 ? 113 : (i % 5) == 2 ? 88 : (i % 5) == 3 ? 85 :121; } return new String(chars).intern(); }
}
