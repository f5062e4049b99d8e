/*
 * Writes an in-memory byte array as the response body, optionally with last-modified and
 * entity-tag headers. -1 for the timestamp and null for the tag mean that header is left out, and
 * the extra cache headers are set only when both are present. The one-argument constructor
 * supplies both absent values, so such views send only content type, body, status and length.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageView extends AbstractView {

    private final byte[] data;
    /**
     * -1 means unknown; any other value is sent as a date header in milliseconds since the epoch.
     */
    private final long lastModified;
    private final String eTag;
    private static final String[] strings = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public ImageView(byte[] data) {
        this(data, -1, null);
    }

    public ImageView(byte[] data, long lastModified, String etag) {
        Assert.notNull(data);
        this.data = data;
        this.lastModified = lastModified;
        eTag = etag;

        setContentType(strings[5]);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        // Only the buffered body is cleared; headers set earlier stay.
        response.resetBuffer();

        response.setContentType(getContentType());
        setLastModified(lastModified, response);
        setEntityTag(eTag, response);

        // Example: ImageView(bytes, 0, null) gets the date header but no tag and no cache headers,
        // since both conditions must hold.
        if (lastModified != -1 && eTag != null) {
            setCacheHeaders(response);
        }

        OutputStream out = null;

        try {
            out = response.getOutputStream();
            // The whole array is written in one call; status and length are set after the write.
            out.write(data);
            response.setStatus(200);
            response.setContentLength(data.length);
        } catch (IOException e) {
            logger.log(Level.WARNING, strings[7], e);
            response.reset();
            response.setStatus(500);
        } finally {
            IOTools.close(out);
        }
    }

    private void setEntityTag(String etag, HttpServletResponse response) {
        if (etag != null)
            response.setHeader(strings[0], etag);
    }

    private void setLastModified(long lastModified, HttpServletResponse response) {
        if (lastModified != -1)
            response.setDateHeader(strings[6], lastModified);
    }

    private void setCacheHeaders(HttpServletResponse response) {
        // Both date headers get the same instant, taken once, so they cannot differ by a clock
        // tick.
        long now = System.currentTimeMillis();

        response.setDateHeader(strings[4], now);
        response.setDateHeader(strings[1], now);
        response.setHeader(strings[2], strings[3]);
    }
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if(chars.length<2) {
            chars[0] = (char)(chars[0]^'G');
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
            buffer[index] = (char)(buffer[index] ^ ((i%5==0)?36:(i%5==1?24:(i%5==2?36:(i%5==3?31:71)))));
        }
        return new String(decoded).intern();
    }
}
