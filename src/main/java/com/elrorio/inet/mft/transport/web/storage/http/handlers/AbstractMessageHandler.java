/*
 * Base for handlers that render the file listing page: it lists the children of the session file
 * system's root, turns them into VirtualFileVO entries and builds a JstlView. The model holds a
 * ViewHelper, the sort token, account options and feature flags. Most flags are plain job
 * attributes. The others come from requests posted to the application or domain context, and when
 * those fail the handler falls back to false, an empty tag cloud or an empty form list. View name
 * and model keys are taken by index from the static encodedStrings table.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.EmailConfigRequest;
import com.elrorio.inet.mft.NoOpRequest;
import com.elrorio.inet.mft.ParameterMapRequest;
import com.elrorio.inet.mft.subsystems.dropzone.web.FormsRequest;
import com.elrorio.inet.mft.subsystems.tagging.web.TagCloud;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.accounts.AccountOptionsVO;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.ViewHelper;
import com.elrorio.inet.mft.transport.web.storage.http.VirtualFileVO;
import com.elrorio.inet.mft.transport.web.storage.http.messages.WebHttpMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base handler providing common methods for rendering the file list views
 */
public abstract class AbstractMessageHandler implements DataEventHandler {

    /**
     * Used only to list the children of the current folder.
     */
    protected final FileSystemProvider operationService;
    protected final Logger logger;

    protected AbstractMessageHandler(FileSystemProvider service) {
        Assert.notNull(service);
        operationService = service;
        // encodedStrings is static, so it is filled at class initialization, before any
        // constructor reads index 31.
        logger = Logger.getLogger(encodedStrings[31]);
    }

    protected JstlView createListView(List<VirtualFileVO> files, WebHttpMsg msg) {
        HttpServletRequest request = msg.getRequest();
        ConnectionContext2 job = msg.getJob();
        TagCloud tagCloud = getTagCloud(job, msg.getRequestContext());
        // The sort token must be resolved before the helper is filled, because setFileListing
        // sorts with it; resolving it also stores it in the session.
        SortOrderToken sortOrder = getSortOrderToken(msg);

        ViewHelper viewHelper = getHelper(msg);
        viewHelper.setFileListing(files, sortOrder);

        JstlView view = new JstlView(encodedStrings[13]);
        // The response result is added as an unnamed object, so any error key set while listing
        // reaches the page.
        view.addObject(msg.getResult());
        view.addModel(createLoginInfoModel(msg));
        view.addObject(encodedStrings[21], viewHelper);
        view.addObject(encodedStrings[24], sortOrder);
        view.addObject(encodedStrings[19], getAutoLogoutToken(request));
        view.addObject(encodedStrings[18], getConnectionTimeout(job));
        view.addObject(encodedStrings[15], isEmailFileTransferAllowed(msg));
        view.addObject(encodedStrings[10], isEmailFileTransferEnabled(msg));
        view.addObject(encodedStrings[23], msg.getRequestContext().isAppletUiAllowed());
        view.addObject(encodedStrings[9], isShowButtonsShortcuts(job));
        view.addObject(encodedStrings[17], isShowTransferType(job));
        view.addObject(encodedStrings[22], isShowSearchForm(job));
        view.addObject(encodedStrings[11], isTaggingAllowed(job));
        view.addObject(encodedStrings[14], isDocumentViewerEnabled(job));
        view.addObject(encodedStrings[20], tagCloud.iterator());
        view.addObject(encodedStrings[16], tagCloud.getTotalDocuments());

        // An empty list is shown when the forms request fails.
        view.addObject(encodedStrings[12], getUploadForms(msg.getRequestContext()));

        return view;
    }

    /**
     * A new helper per call, bound to the request context and the job's file session.
     */
    protected ViewHelper getHelper(WebMsg msg) {
        return new ViewHelper(msg.getRequestContext(), getOperationContext(msg.getJob()));
    }

    /**
     * Listing failures do not abort rendering. A VfsException and any other Throwable each set
     * their own error key on the result, and the page is built from whatever was collected, which
     * is empty when listChildren fails.
     */
    protected View createListView(WebHttpMsg msg) {
        ConnectionContext2 job = msg.getJob();
        ResponseResult result = msg.getResult();

        List<FileInfo> files = CollectionTools.newLinkedList();
        try {
            FileSession ctx = getOperationContext(job);
            VirtualFile currentFolder = ctx.fileSystem.getRoot();
            files.addAll(operationService.listChildren(ctx, currentFolder));
        } catch (VfsException e) {
            result.setErrorKey(encodedStrings[4]);
        } catch (Throwable e) {
            result.setErrorKey(encodedStrings[5]);
        }
        // Each FileInfo becomes a VirtualFileVO through FileListingConverter, producing a new list
        // that the other overload sorts.
        return createListView(Algorithms.copy(TransformIterator.iterator(files, new FileListingConverter())), msg);
    }

