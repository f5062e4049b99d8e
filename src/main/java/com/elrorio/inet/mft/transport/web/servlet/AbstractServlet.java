/*
 * Sends GET, POST, PUT and DELETE down one path that calls the subclass's doService and turns its
 * failures into the two checked exceptions the servlet API declares. ServletException and
 * IOException are rethrown as they are, and any other Throwable is wrapped in a ServletException.
 * On each failure the original throwable is logged at INFO in a finally block before it reaches
 * the container. Subclasses either pass in their own Logger or get one named after this class.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractServlet extends HttpServlet {

    /**
     * Shared with subclasses. It is set once in the constructor and is never null, because that
     * constructor asserts it.
     */
    protected final Logger logger;

    private static final String[] STRINGS = {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    protected AbstractServlet() {
        this(Logger.getLogger(AbstractServlet.class.getName()));
    }

    /**
     * A null logger is rejected by Assert.notNull before it is stored, so processRequest can log
     * without checking for null.
     */
    protected AbstractServlet(Logger logger) {
        Assert.notNull(logger);
        this.logger = logger;
    }

    /**
     * Does the real work for every routed HTTP method; whatever it throws reaches the container
     * only as ServletException or IOException.
     */
    protected abstract void doService(HttpServletRequest req, HttpServletResponse resp) throws Exception;

    /**
     * The method is final so a subclass cannot skip processRequest by overriding one HTTP method;
     * doPost, doPut and doDelete follow the same rule.
     */
    protected final void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
                                                                                        IOException {
        processRequest(req, resp);

    }

    protected final void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
                                                                                         IOException {
        processRequest(req, resp);
    }

    protected final void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
                                                                                        IOException {
        processRequest(req, resp);
    }

    protected final void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
                                                                                           IOException {
        processRequest(req, resp);
    }

    protected final void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException,
                                                                                                         ServletException {
        // Holds the throwable that escaped doService. It stays null on success, so the finally
        // block logs failures only.
        Throwable servlet = null;
        try {
            doService(request, response);
        } catch (ServletException e) {
            servlet = e;
            throw e;
        } catch (IOException e) {
            servlet = e;
            throw e;
        } catch (Throwable e) {
            servlet = e;
            throw new ServletException(STRINGS[1], e);
        } finally {
            // Every catch branch records its throwable first, so each failure is logged exactly
            // once here, including the ones that were wrapped.
            if (servlet != null) {
                logger.log(Level.INFO, STRINGS[0], servlet);
            }
        }
        if (eventToggle) {
            AbstractEvent.flowToggle = !AbstractEvent.flowToggle;
        }

    }

    public static boolean eventToggle  = false;

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys picked by its index modulo 5, and the result
     * is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
