/*
 * Builds an outgoing network request as a MimeMessage from a URL, a method name, query parameters,
 * cookies, credentials and an optional proxy host. Setters keep some headers current as they go:
 * changing the URL or proxy recomputes the host header, and every setCookie call rebuilds the
 * single cookie header. buildRequestUri renders the request line from the method, the resolved URL
 * and the parameters. getMessage adds the form body, length and connection-related headers and
 * then serializes through the superclass. Header names and fixed values come from the decoded
 * static string table by index, and the static debugFlag alters loop and branch control in several
 * methods.
 */
package com.elrorio.inet;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Extends MimeMessage, so headers, body, parts and serialization come from the superclass; this
 * class adds request-specific state and forces every header it adds to stay unfolded.
 */
public class ClientRequest extends MimeMessage implements Serializable {
    private static final byte CR = 13;

    private static final byte LF = 10;

    /**
     * Maps cookie name to value; setCookie writes the whole map into one header, so this map and
     * that header are meant to change together.
     */
    private Hashtable cookies = new Hashtable();

    /**
     * Ordered name/value pairs stored as Credential objects, with the name as the username and the
     * value as the password. Repeated names are allowed unless putQueryParam is used. Depending on
     * the method, they go into the request URI or into the form body.
     */
    private Vector queryParams;

    /**
     * Starts as table entry 3, the same default the one-argument constructor passes, though both
     * constructors overwrite it.
     */
    private String method = encodedStrings[3];

    private String url;

    private int port;

    /**
     * When non-null, resolveUrl may rewrite the URL, the request line carries the full URL instead
     * of path and query, and getMessage adds proxy authorization and a different connection
     * header.
     */
    private String proxyHost;

    /**
     * Used with password only by addProxyAuthHeader, and only while proxyHost is set; setBasicAuth
     * does not read these fields.
     */
    private String user;

    private String password;

    /**
     * Appended after table entry 15 at the end of buildRequestUri; defaults to table entry 1.
     */
    private String separator;

    /**
     * True selects the hand-written encoder in urlEncode; false hands encoding to URLEncoder.
     */
    private boolean encode;

    /**
     * Indexed by byte value in urlEncode; the indices used there run from 0 up to 0xEF.
     */
    static final String[] percentEncodings;

    /**
     * Each method that reads it copies it once at entry. At zero, their loops visit every element
     * and the branch chain in buildRequestUri stops at the first matching method; any other value
     * changes that control flow.
     */
    public static int debugFlag;

    /**
     * Looked up only by fixed index, for example index 3 as the default method and index 22 as the
     * name of the header updateHostHeader writes.
     */
    private static final String[] encodedStrings;

