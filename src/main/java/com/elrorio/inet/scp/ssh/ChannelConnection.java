/*
 * Adapts an SSH channel to the SyncRawConnection interface so raw byte traffic can run over it.
 * The constructor takes the channel's input and output streams once and records the creation time.
 * Every read, write and flush then goes straight to those streams, with any IOException rethrown
 * as ConnectionException. Local and remote addresses come from the socket of the channel's
 * connection transport, while close and isClosed defer to the channel itself. A per-connection
 * attribute map lets callers attach their own values by key.
 */
package com.elrorio.inet.scp.ssh;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Adds no buffering of its own, so read returns whatever the channel stream returns, including -1
 * at end of stream.
 */
public class ChannelConnection implements SyncRawConnection {

    /**
     * Used by close and isClosed; the address methods reach its socket through
     * getConnection().getTransport().getSocket() on every call, so no address is cached.
     */
    private final Channel        channel;
    /**
     * Captured once in the constructor, so every later read uses this same stream object.
     */
    private final InputStream    input;
    /**
     * Captured once in the constructor, so every later write and flush uses this same stream
     * object.
     */
    private final OutputStream   output;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis at construction, returned unchanged by
     * getCreationTime.
     */
    private final long           creationTime;
    /**
     * Keyed by any object; getAttribute and removeAttribute cast the stored value to the caller's
     * type without a check, so a mismatched type fails at the caller with ClassCastException, and
     * a key with no entry yields null.
     */
    private final Map<Object, Object> attributes;

    // string constants are stored XOR-encoded and decoded on class initialization
    private static final String[] strings={decodeString(toKeyChars("")),decodeString(toKeyChars("")),decodeString(toKeyChars("")),decodeString(toKeyChars("")),decodeString(toKeyChars(""))};public ChannelConnection(Channel channel){Assert.notNull(channel);this.channel=channel;input=this.channel.getInputStream();output=this.channel.getOutputStream();creationTime=System.currentTimeMillis();attributes= CollectionTools.newMap();}@Override public long getCreationTime(){return creationTime;}@Override public TransportAddress getLocalAddress(){return new TransportAddress(channel.getConnection().getTransport().getSocket().getLocalAddress(),channel.getConnection().getTransport().getSocket().getLocalPort());}@Override public TransportAddress getRemoteAddress(){return new TransportAddress(channel.getConnection().getTransport().getSocket().getInetAddress(),channel.getConnection().getTransport().getSocket().getPort());}@Override public <T>T getAttribute(Object key){return (T) attributes.get(key);}@Override public <T>void setAttribute(Object key,T value){attributes.put(key,value);}@Override public <T>T removeAttribute(Object key){return (T) attributes.remove(key);}@Override public Iterator getAttributesIterator(){return attributes.keySet().iterator();}@Override public boolean isClosed(){return channel.isClosed();}@Override public void close(){channel.close();}@Override public int read() throws ConnectionException{try {return input.read();}catch (IOException e) {throw new ConnectionException(e);}}@Override public int read(byte[] buffer, int offset, int length) throws ConnectionException{try {return input.read(buffer, offset, length);}catch (IOException e) {throw new ConnectionException(e);}}@Override public void write(byte b) throws ConnectionException{try {output.write(b);}catch (IOException e) {throw new ConnectionException(e);}}@Override public void write(byte[] buffer, int offset, int length) throws ConnectionException{try {output.write(buffer, offset, length);}catch (IOException e) {throw new ConnectionException(e);}}@Override public void flush() throws ConnectionException{try {output.flush();}catch (IOException e) {throw new ConnectionException(e);}}@Override public String toString(){boolean currentFlag=SshClientConnector.flag;String s=strings[0]+channel+strings[4]+input+strings[2]+output+strings[3]+creationTime+strings[1]+attributes+'}';if(AbstractEvent.flipped)SshClientConnector.flag=!currentFlag;return s;}private static char[] toKeyChars(String s){char[] ca=s.toCharArray();return ca.length<2?new char[]{(char)(ca[0]^1)}:ca;}private static String decodeString(char[] ca){for(int i=0,length=ca.length;length>i;i++)switch(i%5){case 0:ca[i]=(char)(ca[i]^113);break;case 1:ca[i]=(char)(ca[i]^118);break;case 2:ca[i]=(char)(ca[i]^92);break;case 3:ca[i]=(char)(ca[i]^112);break;default:ca[i]=(char)(ca[i]^1);break;}return new String(ca).intern();}
}
