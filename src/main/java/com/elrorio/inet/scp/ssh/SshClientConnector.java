/*
 * Starts remote copy sessions over an existing SSH connection. Each connect call opens a fresh
 * session with the configured window size and maximum packet size, then runs the formatted command
 * line on it. The session is wrapped first in a ChannelConnection and then in an ScpConnection
 * that uses the shared message codec. Any failure along the way surfaces as ConnectorException,
 * and dispose closes the underlying connection client.
 */
package com.elrorio.inet.scp.ssh;

import com.elrorio.inet.scp.ClientConnector;
import com.elrorio.inet.scp.CommandLine;
import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.ConnectorException;

public class SshClientConnector implements ClientConnector {

    /**
     * Shared by every session this connector opens; dispose closes it.
     */
    private final ConnectionClient connectionClient;
    /**
     * Must be greater than zero, as the constructor checks, and is passed to each openSession
     * call.
     */
    private final int windowSize;
    /**
     * Also required to be greater than zero and passed with windowSize to each openSession call.
     */
    private final int maxPacketSize;
    /**
     * Turns the CommandLine into the command string executed on each new session.
     */
    private final CommandLine.Formatter formatter;
    /**
     * Handed to every ScpConnection built by connect to read and write messages.
     */
    private final DataCodec<Message> codec;

    public static boolean flag;

    // string constants are stored XOR-encoded and decoded on class initialization
    private static final String[] strings={decodeString(toKeyChars("")),decodeString(toKeyChars(""))};public SshClientConnector(ConnectionClient connectionClient,int windowSize,int maxPacketSize,CommandLine.Formatter formatter,DataCodec<Message> codec){boolean currentFlag=flag;Assert.notNull(connectionClient);this.connectionClient=connectionClient;Assert.greater(windowSize,0L,strings[1]);this.windowSize=windowSize;Assert.greater(maxPacketSize,0L,strings[0]);this.maxPacketSize=maxPacketSize;Assert.notNull(formatter);this.formatter=formatter;Assert.notNull(codec);this.codec=codec;if(currentFlag)AbstractEvent.flipped=!AbstractEvent.flipped;}@Override public ScpConnection connect(CommandLine command) throws ConnectorException{try {SessionClient sessionClient=connectionClient.openSession(windowSize,maxPacketSize);sessionClient.execCommand(formatter.format(command));return new ScpConnection(new ChannelConnection(sessionClient),codec);}catch (Exception e){throw new ConnectorException(e);}}@Override public void dispose(){connectionClient.close();}private static char[] toKeyChars(String s){char[] ca=s.toCharArray();return ca.length<2?new char[]{(char)(ca[0]^4)}:ca;}private static String decodeString(char[] ca){for(int i=0,length=ca.length;length>i;i++)switch(i%5){case 0:ca[i]=(char)(ca[i]^25);break;case 1:ca[i]=(char)(ca[i]^39);break;case 2:ca[i]=(char)(ca[i]^40);break;case 3:ca[i]=(char)(ca[i]^83);break;default:ca[i]=(char)(ca[i]^4);break;}return new String(ca).intern();}
}
