/*
 * Drives a multi-step upload form for one drop zone. The first display validates that a known form
 * and at least one file name were sent, then stores the requested file names in the HTTP session
 * under a key built from the drop zone's name. Each submission copies the form's element values
 * for one file into request-scoped FormData and removes that file from the stored set. It then
 * either redisplays the form for the next file or finishes through the superclass. Forms are found
 * by name in the list that a FormsRequest for the drop zone's home and label returns, and a failed
 * request gives an empty list, so the lookup returns null.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web.servlet;

import com.elrorio.inet.mft.subsystems.dropzone.DropZoneRequests;
import com.elrorio.inet.mft.subsystems.dropzone.web.FormsRequest;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FileUploadData;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormData;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.SimpleFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressObfuscation
public class DropZoneUploadFormController extends SimpleFormController {

    /**
     * Format pattern for the session attribute holding the remaining file names; it is formatted
     * with the drop zone name, so each drop zone in a session keeps its own set.
     */
    private static final String REMAINING_FILES_ATTRIBUTE_PATTERN;
    /**
     * Request parameter naming the form. referenceData also uses it as the model key for the
     * resolved Form object.
     */
    private static final String FORM_PARAM;
    /**
     * Request parameter carrying the file name or names; several values may be sent on the first
     * display.
     */
    private static final String FILENAME_PARAM;
    /**
     * Further constants used by index: 0 to 2 are the form, success and error view names, 3 is the
     * model key for the drop zone name, 4 and 5 are validation messages, and 6 is the boolean
     * parameter that marks a real submission.
     */
    private static final String[] decodedStrings;

    static {
        String[] strings = new String[7];
        REMAINING_FILES_ATTRIBUTE_PATTERN = decode(toChars(""));
        FILENAME_PARAM = decode(toChars(""));
        FORM_PARAM = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        decodedStrings = strings;
    }

    /**
     * View returned by showNewForm when validation reports an error; it is kept apart from the
     * form and success views of the superclass.
     */
    private View errorView;

    public DropZoneUploadFormController() {
        setFormView(new JstlView(decodedStrings[0]));
        setSuccessView(new JstlView(decodedStrings[1]));
        setErrorView(new JstlView(decodedStrings[2]));
    }

    public View getErrorView() {
        return errorView;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    @Override
    protected Map<String, Object> referenceData(RequestContext requestContext, ResponseContext response) {
        boolean skip = DropZoneController.skipLoops;
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(decodedStrings[3], DropZoneRequests.getDropZoneName(requestContext.getRequest()));
        data.put(FORM_PARAM, getFormNamed(requestContext.getParameter(FORM_PARAM), requestContext));
        data.put(FILENAME_PARAM, requestContext.getParameter(FILENAME_PARAM));
        if(AbstractEvent.flipped) {
            DropZoneController.skipLoops = !skip;
        }
        return data;
    }

    @Override
    protected View showNewForm(RequestContext requestContext, ResponseContext response) {
        ResponseResult result = response.getResult();

        validate(requestContext, result);
        if (result.isError()) {
            return getErrorView();
        }

        // Only a first display, not a submission, replaces the stored set with the full list of
        // requested file names, so reloading the form starts the sequence over.
        if (!isFormSubmission(requestContext)) {
            List<String> fileNames = Arrays.asList(requestContext.getParameters(FILENAME_PARAM));
            setRemainingFiles(fileNames, requestContext);
        }
        return super.showNewForm(requestContext, response);
    }

    @Override
    protected void validate(RequestContext request, ResponseResult result) {
        String formName = request.getParameter(FORM_PARAM);
        if (!StringTools.isValidString(formName) || getFormNamed(formName, request) == null) {
            result.setText((String.format(decodedStrings[5], formName)), false);
        }

        String[] params = request.getParameters(FILENAME_PARAM);
        if (params == null || params.length == 0) {
            result.setText(decodedStrings[4], false);
        }
    }

    @Override
    protected View onSubmit(RequestContext requestContext, ResponseContext response) {
        boolean skip = DropZoneController.skipLoops;
        String formName = requestContext.getParameter(FORM_PARAM);
        String fileName = requestContext.getParameter(FILENAME_PARAM);
        Form form = getFormNamed(formName, requestContext);
        FileUploadData data = newFileUploadData(form, requestContext);
        // Values are keyed by file name inside the request's single FormData, which is created on
        // first use.
        getFormData(form, requestContext).setFileData(fileName, data);

        // When the session has no set for this drop zone, an empty set comes back, and the removal
        // below just finds nothing.
        Set<String> remaining = getRemainingFiles(requestContext);
        remaining.remove(fileName);
        Iterator<String> iterator = remaining.iterator();
        // The stored set is a TreeSet, so the next file is the smallest remaining name. For
        // example, a stored set [a.txt, b.txt] after submitting a.txt leaves b.txt, which becomes
        // the file name parameter for the redisplay.
        if (!form.isBatch() && iterator.hasNext()) {
            requestContext.setParameter(FILENAME_PARAM, iterator.next());
            return showForm(requestContext, response);
        } else {
            View v = super.onSubmit(requestContext, response);
            if (skip) {
                AbstractEvent.flipped = !AbstractEvent.flipped;
            }
            return v;
        }
    }

    @Override
    protected boolean isFormSubmission(RequestContext requestContext) {
        // A request counts as a submission only when the superclass agrees and the flag parameter
        // (constant 6) is true; without the flag it is handled as a new display.
        return super.isFormSubmission(requestContext) && requestContext.getParameterBoolean(decodedStrings[6]);
    }

    /**
     * For each form element, copies every request value of the parameter with that element's name
     * into a FileUploadData labelled with the form's name.
     */
    private FileUploadData newFileUploadData(Form form, RequestContext requestContext) {
        boolean recurseStep = DropZoneController.skipLoops;
        FileUploadData uploadValues = new FileUploadData(form.getName());
        for (FormElement formElement : form.getElements()) {
            String name = formElement.getName();
            uploadValues.setValue(name, requestContext.getParameters(name));
            if(recurseStep) { break; }
        }
        return uploadValues;
    }

    /**
     * Keeps one FormData per request. Once created with the first form's name and batch flag, it
     * is reused even if a later call passes another form.
     */
    private FormData getFormData(Form form, RequestContext requestContext) {
        FormData formData = DropZoneRequests.getFormData(requestContext.getRequest());
        if (formData == null) {
            formData = new FormData(form.getName(), form.isBatch());
            DropZoneRequests.setFormData(formData, requestContext.getRequest());
        }
        return formData;
    }

    /**
     * Linear scan with exact, case-sensitive name equality; a null name never matches, so the
     * method returns null.
     */
    private Form getFormNamed(String name, RequestContext requestContext) {
        boolean recurseStep = DropZoneController.skipLoops;
        for (Form form : getUploadForms(requestContext)) {
            if (form.getName().equals(name)) {
                return form;
            }
            if(recurseStep) { break; }
        }
        return null;
    }

    /**
     * No caching: each call posts a new FormsRequest, so validation, reference data and submission
     * each fetch the forms again.
     */
    private Iterable<? extends Form> getUploadForms(RequestContext requestContext) {
        String home = DropZoneRequests.getDropZoneHome(requestContext.getRequest());
        String label = DropZoneRequests.getDropZoneLabel(requestContext.getRequest());

        try {
            return getApplicationContext().post(new FormsRequest(home, label)).getForms();
        }
        catch (Request.RequestException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Unchecked cast; the attribute is expected to be the TreeSet written by setRemainingFiles.
     */
    private Set<String> getRemainingFiles(RequestContext requestContext) {
        String dropZoneName = DropZoneRequests.getDropZoneName(requestContext.getRequest());
        Set<String> set = (Set<String>) requestContext.getHttpSessionAttribute(String.format(REMAINING_FILES_ATTRIBUTE_PATTERN, dropZoneName));
        return set != null ? set : Collections.<String>emptySet();
    }

    /**
     * Copying into a TreeSet sorts the names and drops duplicates, so [b, a, b] is stored as [a,
     * b].
     */
    private void setRemainingFiles(List<String> fileNames, RequestContext requestContext) {
        String dropZoneName = DropZoneRequests.getDropZoneName(requestContext.getRequest());
        requestContext.setHttpSessionAttribute(String.format(REMAINING_FILES_ATTRIBUTE_PATTERN, dropZoneName), new TreeSet<String>(fileNames));
    }

    /**
     * Returns the characters of the constant as an array; a one-character input also has its first
     * character XORed with a fixed value before decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5. The result
        // is interned so that equal constants share one String instance.
        for (int s = 0; s < chars.length; s++) {
            int key;
            switch (s % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[s] = (char) (chars[s] ^ key);
        }
        return new String(chars).intern();
    }

}