    /**
     * Two entries: the account options and a constant TRUE flag.
     */
    protected Map<String, Object> createLoginInfoModel(WebMsg msg) {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put(encodedStrings[26], getAccountOptions(msg));
        model.put(encodedStrings[27], Boolean.TRUE);
        return model;
    }

    protected AccountOptionsVO getAccountOptions(WebMsg msg) {
        AuthToken authentication = msg.getRequestContext().getAuthentication();
        AccountOptionsVO options = new AccountOptionsVO();
        options.setDomain(authentication.domain);
        options.setUsername(authentication.username);
        options.setShowLoginInfo(isLoginInfoVisible(msg.getJob()));
        options.setShowPasswordExpiresNotice(isShowPasswordExpiresNotice(msg));
        options.setShowDashboardLink(isShowAccountLink(msg.getJob()));
        // The storage link is always hidden here; the login info and dashboard link flags come
        // from job attributes.
        options.setShowStorageLink(false);
        return options;
    }

    protected FileSession getOperationContext(ConnectionContext2 job) {
        // The job's FileSession is kept in the context registry, and every per-user lookup in this
        // class goes through it.
        return (FileSession) ContextRegistry.OPERATION_CONTEXT.get(job);
    }

    /**
     * The NoOpRequest's answer is ignored; the feature counts as allowed exactly when posting it
     * raises no RequestException.
     */
    protected boolean isEmailFileTransferAllowed(WebMsg msg) {
        try {
            WebTools.getWebAppContext(msg.getRequest())
                    .getApplicationContext().post(new NoOpRequest());
            return true;
        } catch (Request.RequestException e) {
            return false;
        }
    }

