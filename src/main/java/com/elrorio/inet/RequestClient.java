package com.elrorio.inet;

import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.LineReader;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class wraps the user request (in the form of a <code>ClientRequest</code> object), executes
 * it, and returns the server response in an <code>EmailMessage2</code> object.
 */
public class RequestClient implements Serializable {

    protected int timeout;
    protected transient Vector listeners = new Vector ();
    protected ClientRequest request;
    protected transient Socket socket;
    protected transient InputStream inputStream;
    protected transient OutputStream outputStream;
    protected boolean debug;
    private transient PrintStream logStream = System.out;
    private int bufferSize = 1024;
    private int readBufferSize = 1024;
    private static final int DEFAULT_PORT = 1080;
    private static final String DEFAULT_REALM = fromXorChars(toXorChars(""));
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String authDomain = DEFAULT_REALM;
    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
        };

    public RequestClient() {
        LicenseChecker lc = new LicenseChecker();
        if (!lc.checkLicense()) throw new RuntimeException(lc.getMessage());
    }

    protected void connect() throws IOException {
        boolean flag = ClientRequest.debugFlag != 0;
        synchronized (this) {
            URLParser parser = new URLParser(request.getUrl());
            String host = parser.getHost();
            int port = parser.getPort();
            if (port == -1) {
                port = 80;
            }
            connected: {
                if (request.getProxyHost() == null) {
                    // connect to the host named in the URL
                    if (proxyHost == null) {
                        socket = TimedSocket.getSocket(host, port, timeout);
                        if (flag) socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, authDomain);
                    } else {
                        socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, authDomain);
                    }
                    if (timeout > 0) socket.setSoTimeout(timeout);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    if (!flag) break connected;
                }
                // connect to the host and port given by the request
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(request.getProxyHost(), request.getPort(), timeout);
                    if (flag) socket = TimedSocket.getSocket(request.getProxyHost(), request.getPort(), timeout, proxyHost, proxyPort, proxyUser, proxyPassword, authDomain);
                } else {
                    socket = TimedSocket.getSocket(request.getProxyHost(), request.getPort(), timeout, proxyHost, proxyPort, proxyUser, proxyPassword, authDomain);
                }
                if (timeout > 0) socket.setSoTimeout(timeout);
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
            }
            fireStatus(request.getUrl());
        }
    }

    protected void disconnect() {
        synchronized (this) {
            try {
                socket.close();
            } catch (Exception e) {
                socket = null;
            } finally {
                fireLog(request.getUrl());
            }
        }
    }

    /**
     * Adds a transfer listener.  This listener can then provide connection status,
     * number of bytes sent and received, and log information.
     *
     * @param listener listener to add
     * @see TransferListener
     */
    public synchronized void addListener(TransferListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Removes a transfer listener.
     *
     * @param listener listener to remove
     * @see TransferListener
     */
    public synchronized void removeListener(TransferListener listener) {
        listeners.removeElement(listener);
    }

    protected void fireStatus(String msg) {
        boolean flag = ClientRequest.debugFlag != 0;
        Vector listenerList = new Vector();
        MessageEvent e = new MessageEvent(this, msg);
        TransferListener current;

        synchronized (this) {
            listenerList = (Vector) listeners.clone();
        }

        for (int i = 0; i < listenerList.size(); i ++) {
            current = (TransferListener) listenerList.elementAt(i);
            current.onStatus(e);


            if (flag) break;

        }
    }

    protected void fireProgress(String url, long length, int dir) {
        boolean flag = ClientRequest.debugFlag != 0;
        Vector listenerList = new Vector();
        TimedEvent evt = new TimedEvent(this, url, length, dir);
        TransferListener current;
        synchronized (this) {
            listenerList = (Vector) listeners.clone();
        }
        for (int i = 0; i < listenerList.size(); i ++) {
            current = (TransferListener) listenerList.elementAt(i);
            current.onProgress(evt);


            if (flag) break;

        }
    }

    protected void fireLog(String msg) {
        boolean flag = ClientRequest.debugFlag != 0;
        Vector listenerList = new Vector();
        StatusEvent e = new StatusEvent(this, msg);
        TransferListener current;
        synchronized (this) {
            listenerList = (Vector) listeners.clone();
        }
        for (int i = 0; i < listenerList.size(); i ++) {
            current = (TransferListener) listenerList.elementAt(i);
            current.onLog(e);


            if (flag) break;

        }
    }

    protected EmailMessage2 sendMultipart(MimeAttachmentSender request) throws WrappedException {
        boolean flag = ClientRequest.debugFlag != 0;
        if (!request.isFileBased()) return sendRequest(request);
        Exception ex = null;
        try {
            //connect
            connect();

            //write the request line
            String s = request.buildRequestUri() + strings[0];
            outputStream.write(s.getBytes());

            //parse out the request, strip the file data, stream it out, then stream out the rest
            Enumeration parts = request.getParts();
            File file = null;
            while (parts.hasMoreElements()) {
                MimeMessage part = (MimeMessage) parts.nextElement();
                if (part.getBodyAsFile() != null) {
                    file = part.getBodyAsFile();
                    break;
                }
            }
            if (file == null) throw new WrappedException(strings[7]);


            byte[] b = request.getMessage();
            String sss = new String(b);
            int pos = sss.indexOf(strings[6]);
            String s1 = sss.substring(0, pos);
            String s2 = sss.substring(s1.length() + strings[6].length());
            s = s1;

            b = s.getBytes();
            outputStream.write(b, 0, b.length);
            fireProgress(request.getUrl(), b.length, 1);

            //stream in the file and write it out
            int conv = b.length;
            FileInputStream fis = new FileInputStream(file);
            b = new byte[bufferSize];
            int n = -1;
            while ((n = fis.read(b, 0, b.length)) != -1) {
                outputStream.write(b, 0, n);
                conv += n;
                fireProgress(request.getUrl(), conv, 1);


                if (flag) break;

            }
            fis.close();
            outputStream.flush();

            //write the "rest" of the message to the stream
            b = s2.getBytes();
            outputStream.write(b, 0, b.length);
            fireProgress(request.getUrl(), b.length, 1);

            //read the response from the server
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            LineReader lr = new LineReader(inputStream);
            String statusLine = lr.readLine();
            log(strings[5]);
            log(statusLine);
            byte[] bb = new byte[readBufferSize];
            long ddd = (int) 0;
            int temp = 0;
            while ((temp = inputStream.read(bb)) != -1) {
                baos.write(bb, 0, temp);
                ddd += temp;
                fireProgress(request.getUrl(), ddd, 0);


                if (flag) break;

            }
            byte[] results = baos.toByteArray();
            log(strings[4]);
            log(new String(results));
            EmailMessage2 em = new EmailMessage2(results);
            log(strings[2]);
            return em;
        } catch (Exception e) {
            e.printStackTrace();
            throw new WrappedException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    protected EmailMessage2 sendRequest(ClientRequest request) throws WrappedException {
        boolean flag = ClientRequest.debugFlag != 0;
        Exception ex = null;
        byte[] results = null;
        try {
            //connect
            connect();

            //write the request line
            String s = request.buildRequestUri() + strings[0];
            outputStream.write(s.getBytes());

            //write the request
            byte[] b = request.getMessage();
            int len = b.length;
            int conv = 0;
            while (conv < len) {
                if (len - conv >= bufferSize) {
                    outputStream.write(b, conv, bufferSize);
                    conv += bufferSize;
                    fireProgress(request.getUrl(), conv, 1);

                    if (flag) AbstractEvent.flipped = !AbstractEvent.flipped;
                    else continue;
                }
                outputStream.write(b, conv, len - conv);
                conv += len - conv;
                fireProgress(request.getUrl(), conv, 1);


                if (flag) break;

            }
            outputStream.flush();

            //read the response from the server
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            LineReader lr = new LineReader(inputStream);
            String statusLine = lr.readLine();
            log(strings[5]);
            log(statusLine);
            byte[] bb = new byte[readBufferSize];
            long ddd = (int) 0;
            int temp = 0;
            while ((temp = inputStream.read(bb)) != -1) {
                baos.write(bb, 0, temp);
                ddd += temp;
                fireProgress(request.getUrl(), ddd, 0);


                if (flag) break;

            }
            results = baos.toByteArray();
            log(strings[4]);
            log(new String(results));
            EmailMessage2 em = new EmailMessage2(results);
            log(strings[1]);
            em.setSize(parseStatusCode(statusLine));


            log(strings[3]);
            em.setFileName(parseStatusText(statusLine));


            log(strings[2]);
            return em;
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    protected EmailMessage2 sendRaw(ClientRequest request) throws WrappedException {
        boolean flag = ClientRequest.debugFlag != 0;
        Exception ex = null;
        byte[] results = null;
        try {
            //connect
            connect();

            //write the request line
            String s = request.buildRequestUri();
            log(s);
            outputStream.write(s.getBytes());
            outputStream.write(strings[0].getBytes());

            //write the request
            byte[] b = request.getMessage();
            outputStream.write(b);
            outputStream.flush();

            //read the response from the server
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            LineReader lr = new LineReader(inputStream);
            String statusLine = lr.readLine();
            byte[] bb = new byte[readBufferSize];
            long ddd = (int) 0;
            int temp = 0;
            while ((temp = inputStream.read(bb)) != -1) {
                baos.write(bb, 0, temp);
                ddd += temp;
                fireProgress(request.getUrl(), ddd, 0);


                if (flag) break;

            }
            results = baos.toByteArray();
            EmailMessage2 em = new EmailMessage2(results);
            em.setSize(parseStatusCode(statusLine));


            em.setFileName(parseStatusText(statusLine));
            return em;
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    protected EmailMessage2 sendStandard(ClientRequest request) throws WrappedException {
        int count = ClientRequest.debugFlag;
        boolean flag = count != 0;
        Exception ex = null;
        byte[] results = null;
        EmailMessage2 em = null;
        try {
            //connect
            connect();

            //write the request line
            String s = request.buildRequestUri();
            log(s);
            outputStream.write(s.getBytes());
            outputStream.write(strings[0].getBytes());

            //write the request
            byte[] b = request.getMessage();
            outputStream.write(b);
            outputStream.flush();

            //read the response from the server
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            LineReader lr = new LineReader(inputStream);
            String statusLine = lr.readLine();
            byte[] bb = new byte[readBufferSize];
            long ddd = (int) 0;
            int temp = 0;
            while ((temp = inputStream.read(bb)) != -1) {
                baos.write(bb, 0, temp);
                ddd += temp;
                fireProgress(request.getUrl(), ddd, 0);


                if (flag) break;

            }
            results = baos.toByteArray();
            em = new EmailMessage2(results);
            em.setSize(parseStatusCode(statusLine));


            em.setFileName(parseStatusText(statusLine));
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        } finally {
            disconnect();
        }
        if (AbstractEvent.flipped) ClientRequest.debugFlag = count + 1;
        return em;
    }

    private static int parseStatusCode(String statusHeader) {
        int code = -1;
        if (statusHeader != null) {
            StringTokenizer st = new StringTokenizer(statusHeader, " ");
            st.nextToken();
            code = Integer.parseInt(st.nextToken());
        }
        return code;
    }

    private static String parseStatusText(String statusHeader) {
        String s = null;
        try {
            if (statusHeader != null) {
                StringTokenizer st1 = new StringTokenizer(statusHeader, " ");
                s = st1.nextToken();
                StringTokenizer st2 = new StringTokenizer(s, "");
                st2.nextToken();
                s = st2.nextToken();
            }
        } catch (Exception ee) {
            // keep whatever was parsed so far
        }
        return s;
    }

    public EmailMessage2 execute(MimeAttachmentSender request) throws WrappedException {
        synchronized (this) {


            this.request = request;
            return sendMultipart(request);
        }
    }

    public EmailMessage2 dispatch(ClientRequest request) throws WrappedException {
        synchronized (this) {


            this.request = request;
            if (request.getMethod().equals(strings[9])) return sendStandard(request);
            else if (request.getMethod().equals(strings[8])) return sendRequest(request);
            else if (request.getMethod().equals(strings[10])) return sendRaw(request);
            else return sendStandard(request);
        }
    }

    public EmailMessage2 saveTo(ClientRequest request, File file) throws WrappedException {
        synchronized (this) {


            Exception ex = null;
            EmailMessage2 em;
            try {
                em = dispatch(request);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(em.getBodyData());
                fos.close();
            } catch (Exception e) {
                throw new WrappedException(e.getMessage(), e);
            }
            return em;
        }
    }

    private void log(String msg) {
        if (debug) logStream.println(msg);
    }

    /**
     * Gets the stream on which text request information is logged.
     * The default is System.out.
     *
     * @return stream on which log information is being sent
     * @see #isDebug
     * @see #setDebug
     */
    public PrintStream getLogStream() {
        return logStream;
    }

    /**
     * Sets the stream on which to log text request information.
     * The default is System.out.
     *
     * @param s stream on which to write log messages
     * @see #isDebug
     * @see #setDebug
     */
    public void setLogStream(PrintStream s) {
        logStream = s;
    }

    /**
     * When enabled, request and response information is written to the
     * stream set by <code>setLogStream</code>.
     *
     * @param flag true to enable debug, false to disable debug
     * @see #isDebug
     * @see #setLogStream
     */
    public void setDebug(boolean flag) {
        debug = flag;
    }

    /**
     * When enabled, request and response information is written to the
     * stream set by <code>setLogStream</code>.
     *
     * @return true if enabled, else false
     * @see #setDebug
     * @see #setLogStream
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Sets the connection timeout in milliseconds
     * to the specified timeout value.
     * A value of 0 means no timeout (the default).
     *
     * @param timeout client connection timeout in milliseconds,
     *                0 means no timeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }


    /**
     * Gets the current connection timeout setting.
     * @return timeout connection timeout, 0 means no timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Get the buffer size used when writing request data to the server.
     *
     * @return buffer size in bytes
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Set the buffer size used when writing request data to the server.
     * The default is 1024 bytes.
     *
     * @param bufferSize buffer size in bytes
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Get the buffer size used when reading the response from the server.
     *
     * @return buffer size in bytes
     */
    public int getReadBufferSize() {
        return readBufferSize;
    }

    /**
     * Set the buffer size used when reading the response from the server.
     * The default is 1024 bytes.
     *
     * @param readBufferSize buffer size in bytes
     */
    public void setReadBufferSize(int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    public void setProxyCredentials(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setAuthDomain(String authDomain) {
        this.authDomain = authDomain;
    }

    public void reset() {
        setProxyCredentials(null, null);

        setProxy(null, DEFAULT_PORT);

        setAuthDomain(DEFAULT_REALM);

    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 64;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        int count = chars.length;
        for (int i=0; i<count; i++) {
            char c = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 30;
                    break;
                case 1:
                    xor = 82;
                    break;
                case 2:
                    xor = 70;
                    break;
                case 3:
                    xor = 40;
                    break;
                default:
                    xor = 64;
                    break;
            }
            chars[i] = (char) (c ^ xor);
        }
        return new String(chars).intern();
    }
}
