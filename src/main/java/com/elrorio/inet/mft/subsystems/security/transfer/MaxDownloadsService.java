/*
 * Enforces one download quota for every account in its context. File access requests are refused
 * while the quota is exceeded. Each completed download adds its byte count to the quota, and while
 * the quota is exceeded a FileDownloadQuotaExceededEvent is fired with the limit and the
 * downloading login. The registrations add to the base class's timer binding, which resets
 * according to the quota's period.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.vfs.FileAccessRequest;
import com.elrorio.inet.vfs.FileAccessRequestHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class MaxDownloadsService extends AbstractBandwidthService implements FileAccessRequestHandler, FileDownloadEvent.Handler {

    public MaxDownloadsService(long downloads, long resetPeriod, long startDownloads, long lastReset) {
        // The arguments fill the base quota: limit, reset period, amount already counted and last
        // reset time.
        super(logMessages[2], downloads, resetPeriod, startDownloads, lastReset);
        logServiceCreated();
    }

    public synchronized void handle(FileAccessRequest fileAccessRequest, EventContext context) throws Request.RequestException {
        // Checked before a transfer begins; the bytes are only counted later in the download
        // handler.
        if (this.quota.isExceeded()) {
            throw new Request.RequestException(fileAccessRequest, logMessages[0]);
        }
    }

    public synchronized void handle(FileDownloadEvent fileDownloadEvent) {
        this.quota.onBytesTransferred(fileDownloadEvent.getBytes());
        // The check follows every download, so the event fires for each download made while
        // exceeded, not just the first one that crosses the limit.
        if (this.quota.isExceeded()) {
            new FileDownloadQuotaExceededEvent(this.context, this.quota.getValue(), logMessages[1], fileDownloadEvent.getAccount().getLogin()).fire();
        }
    }

    @Override
    protected void attach() {
        // The base timer binding is registered first, and the handlers below are registered on the
        // same context.
        super.attach();
        ((EventContext) this.context).attach(this, FileAccessRequest.class);
        this.context.bind(FileDownloadEvent.class, this);
    }

    @Override
    protected void detach() {
        ((EventContext) this.context).detach(this, FileAccessRequest.class);
        this.context.unbind(FileDownloadEvent.class, this);
        // Unbinds in the reverse order of attach, with the base timer binding removed last.
        super.detach();
    }

    private static final String[] logMessages = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    /**
     * Rebuilds a message text by XOR-ing each char with one of five values chosen by its position
     * modulo 5, then interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 4);
                    break;
                case 1:
                    c = (char) (c ^ 38);
                    break;
                case 2:
                    c = (char) (c ^ 90);
                    break;
                case 3:
                    c = (char) (c ^ 31);
                    break;
                case 4:
                    c = (char) (c ^ 36);
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
