/*
 * Event request that carries a drop zone id and path to a FormsRequestHandler and brings back the
 * list of forms the handler sets. accept passes the request to the handler's handle method and
 * returns its boolean result as the handled flag. onNotHandled throws RequestNotHandledException,
 * so the caller sees a RequestException when no handler took the request.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

public class FormsRequest implements Request<FormsRequestHandler> {

    private final String dropZoneId;
    private final String path;
    /**
     * Null until a handler calls setForms; setForms rejects null through Assert.notNull.
     */
    private List<Form> forms;
    public static boolean enabled;

    public FormsRequest(String dropZoneId, String path) {
        this.dropZoneId = dropZoneId;
        this.path = path;
    }

    public boolean accept(FormsRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getDropZoneId() {
        return dropZoneId;
    }

    public String getPath() {
        return path;
    }

    public List<Form> getForms() {
        return forms;
    }

    public void setForms(List<Form> forms) {
        Assert.notNull(forms);
        this.forms = forms;
    }
}
