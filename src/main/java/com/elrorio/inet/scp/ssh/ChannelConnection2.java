package com.elrorio.inet.scp.ssh;

import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

// string constants are stored XOR-encoded and decoded on class initialization
public class ChannelConnection2 implements SyncRawConnection{private final Channel channel;private final InputStream input;private final OutputStream output;private final long creationTime;private final Map<Object,Object> attributes;private static final String[] strings;static{strings=new String[]{decodeString(toKeyChars("")),decodeString(toKeyChars("")),decodeString(toKeyChars("")),decodeString(toKeyChars("")),decodeString(toKeyChars(""))};}public ChannelConnection2(Channel channel){Assert.notNull(channel);this.channel=channel;input=this.channel.getInputStream();output=this.channel.getOutputStream();creationTime=System.currentTimeMillis();attributes=CollectionTools.newMap();}public long getCreationTime(){return creationTime;}public TransportAddress getLocalAddress(){return new TransportAddress(channel.getLocalAddress(),channel.getLocalPort());}public TransportAddress getRemoteAddress(){return new TransportAddress(channel.getRemoteAddress(),channel.getRemotePort());}public<T> T getAttribute(Object key){return(T)attributes.get(key);}public<T> void setAttribute(Object key,T value){attributes.put(key,value);}public<T> T removeAttribute(Object key){return(T)attributes.remove(key);}public Iterator getAttributesIterator(){return attributes.keySet().iterator();}public boolean isClosed(){return channel.isClosed();}public void close(){channel.close();}public int read() throws ConnectionException{try{return input.read();}catch(IOException e){throw new ConnectionException(e);}}public int read(byte[] buffer,int offset,int length) throws ConnectionException{try{return input.read(buffer,offset,length);}catch(IOException e){throw new ConnectionException(e);}}public void write(byte b) throws ConnectionException{try{output.write(b);}catch(IOException e){throw new ConnectionException(e);}}public void write(byte[] buffer,int offset,int length) throws ConnectionException{try{output.write(buffer,offset,length);}catch(IOException e){throw new ConnectionException(e);}}public void flush() throws ConnectionException{try{output.flush();}catch(IOException e){throw new ConnectionException(e);}}public String toString(){return strings[3]+channel+strings[4]+input+strings[2]+output+strings[1]+creationTime+strings[0]+attributes+'}';}private static char[] toKeyChars(String s){char[] ca=s.toCharArray();return ca.length<2?new char[]{(char)(ca[0]^78)}:ca;}private static String decodeString(char[] ca){for(int i=0,length=ca.length;length>i;i++)switch(i%5){case 0:ca[i]=(char)(ca[i]^4);break;case 1:ca[i]=(char)(ca[i]^51);break;case 2:ca[i]=(char)(ca[i]^15);break;case 3:ca[i]=(char)(ca[i]^62);break;default:ca[i]=(char)(ca[i]^78);break;}return new String(ca).intern();}}
