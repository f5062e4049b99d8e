// Stand-in for the extensions that the product's patched Slide WebDAV library had on
// WebdavResource and that the served slide-webdavlib 2.1 lacks: progress listeners,
// interrupting a transfer, and ranged GET/PUT for resumed transfers. It adds them in a
// subclass, over the library's own HTTP client (commons-httpclient 3.1).
package org.apache.webdav.lib;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.util.URIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adds progress listeners, interruption and ranged transfers to WebdavResource over the library's
 * HTTP client. Each GET or PUT goes through get or put, which first clear the shared interrupted
 * flag (so interrupt() only stops a transfer already under way), run the request on the session
 * client and record latestStatusCode and latestStatusMessage. The data passes through Progress,
 * which counts bytes from the start offset, sends a WebdavProgressEvent to the listeners after
 * each read that returns bytes, and throws InterruptedIOException once the flag is set. When a
 * server answers a ranged GET with 200 rather than 206, the download skips the first start bytes
 * itself.
 */
public class TransferWebdavResource extends WebdavResource {

    private final List<WebdavListener> listeners = new CopyOnWriteArrayList<WebdavListener>();
    private volatile boolean interrupted;

    public TransferWebdavResource(HttpURL httpURL) throws HttpException, IOException {
        super(httpURL);
    }

    public void addWebdavListener(WebdavListener listener) {
        listeners.add(listener);
    }

    public void removeWebdavListener(WebdavListener listener) {
        listeners.remove(listener);
    }

    /** Stops the transfer under way: its next read fails with an InterruptedIOException. */
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public boolean getMethod(String path, File file) throws HttpException, IOException {
        return getMethod(path, file, 0, -1, -1);
    }

    /** Downloads bytes start to end (inclusive; -1: to the end) of path into file at position start. */
    public boolean getMethod(String path, File file, long start, long end, long total) throws HttpException, IOException {
        GetMethod method = get(path, start, end);
        try {
            if (latestStatusCode != HttpStatus.SC_OK && latestStatusCode != HttpStatus.SC_PARTIAL_CONTENT) {
                return false;
            }
            InputStream in = new Progress(method.getResponseBodyAsStream(), path, start, total);
            if (latestStatusCode == HttpStatus.SC_OK && start > 0) {
                in.skip(start);
            }
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.seek(start);
                out.setLength(start);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return true;
        } finally {
            method.releaseConnection();
        }
    }

    /** The content of path from offset on; closing it frees the connection. */
    public InputStream getMethodData(String path, long offset) throws HttpException, IOException {
        final GetMethod method = get(path, offset, -1);
        if (latestStatusCode != HttpStatus.SC_OK && latestStatusCode != HttpStatus.SC_PARTIAL_CONTENT) {
            method.releaseConnection();
            throw new HttpException(latestStatusMessage);
        }
        InputStream in = new Progress(method.getResponseBodyAsStream(), path, offset, -1) {
            @Override
            public void close() throws IOException {
                method.releaseConnection();
            }
        };
        if (latestStatusCode == HttpStatus.SC_OK && offset > 0) {
            in.skip(offset);
        }
        return in;
    }

    @Override
    public boolean putMethod(String path, File file) throws HttpException, IOException {
        return put(path, new FileInputStream(file), 0, file.length(), null);
    }

    /** Uploads bytes start to end (inclusive) of file to the same range of path (total bytes in all). */
    public boolean putMethod(String path, File file, long start, long end, long total) throws HttpException, IOException {
        InputStream in = new FileInputStream(file);
        in.skip(start);
        String range = start > 0 ? "bytes " + start + "-" + end + "/" + total : null;
        return put(path, in, start, end - start + 1, range);
    }

    /** Uploads the stream's content to path, from offset on. */
    public boolean putMethod(String path, InputStream data, long offset) throws HttpException, IOException {
        String range = offset > 0 ? "bytes " + offset + "-*/*" : null;
        return put(path, data, offset, InputStreamRequestEntity.CONTENT_LENGTH_AUTO, range);
    }

    private GetMethod get(String path, long start, long end) throws IOException {
        interrupted = false;
        HttpClient client = getSessionInstance(httpURL);
        GetMethod method = new GetMethod(URIUtil.encodePathQuery(path));
        if (start > 0 || end >= 0) {
            method.setRequestHeader("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
        }
        latestStatusCode = client.executeMethod(method);
        latestStatusMessage = method.getStatusText();
        return method;
    }

    private boolean put(String path, InputStream data, long offset, long length, String contentRange)
            throws IOException {
        interrupted = false;
        HttpClient client = getSessionInstance(httpURL);
        PutMethod method = new PutMethod(URIUtil.encodePathQuery(path));
        long total = length < 0 ? -1 : offset + length;
        method.setRequestEntity(new InputStreamRequestEntity(new Progress(data, path, offset, total), length));
        if (contentRange != null) {
            method.setRequestHeader("Content-Range", contentRange);
        }
        try {
            latestStatusCode = client.executeMethod(method);
            latestStatusMessage = method.getStatusText();
            return latestStatusCode >= 200 && latestStatusCode < 300;
        } finally {
            data.close();
            method.releaseConnection();
        }
    }

    /** Counts the bytes passing through, tells the listeners, and stops when interrupted. */
    private class Progress extends FilterInputStream {

        private final String path;
        private final long total;
        private long count;

        Progress(InputStream in, String path, long start, long total) {
            super(in);
            this.path = path;
            this.count = start;
            this.total = total;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (interrupted) {
                throw new InterruptedIOException("transfer of " + path + " interrupted");
            }
            int n = super.read(buffer, offset, length);
            if (n > 0) {
                count += n;
                WebdavProgressEvent event = new WebdavProgressEvent(TransferWebdavResource.this,
                        path.substring(path.lastIndexOf('/') + 1), path, count, total);
                for (WebdavListener listener : listeners) {
                    listener.progress(event);
                }
            }
            return n;
        }
    }
}