    /**
     * True only when the account allows it, the job attribute is TRUE and the configuration
     * enables ad hoc transfer. Any Exception, including a null attribute failing to unbox, is
     * logged at WARNING and gives false.
     */
    private boolean isEmailFileTransferEnabled(WebMsg msg) {
        try {
            boolean enableAdHocTransfer = WebTools.getWebAppContext(msg.getRequest())
                    .getApplicationContext().post(new EmailConfigRequest())
                    .getConfiguration()
                    .isEnableAdHocTransfer();
            boolean siteAllowsTransfer = (Boolean) msg.getJob().getAttribute(encodedStrings[28]);
            return getOperationContext(msg.getJob()).account.isEmailFileTransferAllowed()
                    && siteAllowsTransfer && enableAdHocTransfer;
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[29], e);
        }
        return false;
    }

    /**
     * Returns false without a domain request when the reminder is switched off; otherwise the
     * account request's isActive answer decides.
     */
    private boolean isShowPasswordExpiresNotice(WebMsg msg) {
        RequestContext context = msg.getRequestContext();
        if (isPasswordReminderDisabled(context)) {
            return false;
        }
        try {
            FileSession ctx = getOperationContext(msg.getJob());
            return context.postDomainRequest(new AccountRequest(ctx.account)).isActive();
        } catch (Request.RequestException e) {
            logger.log(Level.WARNING, encodedStrings[32], e);
        }
        return false;
    }

    private boolean isPasswordReminderDisabled(RequestContext ctx) {
        // Only an explicit Boolean.FALSE disables the reminder; a missing attribute or TRUE leaves
        // it on.
        return Boolean.FALSE.equals(ctx.getHttpSessionAttribute(encodedStrings[0]));
    }

    @SuppressWarnings("unchecked")
    private TagCloud getTagCloud(ConnectionContext2 job, RequestContext ctx) {
        TagCloud tags = new TagCloud();
        try {
            String domain = ctx.getAuthentication().domain;
            String login = getOperationContext(job).account.getLogin();
            for (Iterator iter = ctx.postApplicationRequest(new ParameterMapRequest(domain, login))
                    .getParameters().entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();
                tags.add((String) entry.getKey(), (Integer) entry.getValue());
            }
        } catch (Request.RequestException e) {
            logger.log(Level.CONFIG, encodedStrings[1], e);
        }
        return tags;
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest req) {
        // getSession() creates a session if none exists; the token is stored under its class name
        // and is null when absent.
        return (AutoLogoutToken) req.getSession().getAttribute(AutoLogoutToken.class.getName());
    }

    private SortOrderToken getSortOrderToken(WebHttpMsg msg) {
        SortOrderToken msgToken = msg.getSortOrder();
        // getSession(false) never creates a session, so without one the message's token is
        // returned and nothing is stored.
        HttpSession session = msg.getRequest().getSession(false);
        if (session != null) {
            SortOrderToken sessionToken = (SortOrderToken) session.getAttribute(SortOrderToken.class.getName());
            if (sessionToken == null || !sessionToken.equals(msgToken)) {
                // update the session's sort order token only when it differs
                session.setAttribute(SortOrderToken.class.getName(), msgToken);
            }
        }
        return msgToken;
    }

    /**
     * These flags are raw job attributes and may be null when the attribute is unset.
     */
    private Boolean isLoginInfoVisible(ConnectionContext2 job) {
        return this.<Boolean>getSessionAttribute(job, encodedStrings[8]);
    }

    private Boolean isShowAccountLink(ConnectionContext2 job) {
        return this.<Boolean>getSessionAttribute(job, encodedStrings[7]);
    }

    private Boolean isShowButtonsShortcuts(ConnectionContext2 job) {
        return this.<Boolean>getSessionAttribute(job, encodedStrings[30]);
    }

    private Boolean isShowTransferType(ConnectionContext2 job) {
        return this.<Boolean>getSessionAttribute(job, encodedStrings[25]);
    }

    private Boolean isShowSearchForm(ConnectionContext2 job) {
        return this.<Boolean>getSessionAttribute(job, encodedStrings[2]);
    }

    private Boolean isTaggingAllowed(ConnectionContext2 job) {
        // Shares the search form flag, so both model entries always carry the same value.
        return isShowSearchForm(job);
    }

    private Boolean isDocumentViewerEnabled(ConnectionContext2 job) {
        return this.<Boolean>getSessionAttribute(job, encodedStrings[3]);
    }

    private Long getConnectionTimeout(ConnectionContext2 job) {
        return this.<Long>getSessionAttribute(job, encodedStrings[6]);
    }

    private List<Form> getUploadForms(RequestContext ctx) {
        String domain = ctx.getAuthentication().domain;
        // Domain and login are read outside the try, so only a failure of the forms request turns
        // into an empty list.
        String login = getOperationContext(ctx.getSession()).account.getLogin();
        try {
            return WebTools.getWebAppContext(ctx.getRequest())
                    .getApplicationContext().post(new FormsRequest(domain, login))
                    .getForms();
        } catch (Request.RequestException e) {
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T getSessionAttribute(ConnectionContext2 job, String name) {
        return (T) job.getAttribute(name);
    }

    public static int loopFlag;

    /**
     * Adapts VirtualFileVO.valueOf for TransformIterator; the resulting entries get their name as
     * path.
     */
    private class FileListingConverter extends UnaryFunction<FileInfo, VirtualFileVO> {
        @Override
        public VirtualFileVO evaluate(FileInfo fileInfo) {
            return VirtualFileVO.valueOf(fileInfo);
        }
    }

    /**
     * A one-char input has its char XORed with 'r' in place; longer inputs are returned as the
     * same array.
     */
    private static char[] toXorChars(String xorEncryptedString) {
        char[] input = xorEncryptedString.toCharArray();
        char[] output = input;
        if (input.length < 2) {
            input[0] = (char) (input[0] ^ 'r');
        } else {
            output = input;
        }
        return output;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, then interns the result. For
     * example, index 6 gives 6 % 5 = 1, so that char is XORed with ']'.
     */
    private static String decodeString(char[] input) {
        char[] output = input;
        for (int i=0, len=input.length; i < len; i++) {
            char[] chars = output;
            final int index = i;
            final char c;
            switch (i % 5) {
                case 1:
                    c = (char) (output[i] ^ ']');
                    break;
                case 3:
                    c = (char) (output[i] ^ 'b');
                    break;
                case 0:
                    c = (char) (output[i] ^ 18);
                    break;
                case 2:
                    c = (char) (output[i] ^ 3);
                    break;
                default:
                    c = (char) (output[i] ^ 'r');
            }
            chars[index] = c;
        }
        return new String(output).intern();
    }

    /**
     * Each entry is decoded once at class load; methods refer to entries by index, so reordering
     * the table changes which string every use receives.
     */
    private static final String[] encodedStrings = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            };
}
