/*
 * Writes a fixed, non-null string as the whole response body with status 200 and the content type
 * set in the constructor. If getWriter throws IOException, the failure is logged, the response is
 * reset and status 500 is set instead. The writer is passed to IOTools.close on both paths.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlainTextView extends AbstractView {

    private final String data;
    
    /**
     * messages[0] is the default content type, and messages[1] is the log message used when the
     * writer cannot be obtained.
     */
    private static final String[] messages = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };

    public PlainTextView(String data) {
        // Null data is rejected here, so render can always write and measure it.
        Assert.notNull(data);
        this.data = data;
        setContentType(messages[0]);
    }

    public void render(HttpServletRequest req, HttpServletResponse res) {
        res.setStatus(HttpServletResponse.SC_OK);
        res.setContentType(getContentType());
        PrintWriter writer = null;
        try {
            writer = res.getWriter();
            writer.write(data);
            res.setContentLength(data.length());
        } catch (IOException e) {
            logger.log(Level.WARNING, messages[1], e);
            // reset clears the status, headers and buffered output so the 500 replaces the 200 set
            // above; the servlet API throws IllegalStateException if the response is already
            // committed.
            res.reset();
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Also runs on the error path, when writer may still be null.
            IOTools.close(writer);
        }
    }

    // Decodes an obfuscated string constant
    private static char[] toCharBuffer(String input) {
	    char[] array = input.toCharArray();
	    if (array.length < 2) {
		    array[0] = (char)(array[0] ^ 0x24);
	    }
	    return array;
    }

    private static String decodeString(char[] array) {
	    for(int i = 0, length = array.length; i < length; i++) {
		    int key;
		    switch (i % 5) {
		    case 0:
			    key = 4;
			    break;
		    case 1:
			    key = 58;
			    break;
		    case 2:
			    key = 29;
			    break;
		    case 3:
			    key = 67;
			    break;
		    default:
			    key = 36;
			    break;
		    }
		    array[i] = (char)(array[i] ^ key);
	    }
	    return new String(array).intern();
    }
}
