package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.inet.vfs.FileOperationRequestHandler;
import com.elrorio.inet.vfs.FileRequestAbortException;
import com.elrorio.inet.vfs.FileRequestException;
import com.elrorio.inet.vfs.ScopedFileRequest;
import com.elrorio.inet.vfs.ScopedFileRequestHandler;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UploadLimitService extends AbstractService<EventContext> implements ScopedFileRequestHandler, FileOperationRequestHandler {

    private final Set<FileOperationRule> rules;
    private final boolean enabled;
    private final Logger logger;

    private static final String[] messages = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
    };

    public UploadLimitService(Set<FileOperationRule> rules, boolean enabled) {
        Assert.notNull(rules);
        this.rules = rules;
        this.enabled = enabled;
        logger = Logger.getLogger(messages[1]);
        logServiceCreated();
    }

    public void handle(ScopedFileRequest request, EventContext context) throws Request.RequestException {
        if (!operationAllowed(request.getTarget(), request.getScope())) {
            throw new FileRequestAbortException(request, messages[0]);
        }
    }

    public void handle(FileOperationRequest request, EventContext context) throws Request.RequestException {
        if (!operationAllowed(request.getFile(), FileOperationRule.Scope.File)) {
            throw new FileRequestException(request, messages[0]);
        }
    }

    @Override
    public String toString() {
        return messages[6] + rules + messages[7] + enabled + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        detach();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    protected void attach() {
        ((EventContext) context).attach(this, ScopedFileRequest.class);
        ((EventContext) context).attach(this, FileOperationRequest.class);
    }

    protected void detach() {
        ((EventContext) context).detach(this, ScopedFileRequest.class);
        ((EventContext) context).detach(this, FileOperationRequest.class);
    }

    private boolean operationAllowed(VirtualFile file, FileOperationRule.Scope scope) {
        int controlFlag = AbstractBandwidthService.controlFlag;
        if (enabled && !rules.isEmpty()) {
            synchronized (rules) {
                for (FileOperationRule rule : rules) {
                    if (!allowed(file, rule, scope)) {
                        return false;
                    }
                    if (controlFlag != 0) {
                        break;
                    }
                }
                return true;
            }
        }
        return true;
    }

    private boolean allowed(VirtualFile file, FileOperationRule rule, FileOperationRule.Scope scope) {
        try {
            rule.apply(file, scope);
            return true;
        } catch (FileOperationRule.OperationDeniedException e) {
            return false;
        }
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[5]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[4], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[2], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[3]);
        }
    }

    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        int t = arr.length;
        if (2 > t) {
            arr[0] = (char) (arr[0] ^ 'A');
        }
        return arr;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-character key
    private static String decryptString(char[] chars) {
        int t = chars.length;
        char[] ca = chars;
        int length = t;
        int i = 0;
        while (true) {
            if (length > i) {
                char k;
                switch (i % 5) {
                    case 0:
                        k = '.';
                        break;
                    case 1:
                        k = '\u0006';
                        break;
                    case 2:
                        k = ']';
                        break;
                    case 3:
                        k = 'D';
                        break;
                    default:
                        k = 'A';
                        break;
                }
                ca[i] = (char) (ca[i] ^ k);
                i++;
            } else {
                return new String(ca).intern();
            }
        }
    }
}
