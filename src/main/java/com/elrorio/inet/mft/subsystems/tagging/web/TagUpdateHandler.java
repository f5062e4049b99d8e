/*
 * Handles tag updates for a file. handle binds this class to TagUpdateMsg on a connection.
 * handleTagUpdate first validates the path. It changes tags only for a POST whose hash parameter
 * equals the MD5 of the path: it splits the tag text and replaces the file's tags through
 * operationService. A successful update renders a deferred result view. Any other case renders the
 * tag editing view, filled with the path, its hash and the file's current tags.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.AccountFileListRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.AbstractMessageHandler;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.Request;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagUpdateHandler extends AbstractMessageHandler implements TagUpdateMsgHandler {

    /**
     * Index 0 is the log prefix, 1 the attribute name, 2 to 4 the model keys, 5 the editing view,
     * 6 the result view, 7 the error key and 8 the success key.
     */
    private static final String[] messageKeys = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public TagUpdateHandler(FileSystemProvider fsProvider) {
        super(fsProvider);
    }

    @Override
    public void handle(ResultEvent result) {
        ConnectionContext2 ctx = result.getPayload();
        ctx.setAttribute(messageKeys[1], TagUpdateMsg.class);
        ctx.bind(TagUpdateMsg.class, this);
    }

    @Override
    public void handleTagUpdate(TagUpdateMsg rqMsg) {
        ResponseResult rsResult = rqMsg.getResult();

        // Validation runs first so that rsResult.isSuccess() in both checks below includes its
        // outcome.
        new TagTextValidator().validate(rqMsg, rsResult);

        // Both conditions must hold; a GET or a wrong hash skips the update and only shows the
        // form.
        if (isTagUpdate(rqMsg) && rsResult.isSuccess()) {
            FileSession session = getOperationContext(rqMsg.getSession());

            TagFormatter formatter = new DefaultTagFormatter();

            String[] tags = formatter.split(rqMsg.getTags());

            updateTags(session, rqMsg.getPath(), tags, rsResult);
        }

        // isSuccess is read again after updateTags, so the choice of view takes the update's
        // outcome into account as well as validation.
        View view = isTagUpdate(rqMsg) && rsResult.isSuccess() ? renderDeferred(rqMsg) : buildTagView(rqMsg, rsResult);
        view.render(rqMsg.getRequest(), rqMsg.getResponse());

        rqMsg.setHandled();
    }

    private void updateTags(FileSession session, String path, String[] tags, ResponseResult result) {
        try {
            // The HashSet drops duplicate tags before storing, but both message keys receive
            // tags.length, so ["a", "a"] stores one tag and reports 2.
            Set<String> tagSet = new HashSet<String>(Arrays.asList(tags));
            operationService.updateTags(session, path, tagSet);
            result.setSuccessKey(messageKeys[8], tags.length);
        } catch (VfsException e) {
            result.setErrorKey(messageKeys[7], tags.length);
        }
    }

    private View buildTagView(TagUpdateMsg rqMsg, ResponseResult rsResult) {
        // The model holds the path, its MD5 and the current tag text, and the form needs all three
        // to post a valid update.
        View view = new JstlView(messageKeys[5]);
        view.addObject(messageKeys[2], rqMsg.getPath());
        // This hash goes back with the form, and isTagUpdate compares it with a fresh MD5 of the
        // path.
        view.addObject(messageKeys[3], md5(rqMsg.getPath()));
        view.addObject(messageKeys[4], currentTagsText(rqMsg));
        view.addObject(rsResult);
        return view;
    }

    private View renderDeferred(TagUpdateMsg rqMsg) {
        View view = new JstlView(messageKeys[6]);
        // The result travels with the deferred view, so the success key set in updateTags reaches
        // the next page.
        return WebTools.deferResponseResult(view, rqMsg.getResult());
    }

    private String currentTagsText(TagUpdateMsg rqMsg) {
        // Any failure while looking up the entry or its tags logs a warning with the path and
        // returns an empty string, so the form still renders.
        try {
            FileSession session = getOperationContext(rqMsg.getSession());
            VirtualFile vFile = operationService.getEntry(session, rqMsg.getPath());
            // The tag names are joined with DefaultTagFormatter, so a tag containing a space shows
            // up quoted, in the same form split later reads.
            List<String> tags = fetchTags(session.account, vFile, rqMsg.getRequestContext());
            return new DefaultTagFormatter().join(tags);
        } catch (Exception e) {
            logger.warning(messageKeys[0] + rqMsg.getPath());
            return "";
        }
    }

    private List<String> fetchTags(Account account, VirtualFile vFile, RequestContext ctx)
            throws Request.RequestException {

        String domain = ctx.getDomainContext().getName();
        AccountFileListRequest request = new AccountFileListRequest(domain, account, vFile);
        // The list comes from getFiles on the posted AccountFileListRequest; exceptions from
        // posting reach currentTagsText.
        return ctx.postApplicationRequest(request).getFiles();
    }

    // a POST whose hash parameter matches the MD5 of the path
    private boolean isTagUpdate(TagUpdateMsg rqMsg) {
        String path = rqMsg.getPath();
        String hash = rqMsg.getHash();
        // A null path or hash gives false before md5 is called, and the hash must match exactly,
        // including case.
        return rqMsg.getRequestContext().isPostMethod() && path != null && hash != null && hash.equals(md5(path));
    }

    private String md5(String text) {
        // A null input returns null instead of hashing.
        return text != null ? new MD5(text).getHash() : null;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x7c;
        }
        return c;
    }

    private static String decodeString(char[] s) {
        // Each character is XORed in place with a key chosen by its position mod 5.
        for (int i = 0, n = s.length; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0: k = 0x0a; break;
                case 1: k = 0x4d; break;
                case 2: k = 0x17; break;
                case 3: k = 0x44; break;
                default: k = 0x7c;
            }
            s[i] ^= k;
        }

        return new String(s).intern();
    }
}
