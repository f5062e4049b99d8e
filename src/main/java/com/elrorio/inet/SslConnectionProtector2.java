/*
 * Upgrades an open socket connection to TLS in place and can undo it. protect layers a server-mode
 * SSLSocket over the plain socket held by the connection's SocketConnection and saves the plain
 * socket as a connection attribute; unprotect removes that attribute, closes the TLS layer and
 * puts the plain socket back. Each method returns early when the socket is already in the target
 * state, and any failure, including a failed cast of the base connection, is wrapped in
 * ProtocolIOException.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Parameters;
import com.elrorio.util.net.AsyncMessageConnectionImpl;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.socket.SocketConnection;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslConnectionProtector2 implements Protectable<AsyncMessageConnectionImpl<Message2>> {

    /**
     * Attribute key under which protect saves the plain socket and unprotect retrieves it.
     */
    private static final String originalSocketKey
            = decodeString(toCharBuffer(""));
    private final SSLContext sslContext;
    private final String[] cipherSuites, protocols;
    private boolean needClientAuth, wantClientAuth;

    public SslConnectionProtector2(SSLContext sslContext, String[] cipherSuites, String[] protocols,
                                   boolean needClientAuth, boolean wantClientAuth){
        Parameters.assertNotNull(sslContext);
        this.sslContext=sslContext;
        this.cipherSuites=cipherSuites;
        this.protocols=protocols;
        this.needClientAuth=needClientAuth;
        this.wantClientAuth=wantClientAuth;
    }


    public void protect(AsyncMessageConnectionImpl<Message2> connection)
            throws ProtocolIOException{
        try{
            SocketConnection socketConnection
                    =(SocketConnection)connection.getBase();
            Socket socket=socketConnection.getSocket();
            // Returning here keeps a second protect from stacking another TLS layer and
            // overwriting the saved plain socket.
            if(socket instanceof SSLSocket){
                return;
            }
            SSLSocket tlsSocket
                    =createSslSocket(socket, connection.getRemoteAddress());
            // The plain socket is saved before the swap so unprotect can restore it.
            connection.setAttribute(originalSocketKey, socket);
            socketConnection.setSocket(tlsSocket);
        }catch(Exception warn){
            throw new ProtocolIOException(warn);
        }
    }

    public void unprotect(AsyncMessageConnectionImpl<Message2> connection)
            throws ProtocolIOException{
        try{
            SocketConnection socketConnection
                    =(SocketConnection)connection.getBase();
            Socket tlsSocket=socketConnection.getSocket();
            if(!(tlsSocket instanceof SSLSocket)){
                return;
            }
            Socket normalSocket
                    =(Socket)connection.removeAttribute(originalSocketKey);
            if(normalSocket==null){
                // This is thrown inside the try, so the catch below wraps it in another
                // ProtocolIOException.
                throw new ProtocolIOException(missingSocketMessage);
            }
            // Closing the TLS layer leaves the underlying socket open because it was created with
            // autoClose false, which lets the plain socket be reused.
            IOTools.close(tlsSocket);
            socketConnection.setSocket(normalSocket);
        }catch(Exception task){
            throw new ProtocolIOException(task);
        }
    }

    private SSLSocket createSslSocket(Socket scc, TransportAddress config) throws IOException{
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        // Layers TLS over the existing connected socket; host and port come from the connection's
        // remote address, and autoClose false keeps the underlying socket open when this one
        // closes.
        SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(scc,
                config.getHost(),
                config.getPort(), false);
        configureSslSocket(sslSocket);
        return sslSocket;
    }

    private void configureSslSocket(SSLSocket sslSocket){
        // A null or empty array leaves the context's default cipher suites in place; the same
        // holds for protocols below.
        if(cipherSuites!=null && cipherSuites.length>0){
            sslSocket.setEnabledCipherSuites(cipherSuites);
        }
        if(protocols!=null && protocols.length>0){
            sslSocket.setEnabledProtocols(protocols);
        }
        sslSocket.setNeedClientAuth(needClientAuth);
        // In JSSE setWantClientAuth clears the need flag, so it is applied only when client
        // authentication is not required.
        if(!needClientAuth){
            sslSocket.setWantClientAuth(wantClientAuth);
        }
        // Server mode makes this side act as the TLS server in the handshake, which JSSE starts on
        // first I/O or an explicit startHandshake.
        sslSocket.setUseClientMode(false);
    }

    private static final String missingSocketMessage
            =decodeString(toCharBuffer(""));

    private static char[] toCharBuffer(String string){
        char[] inputChars=string.toCharArray();
        if (2>inputChars.length){ inputChars[0]^=(char)30; }
        return inputChars;
    }

    /**
     * XORs each char of the given array in place with a key picked by index modulo 5, then returns
     * the interned String.
     */
    private static String decodeString(char[] valueStringBytes){
        char[] decodedChars = valueStringBytes;
        int charCount = decodedChars.length;
        for(int i=0; i<charCount; i++){
            switch(i%5){
                case 1: decodedChars[i]^=(char)93; break;
                case 3: decodedChars[i]^=(char)57; break;
                case 2: decodedChars[i]^=(char)33; break;
                case 0: decodedChars[i]^=(char)41; break;
                default: decodedChars[i]^=(char)30;
            }
        }
        return new String(decodedChars).intern();
    }
}