    // Decoded string tables; percentEncodings holds one entry per byte value.
    static {
        // Each entry passes through unscrambleChars and then unscrambleString; order matters
        // because every use refers to its position.
        encodedStrings = new String[]{
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars(""))
        };
        // Position in this array is the byte value, so reordering entries would corrupt every
        // encoded character.
        percentEncodings = new String[]{
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),
                unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars(""))
        };
    }

    /**
     * Uses table entry 3 as the method; see the two-argument constructor for validation and
     * failure behaviour.
     */
    public ClientRequest(String url)
            throws WrappedException {
        this(url, encodedStrings[3]);
    }

    /**
     * Fields are set before setUrl because setUrl triggers updateHostHeader, which reads the URL
     * through resolveUrl. A null method throws before the URL is touched, since toUpperCase is
     * called on it.
     */
    public ClientRequest(String url, String method) throws WrappedException {
        this.queryParams = new Vector();

        this.separator = encodedStrings[1];

        this.encode = true;

        this.method = method.toUpperCase();

        try {
            // setUrl swallows parse and header errors, so the explicit URLParser call below is
            // what turns a malformed URL into a WrappedException.
            setUrl(url);

            // Sets header entry 0 to value entry 2 on every new request, replacing any earlier
            // header with that name.
            addReplaceHeader(encodedStrings[0],
                    encodedStrings[2]);

            // validates the URL
            new URLParser(url);

            // Run again here, outside setUrl's catch, so a header failure is thrown as a wrapped
            // MimeException rather than ignored.
            updateHostHeader();
        } catch (MalformedURLException ie) {
            throw new WrappedException(ie
                    .getMessage(), ie);
        } catch (MimeException ie) {
            throw new WrappedException(ie
                    .getMessage(), ie);
        }
    }

    /**
     * Despite its name, sets the proxy host; passing null returns the request to direct mode.
     */
    public void indexOfHeader(String commandLine) {
        synchronized (this) {
            try {
                this.proxyHost = commandLine;

                // Needed because resolveUrl depends on proxyHost, so the host header must be
                // recomputed; any failure is ignored and leaves proxyHost set anyway.
                updateHostHeader();
            } catch (Exception e) {
            }
        }
    }

    public String getProxyHost() {
        return this.proxyHost;
    }

    public void setPort(int i) {
        this.port = i;
    }

    public int getPort() {
        return this.port;
    }

    public String getUser() {
        return this.user;
    }

    /**
     * Stores the proxy user and password together under the instance lock so addProxyAuthHeader
     * never sees one updated without the other.
     */
    public void setCredentials(String paramStr, String objName) {
        synchronized (this) {

            this.user = paramStr;

            this.password = objName;
        }
    }

    /**
     * Hashtable.put throws NullPointerException for a null name or value; that happens before the
     * try, so it reaches the caller. Errors while building the header are only printed.
     */
    public void setCookie(String name, String value) {
        int switchVal = debugFlag;

        this.cookies.put(name, value);

        try {
            MimeHeader h = new MimeHeader();

            h.setName(encodedStrings[14]);

            // Hashtable key order is unspecified, so pairs in the header need not follow the order
            // the cookies were set.
            Enumeration e = this.cookies.keys();

            StringBuffer sb = new StringBuffer();
            do {
                if (!e.hasMoreElements()) {
                    break;
                }
                String name2 = (String) e.nextElement();
                String value2 = (String) this.cookies.get(name2);

                sb.append(name2);
                sb.append("");
                sb.append(value2);

                // Table entry 13 goes only between pairs, never after the last, because it is
                // appended only while more keys remain.
                if (e.hasMoreElements()) {
                    sb.append(encodedStrings[13]);
                }
            } while (switchVal == 0);

            // Each call replaces the previous cookie header with one holding every stored cookie,
            // so setting three cookies produces one header with three pairs, not three headers.
            h.setValue(sb.toString());

            addReplaceHeader(h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each add and replace overload disables folding before handing the header to the superclass,
     * so no header added through this class is folded.
     */
    public void addHeader(MimeHeader h) {
        h.setFolding(false);

        super.addHeader(h);
    }

    public void addHeader(String name, String value)
            throws MimeException {
        MimeHeader h = new MimeHeader(name, value);

        h.setFolding(false);

        super.addHeader(h);
    }

    /**
     * Replaces any existing header of the same name instead of adding a second one.
     */
    public void addReplaceHeader(MimeHeader h) {
        h.setFolding(false);

        super.addReplaceHeader(h);
    }

    public void addReplaceHeader(String name, String value)
            throws MimeException {
        MimeHeader h = new MimeHeader(name, value);

        h.setFolding(false);

        super.addReplaceHeader(h);
    }

    /**
     * Appends unconditionally, so adding the same name twice sends it twice.
     */
    public void addQueryParam(Credential cred) {
        this.queryParams.add(cred);
    }

    /**
     * Replaces every entry whose name matches, not just the first, and appends only when none
     * matched. Names are compared with equals, so a null name in the list throws.
     */
    public void putQueryParam(Credential param) {
        int switchVal = debugFlag;
        boolean found = false;

        String name = param.getUsername();

        int i = 0;

        // With debugFlag non-zero the loop stops after checking the first entry, so a match
        // further down is missed and the parameter is appended.
        while (i < queryParams.size()) {
            if (((Credential) queryParams.get(i)).getUsername()
                    .equals(name)) {
                queryParams.set(i, param);

                found = true;
            }

            i++;
            if (switchVal != 0) {
                break;
            }
        }

        if (found == false) {
            addQueryParam(param);
        }
    }

    public void replaceQueryParam(String name, String value) {
        putQueryParam(new Credential(name, value));
    }

    public void addQueryParam(String name, String value) {
        addQueryParam(new Credential(name, value));
    }

    public void clearQueryParams() {
        this.queryParams.clear();
    }

    /**
     * Only the map is cleared; the cookie header already added stays until setCookie builds a new
     * one.
     */
    public void clearCookies() {
        this.cookies.clear();
    }

    /**
     * The Enumeration reads the live Vector, so parameters added while iterating can appear in it.
     */
    public Enumeration getQueryParams() {
        return this.queryParams.elements();
    }

    /**
     * Sets header entry 23 directly, independent of the user and password fields and of whether a
     * proxy is used.
     */
    public void setBasicAuth(String strUserName, String strPassword)
            throws WrappedException {
        synchronized (this) {
            try {
                // For user "u" and password "p" the encoded text is "u:p"; getBytes uses the
                // platform default charset, so non-ASCII names depend on it.
                String strToEncode = strUserName + ':' +
                        strPassword;

                Base64 b64Encoder = new Base64();
                char[] b64Bytes = b64Encoder.encode(strToEncode.getBytes());

                // Value is prefix entry 20 followed by the encoded characters, the same prefix
                // addProxyAuthHeader uses.
                addReplaceHeader(new MimeHeader(encodedStrings[23], encodedStrings[20] +
                        new String(b64Bytes)));
            } catch (MimeException me) {
                throw new WrappedException(me.getMessage(), me);
            }
        }
    }

    public void setContentType2(String contentType)
            throws WrappedException {
        try {
            addReplaceHeader(new MimeHeader(encodedStrings[12], contentType));
        } catch (MimeException e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /**
     * Returns null when header entry 12 has never been set.
     */
    public String getContentType2() {
        MimeHeader h = getHeader(encodedStrings[12]);
        if (h == null) {
            return null;
        }

        return h.getValue();
    }

    /**
     * A null argument is ignored and keeps the current method.
     */
    public void setMethod(String cmd) {
        if (cmd == null) {
            return;
        }

        synchronized (this) {
            // Stored upper-cased because buildRequestUri and getMessage compare the method with
            // case-sensitive equals against table entries.
            this.method = cmd.toUpperCase();
        }
    }

    public String getMethod() {
        return this.method;
    }

    /**
     * Any string is accepted: the parse result is discarded and both parse and header errors are
     * swallowed, so the host header can be left stale.
     */
    public void setUrl(String value) {
        synchronized (this) {
            try {
                new URLParser(value).getQuery();
            } catch (Exception e) {
            }

            this.url = value;

            try {
                updateHostHeader();
            } catch (Exception e) {
            }
        }
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Returns the stored URL unchanged unless a proxy is set and its protocol matches table entry
     * 25 ignoring case; then the first eight characters of the parsed URL string are replaced by
     * table entry 24.
     */
    private String resolveUrl() {
        if (getProxyHost() != null) {
            URLParser parser = null;

            try {
                parser = new URLParser(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (parser.getProtocol().equalsIgnoreCase(encodedStrings[25])) {
                String path = parser.getURLString().substring(8);

                return encodedStrings[24] + path;
            } else {
                return url;
            }
        } else {
            return url;
        }
    }

    /**
     * Writes header entry 22 from the resolved URL, so with a proxy the host comes from the
     * rewritten URL.
     */
    private void updateHostHeader()
            throws MalformedURLException, MimeException {
        URLParser url = new URLParser(resolveUrl());

        // Port 8080 gives the host followed by 8080; port 80 gives the host alone.
        if (url.getPort() != 80) {
            addReplaceHeader(encodedStrings[22],
                    url.getHost() + "" + url.getPort());
        } else {
            addReplaceHeader(encodedStrings[22],
                    url.getHost());
        }
    }

    /**
     * Builds the request line for methods equal to table entries 3, 11 or 19. Any other method
     * yields only the trailing entry 15 and the separator.
     */
    protected String buildRequestUri()
            throws MalformedURLException {
        int bool = debugFlag;
        StringBuffer finalStr = new StringBuffer();

        do {
            // For this method and entry 19, the parameters are appended to the URL itself.
            if (getMethod().equals(encodedStrings[3])) {
                // Starts from the resolved URL, but the marker check below reads the raw stored
                // URL.
                String resolved = resolveUrl();

                StringBuffer temp = new StringBuffer(resolved);

                // Chooses what goes before the first parameter according to whether the stored URL
                // already contains a given marker.
                Enumeration e = this.queryParams.elements();
                if (e.hasMoreElements()) {
                    if (!(this.url.indexOf("") == -1)) {
                        temp.append("");
                    } else {
                        temp.append("");

                        if (bool != 0) {
                            temp.append("");
                        }
                    }
                }

                do {
                    if (!e.hasMoreElements()) {
                        break;
                    }
                    Credential cred = (Credential) e.nextElement();

                    // Names and values marked isEncrypted are appended as they are; others go
                    // through urlEncode. The joiner after the name is appended even when the value
                    // is null.
                    temp.append(cred.isEncrypted() ? cred.getUsername() :
                            urlEncode(cred.getUsername()));
                    temp.append("");

                    if (cred.getPassword() != null) {
                        temp.append(cred.isEncrypted() ? cred.getPassword() :
                                urlEncode(cred.getPassword()));
                    }

                    if (e.hasMoreElements()) {
                        temp.append("");
                    }
                } while (bool == 0);

                // Parsed again so path and query can be split out of the combined string.
                URLParser url = new URLParser(temp.toString());

                // Table entry 18 is the method prefix for this branch; entries 17 and 16 play the
                // same role in the other two branches.
                finalStr.append(encodedStrings[18]);
                do {
                    // With a proxy, the whole URL string is written and the path and query steps
                    // are skipped when debugFlag is zero.
                    if (getProxyHost() != null) {
                        finalStr.append(url.getURLString());
                        if (bool == 0) {
                            break;
                        }
                    }

                    // Guarantees the path written to the request line starts with the expected
                    // leading text.
                    if (!url.getPath().startsWith("")) {
                        finalStr.append("");
                    }

                    finalStr.append(url.getPath());

                    String query = url.getQuery();
                    if (query != null) {
                        finalStr.append("");
                        finalStr.append(query);
                    }
                } while (false);

                if (bool == 0) {
                    break;
                }
            }

            // Uses getUrl, not resolveUrl, and adds no parameters; for this method they travel in
            // the body built by buildFormBody.
            if (getMethod().equals(encodedStrings[11])) {
                StringBuffer temp = new StringBuffer(getUrl());

                URLParser url = new URLParser(temp.toString());

                finalStr.append(encodedStrings[17]);
                do {
                    if (getProxyHost() != null) {
                        finalStr.append(url.getURLString());
                        if (bool == 0) {
                            break;
                        }
                    }

                    if (!url.getPath().startsWith("")) {
                        finalStr.append("");
                    }

                    finalStr.append(url.getPath());

                    String query = url.getQuery();
                    if (query != null) {
                        finalStr.append("");
                        finalStr.append(query);
                    }
                } while (false);

                if (bool == 0) {
                    break;
                }
            }

            // Same steps as the entry 3 branch, differing only in the prefix taken from table
            // entry 16.
            if (getMethod().equals(encodedStrings[19])) {
                String resolved = resolveUrl();

                StringBuffer temp = new StringBuffer(resolved);

                Enumeration e = this.queryParams.elements();
                if (e.hasMoreElements()) {
                    if (!(this.url.indexOf("") == -1)) {
                        temp.append("");
                    } else {
                        temp.append("");

                        if (bool != 0) {
                            temp.append("");
                        }
                    }
                }

                do {
                    if (!e.hasMoreElements()) {
                        break;
                    }
                    Credential cred = (Credential) e.nextElement();

                    temp.append(cred.isEncrypted() ? cred.getUsername() :
                            urlEncode(cred.getUsername()));
                    temp.append("");

                    if (cred.getPassword() != null) {
                        temp.append(cred.isEncrypted() ? cred.getPassword() :
                                urlEncode(cred.getPassword()));
                    }

                    if (e.hasMoreElements()) {
                        temp.append("");
                    }
                } while (bool == 0);

                URLParser url = new URLParser(temp.toString());

                finalStr.append(encodedStrings[16]);
                do {
                    if (getProxyHost() != null) {
                        finalStr.append(url.getURLString());
                        if (bool == 0) {
                            break;
                        }
                    }

                    if (!url.getPath().startsWith("")) {
                        finalStr.append("");
                    }

                    finalStr.append(url.getPath());

                    String query = url.getQuery();
                    if (query != null) {
                        finalStr.append("");
                        finalStr.append(query);
                    }
                } while (false);
            }
        } while (false);

        // Appended in every case, including when no branch matched.
        finalStr.append(encodedStrings[15] + this.separator);

        return finalStr.toString();
    }

    /**
     * Unlike buildRequestUri, always urlEncodes names and values, ignoring isEncrypted, and drops
     * the joiner when a value is null. No parameters yields an empty string.
     */
    protected String buildFormBody()
            throws WrappedException {
        int someFlag = debugFlag;
        StringBuffer b = new StringBuffer();

        synchronized (this) {
            try {
                Enumeration e = this.queryParams.elements();
                if (e.hasMoreElements()) {
                    // The leading text is added only when the method equals table entry 3.
                    if (this.method.equals(encodedStrings[3])) {
                        b.append("");
                    }

                    do {
                        if (!e.hasMoreElements()) {
                            break;
                        }
                        Credential cred = (Credential) e.nextElement();

                        b.append(urlEncode(cred.getUsername()));

                        String value = cred.getPassword();
                        if (value != null) {
                            b.append("");
                            b.append(urlEncode(value));
                        }

                        if (e.hasMoreElements()) {
                            b.append("");
                        }
                    } while (someFlag == 0);
                }
            } catch (Exception e) {
                throw new WrappedException(e.getMessage(), e);
            }

            return b.toString();
        }
    }

    /**
     * Does nothing unless user is set; a null password becomes the text "null" through string
     * concatenation.
     */
    private void addProxyAuthHeader()
            throws MimeException {
        if (this.user != null) {
            String creds = this.user + "" + this.password;

            Base64 b64Encoder = new Base64();
            char[] b64Bytes = b64Encoder.encode(creds.getBytes());

            // Header entry 21 carries the encoded credentials behind prefix entry 20.
            addReplaceHeader(encodedStrings[21],
                    encodedStrings[20] + new String(b64Bytes));
        }
    }

    /**
     * Mutates the header set before serializing, so calling it twice keeps headers from the first
     * call; headers added only when absent are not refreshed even if the body changes.
     */
    public byte[] getMessage()
            throws MimeException {
        int SwitchVal = debugFlag;

        // Only the method equal to table entry 11 gets a form body and computed length headers.
        if (this.method.equals(encodedStrings[11])) {
            long additionalData = 0;
            try {
                // An empty body leaves any body set earlier in place.
                String formBody = buildFormBody();
                if (formBody != null && formBody.length() > 0) {
                    setBody(formBody);
                }

                // Serializes once only to measure it; the real output comes from the final
                // super.getMessage call, after the headers below are added.
                com.elrorio.util.ByteBuffer bb = new com.elrorio.util.ByteBuffer(super.getMessage());

                byte[] terminalBytes = {};
                // Counts bytes after terminalBytes in the serialized form as the starting length.
                int index = bb.indexOf(terminalBytes);

                byte[] remaining = bb.getBuffer(index + terminalBytes.length).toByteArray();

                additionalData = remaining.length;

                int i = 0;

                // Only the first part is examined when debugFlag is non-zero; at zero the loop
                // stops at the first part that has a file body.
                while (i < this.parts.size()) {
                    MimeMessage part = (MimeMessage) this.parts.get(i);

                    if (part.getBodyAsFile() != null) {
                        // Adds the file's length less the byte length of table entry 10; for a
                        // 1000-byte file and a 10-byte entry, that adds 990.
                        additionalData += part.getBodyAsFile
                                ().length() - encodedStrings[10]
                                .getBytes().length;

                        if (SwitchVal == 0) {
                            break;
                        }
                    }

                    i++;
                    if (SwitchVal != 0) {
                        break;
                    }
                }

                // Set only when absent, so a value supplied by the caller wins.
                if (getHeader(encodedStrings[8]) == null) {
                    addReplaceHeader(new MimeHeader(encodedStrings[8],
                            encodedStrings[4]));
                }

                // The computed length is used only if the caller has not already set header entry
                // 7.
                if (getHeader(encodedStrings[7]) == null) {
                    addReplaceHeader(new MimeHeader(encodedStrings[7],
                            Long.toString(additionalData)));
                }
            } catch (WrappedException e) {
                throw new MimeException(e.getMessage(), e);
            }
        }

        // With a proxy, proxy credentials and header entry 5 are set; entry 6 is also set only
        // when debugFlag is non-zero.
        if (this.proxyHost != null) {
            addProxyAuthHeader();

            addReplaceHeader(encodedStrings[5],
                    encodedStrings[9]);

            if (SwitchVal != 0) {
                addReplaceHeader(encodedStrings[6],
                        encodedStrings[9]);
            }
        } else {
            // Without a proxy, header entry 6 gets value entry 9 instead of entry 5.
            addReplaceHeader(encodedStrings[6],
                    encodedStrings[9]);
        }

        // This second serialization includes every header added above.
        return super.getMessage();
    }

    public String getSeparator() {
        return this.separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    /**
     * With encode off, delegates to the deprecated URLEncoder.encode, which uses the platform
     * default charset.
     */
    private String urlEncode(String str) {
        int Switch = debugFlag;
        if (!this.encode) {
            return URLEncoder.encode(str);
        }

        StringBuffer sb = new StringBuffer();

        int SIZE = str.length();

        int index = 0;
        do {
            if (index >= SIZE) {
                break;
            }
            char ch = str.charAt(index);
            // With debugFlag at zero, each character is handled by the first rule that matches and
            // the rest are skipped.
            do {
                if (ch >= 'A' && ch <= 'Z') {
                    sb.append((char) ch);
                    if (Switch == 0) {
                        break;
                    }
                }

                if (ch >= 'a' && ch <= 'z') {
                    sb.append((char) ch);
                    if (Switch == 0) {
                        break;
                    }
                }

                if (ch >= '0' && ch <= '9') {
                    sb.append((char) ch);
                    if (Switch == 0) {
                        break;
                    }
                }

                // Space becomes '+', form-style, rather than a percent escape.
                if (ch == ' ') {
                    sb.append('+');
                    if (Switch == 0) {
                        break;
                    }
                }

                if (ch == '-' || ch == '_'
                        || ch == '.' || ch == '!'
                        || ch == '~' || ch == '*'
                        || ch == '\'' || ch == '('
                        || ch == ')') {
                    sb.append((char) ch);
                    if (Switch == 0) {
                        break;
                    }
                }

                // Other characters below 0x80 become one escape from the table, indexed by the
                // character itself.
                if (ch <= 0x007f) {
                    sb.append(percentEncodings[ch]);
                    if (Switch == 0) {
                        break;
                    }
                }

                // Characters up to 0x7FF take two UTF-8 bytes. For 0xE9: 0xC0 | (0xE9 >> 6) = 0xC3
                // and 0x80 | (0xE9 & 0x3F) = 0xA9, so table entries 0xC3 and 0xA9 are appended.
                if (ch <= 0x07FF) {
                    sb.append(percentEncodings
                            [0xc0 | ch >> 6]);
                    sb.append(percentEncodings
                            [0x80 | ch & 0x3F]);
                    if (Switch == 0) {
                        break;
                    }
                }

                // Everything else takes three bytes. For 0x20AC: 0xE0 | 0x2 = 0xE2, 0x80 |
                // ((0x20AC >> 6) & 0x3F) = 0x82, and 0x80 | (0x20AC & 0x3F) = 0xAC.
                sb.append(percentEncodings[0xe0 | ch >> 12]);
                sb.append(percentEncodings
                        [0x80 | ch >> 6 & 0x3F]);
                sb.append(percentEncodings[0x80 |
                        ch & 0x3F]);
            } while (false);

            // With debugFlag non-zero the outer loop exits after the first character.
            index++;
        } while (Switch == 0);

        return sb.toString();
    }

    public boolean isEncode() {
        return this.encode;
    }

    public void setEncode(boolean encode) {
        this.encode = encode;
    }

    /**
     * Only arrays shorter than two characters get this extra XOR of their first character with 78;
     * longer inputs pass through untouched.
     */
    private static char[] unscrambleChars(String scrambled) {
        char[] chars = scrambled.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 78;
        }

        return chars;
    }

    // XORs every character with a key that cycles over five values.
    private static String unscrambleString(char[] chars) {
        int length_const = chars.length;
        char[] buf = chars;
        int loop = 0;

        do {
            if (!(loop < length_const)) {
                break;
            }
            int sbyte = buf[loop];
            // The key depends only on position: index 7 gives 7 % 5 = 2, so that character is
            // XORed with 14.
            int key = ((int) (loop % 5));
            switch (key) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 78;
            }

            // Overwrites the caller's array in place rather than copying it.
            buf[loop] = ((char) (sbyte ^ key));

            loop = loop + 1;
        } while (true);

        // Interned, so equal decoded strings share one instance.
        return new String(buf).intern();
    }
}
