/*
 * Sends a file from disk as the response body: render opens the file and copies it to the
 * response's output stream through an NIO channel transfer. The content type and a length header
 * are set from the file's size. A missing file or a null File yields an empty 404 response, and an
 * I/O failure during copying yields a 500.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileView extends AbstractView {

    private final File file;
    private static final String[] strings = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public FileView(String filename) {
        // new File throws NullPointerException for a null name, so only the File constructor can
        // leave file null.
        this(new File(filename));
    }

    public FileView(File file) {
        this.file = file;
        // Replaces the default content type set by AbstractView's constructor.
        setContentType(strings[2]);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        try {
            // A null file goes to the same handler as a file that cannot be opened.
            if (file == null)
                throw new FileNotFoundException();
            // The stream is closed inside the overload, through its channel.
            render(new FileInputStream(file), response);
        } catch (FileNotFoundException ex) {
            response.reset();
            response.setStatus(404);
            response.setContentLength(0);
        }
    }

    protected void render(FileInputStream in, HttpServletResponse response) {
        FileChannel fileChannel = null;
        WritableByteChannel responseChannel = null;
        try {
            fileChannel = in.getChannel();
            responseChannel = Channels.newChannel(response.getOutputStream());

            // The size is read once and used for both the header and the transfer, so bytes
            // appended later are not sent.
            long size = fileChannel.size();

            // resetBuffer drops the buffered body but keeps headers already set, unlike reset.
            response.resetBuffer();

            setHeaders(response, size);

            fileChannel.transferTo(0, size, responseChannel);
        } catch (IOException e) {
            logger.log(Level.WARNING, strings[0], e);
            response.reset();
            response.setStatus(500);
        } finally {
            // Closing the channel from getChannel also closes the FileInputStream it belongs to.
            IOTools.close(fileChannel);
            IOTools.close(responseChannel);
        }
    }

    private void setHeaders(HttpServletResponse response, long fileSize) {
        response.setContentType(getContentType());
        response.setHeader(strings[1], String.valueOf(fileSize));
        response.setStatus(200);
    }
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if(chars.length<2) {
            chars[0] = (char)(chars[0]^'A');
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
            buffer[index] = (char)(buffer[index] ^ ((i%5==0)?13:(i%5==1?124:(i%5==2?108:(i%5==3?9:65)))));
        }
        return new String(decoded).intern();
    }
}
