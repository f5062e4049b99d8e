package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The values an uploader entered in an upload form, kept in the HTTP session per uploaded file.
 * The values of a batch form hold for every file of the batch.
 */
public class FormData implements Serializable {

    public static final String SESSION_ATTRIBUTE = FormData.class.getName();

    private final String formName;
    private final boolean batch;
    private final Map<String, FileUploadData> files = new HashMap<String, FileUploadData>();
    private FileUploadData batchData;

    public FormData(String formName, boolean batch) {
        this.formName = formName;
        this.batch = batch;
    }

    public String getFormName() {
        return formName;
    }

    /**
     * For a batch form the latest data also becomes the fallback for files that have none of their
     * own.
     */
    public synchronized void setFileData(String fileName, FileUploadData data) {
        files.put(fileName, data);
        if (batch) {
            batchData = data;
        }
    }

    /**
     * Never returns null; without data of its own, a file gets the batch fallback or a fresh empty
     * FileUploadData, which isn't stored.
     */
    public synchronized FileUploadData getFileData(String fileName) {
        FileUploadData data = files.get(fileName);
        if (data == null) {
            data = batch && batchData != null ? batchData : new FileUploadData(formName);
        }
        return data;
    }
}
