/*
 * Serves upload forms over HTTP in two steps that share state in the HTTP session. On a connection
 * event, handle(ResultEvent) binds this object as the handler for both message types. A
 * GetUploadFormMessage renders the form page, and for non-batch forms it also stores in the
 * session the list of files that still need field data. Each FormDataMessage stores one file's
 * fields in the session's FormData and removes that file from the list. The handler then picks the
 * next view depending on whether the form is batch and whether any files remain.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.util.WebTools;

import java.util.LinkedList;
import java.util.List;

public class UploadFormMessageHandler implements DataEventHandler, FormDataMessage.Handler, GetUploadFormMessage.Handler {

    public static final String REMAINING_FILES_SESSION_ATTRIBUTE = decodeString(prepareChars(""));
    private static final String[] tokens = new String[] { decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")) };

    /**
     * Each message class is first stored as a connection attribute and then bound to this handler,
     * so both request types on this connection reach the handle methods below.
     */
    public void handle(ResultEvent event) {
        ConnectionContext2 connectionContext = event.getPayload();
        connectionContext.setAttribute(tokens[5], GetUploadFormMessage.class);
        connectionContext.bind(GetUploadFormMessage.class, this);
        connectionContext.setAttribute(tokens[4], FormDataMessage.class);
        connectionContext.bind(FormDataMessage.class, this);
    }

    public void handle(GetUploadFormMessage msg) {
        RequestContext requestContext = msg.getRequestContext();
        // msg.getJob() supplies the connection context that holds the configured forms. An unknown
        // or missing form name yields null and falls through to the error-style view in the else
        // branch.
        Form form = getForm(msg.getForm(), msg.getJob());
        if (form != null) {
            // The remaining-files list is reset only for non-batch forms on a direct request. For
            // an included or forwarded request the list built by an earlier request is kept, so
            // the page shows the next pending file instead of starting over.
            if (!form.isBatch() && !isInternalResourceRequest(requestContext)) {
                setRemainigFiles(msg.getFilenames(), requestContext);
            }
            List<String> remainingFiles = getRemainingFiles(requestContext);
            // The page always describes the head of the list. It receives null when no files
            // remain or when the session holds no list.
            String file = !remainingFiles.isEmpty() ? remainingFiles.get(0) : null;
            View view = new JstlView(tokens[3]);
            view.addObject(form);
            view.addObject(tokens[2], file);
            view.render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
        } else {
            new JstlView(tokens[1]).render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
        }
    }

    public void handle(FormDataMessage msg) {
        RequestContext requestContext = msg.getRequestContext();
        Form form = getForm(msg.getForm(), msg.getJob());
        if (form != null) {
            // One FormData lives per session; each file's field data is stored in it keyed by the
            // filename parameter.
            FormData formData = getFormData(form, requestContext);
            FileUploadData running = newFileUploadData(msg);
            formData.setFileData(msg.getFilename(), running);
            List<String> remaining = getRemainingFiles(requestContext);
            // This removes only the first entry equal to the filename. When the session holds no
            // list, the removal happens on a fresh list that is then thrown away.
            remaining.remove(msg.getFilename());
            // This amounts to "batch or nothing left". For example, a non-batch form started with
            // files a and b: posting a leaves [b] and picks the InternalResourceView; posting b
            // leaves [] and picks tokens[7].
            View view = form.isBatch() || (!form.isBatch() && remaining.isEmpty())
                ? new JstlView(tokens[7])
                : new InternalResourceView(tokens[6]);
            view.render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
        } else {
            new JstlView(tokens[1]).render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
        }
    }

    private FileUploadData newFileUploadData(FormDataMessage msg) {
        FileUploadData result = new FileUploadData(msg.getForm());
        for (String imageName : msg.getParameterNames()) {
            // All values of each field are joined into one stored value through
            // FileUploadData.setValue.
            result.setValue(imageName, msg.getParameterValues(imageName));
        }
        return result;
    }

    private FormData getFormData(Form form, RequestContext requestContext) {
        // If the session already holds a FormData, it is reused as is and the given form is
        // ignored. Only the first form in a session decides its name and batch flag.
        FormData result = (FormData) requestContext.getHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
        if (result == null) {
            result = new FormData(form.getName(), form.isBatch());
            requestContext.setHttpSessionAttribute(FormData.SESSION_ATTRIBUTE, result);
        }
        return result;
    }

    private Form getForm(String formName, ConnectionContext2 connectionContext) {
        Form result = null;
        // This is a linear search that returns the first form whose name matches. A null formName
        // never matches, because equals(null) is false.
        for (Form uploadForm : getUploadForms(connectionContext)) {
            if (uploadForm.getName().equals(formName)) {
                result = uploadForm;
                break;
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private LinkedList<String> getRemainingFiles(RequestContext requestContext) {
        // The fresh list made when the attribute is absent is not put into the session, so changes
        // to it are lost.
        LinkedList<String> result = (LinkedList<String>) requestContext.getHttpSessionAttribute(REMAINING_FILES_SESSION_ATTRIBUTE);
        if (result == null) {
            result = new LinkedList<String>();
        }
        return result;
    }

    private void setRemainigFiles(List<String> filenames, RequestContext requestContext) {
        // The filenames are copied into a new LinkedList, which allows later remove calls even
        // when the input is a fixed-size list such as the one getFilenames returns.
        requestContext.setHttpSessionAttribute(REMAINING_FILES_SESSION_ATTRIBUTE, new LinkedList<String>(filenames));
    }

    @SuppressWarnings("unchecked")
    private List<Form> getUploadForms(ConnectionContext2 connectionContext) {
        // The forms are read from the connection context attribute tokens[0]; this class only
        // reads that attribute and never sets it.
        return (List<Form>) connectionContext.getAttribute(tokens[0]);
    }

    private boolean isInternalResourceRequest(RequestContext requestContext) {
        // True when the servlet container reached this request through an include or a forward
        // rather than directly from a client.
        return WebTools.isIncludeRequest(requestContext.getRequest()) || WebTools.isForwardRequest(requestContext.getRequest());
    }

    /**
     * Inputs shorter than two characters get their first character XORed once before decodeString
     * is applied.
     */
    private static char[] prepareChars(String strings) {
        char[] chars = strings.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= (char) 68;
        }
        return chars;
    }

    /**
     * Decodes in place by XORing each character with a key chosen by its index modulo 5, then
     * interns the resulting string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {

                case 0:
                    chars[i] ^= 23;
                    break;

                case 1:
                    chars[i] ^= 67;
                    break;

                case 2:
                    chars[i] ^= 39;
                    break;

                case 3:
                    chars[i] ^= 30;
                    break;

                default:
                    chars[i] ^= 68;
            }
        }
        return new String(chars).intern();
    }
}
