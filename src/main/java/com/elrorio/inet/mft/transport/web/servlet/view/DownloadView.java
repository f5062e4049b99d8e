/*
 * Streams an InputStream to the client as a file download: the constructor validates and stores
 * the stream, its declared length, a file session and an optional progress listener. render then
 * writes headers and copies the bytes through CompressedTransfer. The filename parameter in the
 * response header is shaped by substrings found in a request header. The view closes the stream
 * after one render, so each instance serves a single response.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.ftp.CompressedTransfer;
import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferException;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadView extends AbstractView {

    protected final FileSession context;

    private final String filename;

    private final long contentLength;
    private final InputStream source;
    private final TransferListener listener;
    private static final String[] strings = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public DownloadView(String filename, long length, InputStream source, FileSession context, TransferListener listener) {
        Assert.isValidString(filename);
        this.filename = filename;

        contentLength = length;

        Assert.notNull(source);
        this.source = source;

        Assert.notNull(context);
        this.context = context;

        // A null listener is replaced by a no-op one, so the transfer can report progress without
        // null checks.
        this.listener = listener != null ? listener : new NullListener();
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        ServletOutputStream out = null;
        try {
            out = response.getOutputStream();

            // reset clears any earlier buffered body, status and headers, so only the headers set
            // next are sent; it throws IllegalStateException if the response is already committed.
            response.reset();
            
            setHeaders(request, response);

            new CompressedTransfer().upload(source, out, listener);
            response.flushBuffer();
        } catch (IOException e) {
            // The failure is logged, and the partial response is cleared and replaced by a bare
            // 500 status.
            logger.log(Level.WARNING, strings[0], e);
            response.reset();
            response.setStatus(500);

        } finally {
            // Closed whether or not the copy succeeded; a second render would read a closed
            // stream.
            IOTools.close(source);
            IOTools.close(out);
        }
    }

    private void setHeaders(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
        response.setHeader(strings[11], String.valueOf(contentLength));
        response.setHeader(strings[13], strings[14] + filenameCDParameter(request.getHeader(strings[10])));
        response.setContentType(strings[12]);
        response.setStatus(200);
    }

    private String filenameCDParameter(String userAgent) throws UnsupportedEncodingException {
        // A request without the header leaves userAgent null, and contains then throws
        // NullPointerException. Three substring tests choose the encoding. Example: with the
        // strings[8] marker but not strings[9], hasOpera6_or_7 is true and the name is sent raw
        // with pattern strings[1]. With strings[9] or strings[5] the name is URL-encoded and uses
        // strings[1]. With none of the three it is URL-encoded and uses strings[6].
        boolean hasGeckoHeader = userAgent.contains(strings[5]);
        boolean hasOpera5 = userAgent.contains(strings[9]);
        boolean hasOpera6_or_7 = userAgent.contains(strings[8]) && !hasOpera5;

        boolean isotType = !hasGeckoHeader && !hasOpera5 && !hasOpera6_or_7;
        boolean utf8 = hasOpera6_or_7;

        String transferredFilename = filename

        ;

        if (!utf8)
            transferredFilename = URLEncoder.encode(transferredFilename, strings[2]).replaceAll(strings[4], strings[3]);

        // The filename is passed as a String.format argument, so a % inside it is never read as a
        // directive.
        return strings[7] + String.format(isotType ? strings[6] : strings[1], transferredFilename);
    }
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if(chars.length<2) {
            chars[0] = (char)(chars[0]^'\001');
        }
        return chars;
    }
    // XOR-decodes an embedded string constant with a five-value rolling key
    private static String decodeString(char[] chars) {
        char[] source = chars;
        int length = source.length;
        char[] decoded = source;
        for(int i =0; i<(length=length); i++) {
            char[] buffer = decoded;
            int index = i;
            buffer[index] = (char)(buffer[index] ^ ((i%5==0)?26:(i%5==1?115:(i%5==2?124:(i%5==3?10:1)))));
        }
        return new String(decoded).intern();
    }

    /**
     * Non-static inner class whose callbacks ignore every progress and completion report.
     */
    private class NullListener implements TransferListener {

        public void dataTransferred(Transfer transfer, long bytes, long total) throws TransferException {
        }

        public void transferCompleted(Transfer transfer, long bytes, Throwable error) {
        }
    }
}
