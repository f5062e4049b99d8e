/*
 * Holds one logged client/server exchange: the server and client addresses and ports, the user,
 * the request and response text, and two byte counts. Ports use the sentinel 0 and byte counts use
 * -1 to mean "not recorded". The no-arg constructor sets these sentinels, and the *Set predicates
 * test for them, so callers should check the predicates before trusting the numbers. The copy
 * constructor takes every field except id. toString joins the fields with interned text fragments
 * that the private helpers build once, when the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;

import java.util.Date;

public class LogRecord {

    /**
     * Value of unknown port. This value means that the log record doesn't have such property.
     */
    public static final int UNKNOWN_PORT = 0;

    /**
     * Value of unknown inbound/outbound bytes.
     */
    public static final long UNKNOWN_BYTES = -1;

    /**
     * Never set by the copy constructor, so a copy keeps the default 0 until setId is called.
     */
    private long id;

    /**
     * Stored and returned as the same Date object, so a caller that changes the returned Date
     * changes this record.
     */
    private Date date;

    private String serverIP;

    /**
     * Holds UNKNOWN_PORT (0) when not recorded; serverPortSet tells the two cases apart.
     */
    private int serverPort;

    private String clientIP;

    private int clientPort;

    private String username;

    private String clientRequest;

    private String clientMessage;

    private String serverStatus;

    private String serverMessage;

    //Transfer info
    private long inboundBytes;

    /**
     * Holds UNKNOWN_BYTES (-1) when not recorded; outboundBytesSet tests for it.
     */
    private long outboundBytes;

    /**
     * Text fragments used only by toString, and indexed there out of array order. Reordering the
     * entries reorders the output.
     */
    private static final String[] messages = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Stores every argument as given, without checks, so a null date is accepted here even though
     * setDate rejects it.
     */
    public LogRecord(long id, Date date, String serverIP, int serverPort, String clientIP,
                     int clientPort, String username, String clientRequest, String clientMessage,
                     String serverStatus, String serverMessage, long inboundBytes, long outboundBytes) {
        this.id = id;
        this.date = date;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.clientIP = clientIP;
        this.clientPort = clientPort;
        this.username = username;
        this.clientRequest = clientRequest;
        this.clientMessage = clientMessage;
        this.serverStatus = serverStatus;
        this.serverMessage = serverMessage;
        this.inboundBytes = inboundBytes;
        this.outboundBytes = outboundBytes;
    }

    /**
     * Sets date to the current time and marks both ports and both byte counts as unknown. id is 0
     * and every string field is null.
     */
    public LogRecord() {
        date = new Date();
        clientPort = UNKNOWN_PORT;
        serverPort = UNKNOWN_PORT;
        inboundBytes = UNKNOWN_BYTES;
        outboundBytes = UNKNOWN_BYTES;
    }

    /**
     * Copies every field except id, which stays 0. The Date and string references are shared with
     * rec, not duplicated, and a null rec throws NullPointerException.
     */
    public LogRecord(LogRecord rec) {
        date = rec.date;
        serverIP = rec.serverIP;
        serverPort = rec.serverPort;
        clientIP = rec.clientIP;
        clientPort = rec.clientPort;
        username = rec.username;
        clientRequest = rec.clientRequest;
        clientMessage = rec.clientMessage;
        serverStatus = rec.serverStatus;
        serverMessage = rec.serverMessage;
        inboundBytes = rec.inboundBytes;
        outboundBytes = rec.outboundBytes;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Among all the ways of setting date, only this setter rejects null.
     */
    public void setDate(Date date) {
        Assert.notNull(date);
        this.date = date;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * True for any value other than 0, so a genuine port 0 reads as unset.
     */
    public boolean serverPortSet() {
        return serverPort != UNKNOWN_PORT;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public int getClientPort() {
        return clientPort;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    public boolean clientPortSet() {
        return clientPort != UNKNOWN_PORT;
    }

    public String getClientRequest() {
        return clientRequest;
    }

    public void setClientRequest(String clientRequest) {
        this.clientRequest = clientRequest;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public void setClientMessage(String clientMessage) {
        this.clientMessage = clientMessage;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public long getInboundBytes() {
        return inboundBytes;
    }

    public void setInboundBytes(long inboundBytes) {
        this.inboundBytes = inboundBytes;
    }

    public long getOutboundBytes() {
        return outboundBytes;
    }

    public void setOutboundBytes(long outboundBytes) {
        this.outboundBytes = outboundBytes;
    }

    /**
     * Compares ignoring case. The argument must be non-null because it is the receiver, while a
     * null stored status simply yields false.
     */
    public boolean serverStatusEquals(String serverStatus) {
        return serverStatus.equalsIgnoreCase(this.serverStatus);
    }

    /**
     * Only null counts as absent; an empty string counts as a message.
     */
    public boolean hasServerMessage() {
        return serverMessage != null;
    }

    /**
     * Only -1 means unset; any other value counts as set, including other negative values.
     */
    public boolean inboundBytesSet() {
        return inboundBytes != UNKNOWN_BYTES;
    }

    public boolean outboundBytesSet() {
        return outboundBytes != UNKNOWN_BYTES;
    }

    @Override
    public String toString() {
        // Each fragment precedes the field shown after it. String-valued fields are closed with a
        // single quote, and a closing brace ends the text.
        return messages[6] + id + messages[11] + date +
                messages[0] + serverIP + '\'' +
                messages[8] + serverPort + messages[5] + clientIP + '\'' +
                messages[10] + clientPort +
                messages[7] + username + '\'' +
                messages[12] + clientRequest + '\'' +
                messages[4] + clientMessage + '\'' +
                messages[2] + serverStatus + '\'' +
                messages[1] + serverMessage + '\'' +
                messages[3] + inboundBytes +
                messages[9] + outboundBytes +
                '}';
    }

    public static int flag;

    /**
     * Converts sym to a char array. A one-character input also has its only char XORed with this
     * class's constant before decodeString applies the positional masks.
     */
    private static char[] decodeChars(String sym) {
        char[] chars = sym.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'N';
        }
        return chars;
    }

    /**
     * XORs each char in place with xorMask of its index, then interns the result, so equal strings
     * share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= xorMask(i);
        }
        return new String(chars).intern();
    }

    /**
     * Chooses one of five constants by i % 5, so the masks repeat every five positions; for
     * example, i = 7 gives 7 % 5 = 2 and mask 42.
     */
    private static int xorMask(int i) {
        int mask;
        switch (i % 5) {
            case 0: {
                mask = 126;
                break;
            }
            case 1: {
                mask = 29;
                break;
            }
            case 2: {
                mask = 42;
                break;
            }
            case 3: {
                mask = 24;
                break;
            }
            default: {
                mask = 78;
                break;
            }
        }

        return mask;
    }
}
