package com.elrorio.inet.mft.transport.web.multipart;

import org.apache.commons.fileupload.ProgressListener;

/** One upload of a web session: its id, its progress and the error that ended it, if any. */
public class UploadSession implements ProgressListener {

    public enum State { Pending, Uploading, Copying, Canceled, Complete, Error }

    public final String id;
    public final UploadProgress progress = new UploadProgress();
    /**
     * Volatile so that a progress request on another thread sees an error set by the upload
     * thread.
     */
    private volatile Exception error;

    public UploadSession(String id) {
        this.id = id;
    }

    /**
     * Progress callback of commons-fileupload while the body is parsed; the first call moves a
     * pending upload to Uploading.
     */
    public void update(long bytesRead, long contentLength, int item) {
        if (progress.isPending()) {
            progress.state = State.Uploading;
        }
        progress.setBytesUploaded(bytesRead);
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }
}
