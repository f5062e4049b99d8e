/*
 * Serves two ad hoc transfer web flows on a connection: submitting a transfer form, and fetching a
 * transfer's file by name and secret. handle binds this object to both message types. Each visit
 * validates with a fresh AdHocTransferValidator, calls AdHocTransferService, renders a JSP or
 * download view and marks the message handled. Service and file system failures become log entries
 * and error keys on the message's ResponseResult, which the chosen view then shows. Downloads
 * stream the file through FileSystemProvider, and a TransferProgressListener reports progress to
 * the service.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AccessDeniedException;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferException;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferNotFoundException;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.NamedVfsException;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsOperationException2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WrappedVfsException;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.PermissionException;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

public class AdHocTransferWebHandler
extends AbstractAdHocHandler
implements AdviceVisitor,
TransferObjectSearchVisitor {

    private final FileSystemProvider fileSystemProvider;
    /**
     * View names, model keys, message keys and log texts, each picked by index at its call site.
     */
    private static final String[] strings = new String[] {
            decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")),
            decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")),
            decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars(""))
    };

    public AdHocTransferWebHandler(AdHocTransferService service, FileSystemProvider fileSystemProvider) {
        super(service);
        Assert.notNull(fileSystemProvider);
        this.fileSystemProvider = fileSystemProvider;
    }

    /**
     * Sets connection attribute 12 to the TransferDetailsRequest class and binds this handler to
     * both message classes on the connection.
     */
    public void handle(ResultEvent resultEvent) {
        ConnectionContext2 connectionContext = resultEvent.getPayload();
        connectionContext.setAttribute(strings[12], TransferDetailsRequest.class);
        connectionContext.bind(TransferDetailsRequest.class, this);
        connectionContext.bind(TransferObjectSearch.class, this);
    }

    /**
     * For a non-submit request, validation is skipped and the empty form is rendered. For a
     * submit, the transfer is created only if validation passed. The submit test is then repeated
     * to choose among the success view, the form with errors and the plain form.
     */
    public void visit(TransferDetailsRequest transferRequest) {
        ResponseResult result = transferRequest.getResult();
        if (this.isSubmitForm(transferRequest)) {
            transferRequest.dispatchToView(new AdHocTransferValidator(this.createViewHelper(transferRequest)));
            if (result.isSuccess()) {
                this.performTransfer(transferRequest.getConnectionContext(), transferRequest.buildDetails(), result);
            }
        }
        (this.isSubmitForm(transferRequest) ? result.isSuccess() ? this.createSuccessView(transferRequest) : this.createErrorView(transferRequest) : this.createFormView(transferRequest)).render(transferRequest.getRequest(), transferRequest.getResponse());
        transferRequest.setHandled();
    }

    /**
     * Failed validation and any exception from loadView both lead to the generic error page. The
     * exception is swallowed here because loadView has already set an error key. An
     * AccessDeniedException instead yields the not-found view from loadView itself.
     */
    public void visit(TransferObjectSearch searchRequest) {
        View view;
        ResponseResult result = searchRequest.getResult();
        ViewHelper helper = this.createViewHelper(searchRequest);
        searchRequest.dispatchToView(new AdHocTransferValidator(helper));
        if (result.isSuccess()) {
            try {
                view = this.loadView(searchRequest, result);
            } catch (Exception ignored) {
                view = this.createErrorPageView(searchRequest);
            }
        } else {
            view = this.createErrorPageView(searchRequest);
        }
        view.render(searchRequest.getRequest(), searchRequest.getResponse());
        searchRequest.setHandled();
    }

    /**
     * Each failure type is logged with its own text and mapped to its own error key; success sets
     * key 6.
     */
    protected void performTransfer(ConnectionContext2 connectionContext, AdHocTransferDetails transferDetails, ResponseResult result) {
        try {
            FileSession operationContext = this.getOperationContext(connectionContext);
            this.service.createAdvice(operationContext, transferDetails);
            result.setSuccessKey(strings[6]);
        } catch (PermissionException permissionException) {
            logger.log(Level.WARNING, strings[4], permissionException);
            result.setErrorKey(strings[10]);
        } catch (AdHocTransferNotFoundException notFoundException) {
            logger.log(Level.WARNING, strings[9], notFoundException);
            result.setErrorKey(strings[8]);
        } catch (AdHocTransferException adHocTransferException) {
            logger.log(Level.WARNING, strings[7], adHocTransferException);
            result.setErrorKey(strings[5]);
        }
    }

    /**
     * Resolves the transfer by name parameter and secret chars, looks up its file entry and builds
     * the download view. On access denied it returns the not-found page and sets key 24 only for a
     * retry form submission, so a first visit shows no error. Each VFS failure sets its own key
     * and is rethrown; other exceptions are also logged.
     */
    private View loadView(TransferObjectSearch searchRequest, ResponseResult result) throws Exception {
        try {
            FileSession operationContext = this.getOperationContext(searchRequest.getConnectionContext());
            AdHocTransferObject transferObject = this.service.getTransfer(operationContext, searchRequest.getNameParameter(), searchRequest.getSecretChars());
            return this.createView(operationContext, this.fileSystemProvider.getEntry(operationContext, transferObject.getPath()), searchRequest.getNameParameter());
        } catch (AccessDeniedException accessDeniedException) {
            if (this.isRetryRequest(searchRequest)) {
                result.setErrorKey(strings[24]);
            }
            return this.createNotFoundView(searchRequest);
        } catch (NamedVfsException e1) {
            result.setErrorKey(strings[22]);
            throw e1;
        } catch (VfsOperationException2 e1) {
            result.setErrorKey(strings[20]);
            throw e1;
        } catch (WrappedVfsException e1) {
            result.setErrorKey(strings[23]);
            throw e1;
        } catch (Exception exception) {
            result.setErrorKey(strings[21]);
            logger.warning(strings[19] + exception);
            throw exception;
        }
    }

    /**
     * Lists the transfers matching the details and returns their paths, sorted and deduplicated by
     * the TreeSet. On failure it returns a one-entry set instead: string 16 for a permission
     * problem, or string 15 with a log entry for anything else. Either way the form can still
     * render.
     */
    private Set<String> collectPaths(ConnectionContext2 connectionContext, AdHocTransferDetails details) {
        boolean d = AdviceQuery.abortLoops;
        try {
            FileSession operationContext = (FileSession)ContextRegistry.OPERATION_CONTEXT.get(connectionContext);
            Collection matchingAdvices = this.service.listTransfers(operationContext, details);
            SortedSet<String> paths = new TreeSet<String>();
            // Each element is cast to VirtualFile, so any other element type throws into the
            // generic catch. When AdviceQuery.abortLoops is set, only the first path is collected.
            for (Object virtualFile : matchingAdvices) {
                paths.add(((VirtualFile) virtualFile).getPath());
                if (!d) continue;
                break;
            }
            return paths;
        } catch (PermissionException e1) {
            return Collections.singleton(strings[16]);
        } catch (Exception exception) {
            logger.log(Level.WARNING, strings[14], exception);
            return Collections.singleton(strings[15]);
        }
    }

    /**
     * Opens the file stream from offset 0 before rendering, so a VfsException reaches loadView's
     * catches rather than the view. The listener links progress to the service by advice id.
     */
    private View createView(FileSession session, VirtualFile advice, String adviceId) throws VfsException {
        return new FlaggedDownloadView(this, advice.getName(), advice.getLength(), this.fileSystemProvider.openInputStreamFor(session, advice, 0L), session, new TransferProgressListener(this.service, session, adviceId, advice));
    }

    /**
     * The model carries the helper, the request's details, the existing transfer paths and the
     * result.
     */
    private View createFormView(TransferDetailsRequest transferRequest) {
        View formView = new JstlView(strings[3]);
        formView.addObject(strings[2], this.createViewHelper(transferRequest));
        formView.addObject(strings[1], transferRequest.buildDetails());
        formView.addObject(strings[0], this.collectPaths(transferRequest.getConnectionContext(), transferRequest.buildDetails()));
        return formView.addObject(transferRequest.getResult());
    }

    private View createSuccessView(TransferDetailsRequest transferRequest) {
        return new JstlView(strings[25]).addObject(transferRequest.getResult());
    }

    /**
     * The submitted entries are shown in the form again, with the validation or service errors
     * carried in the result.
     */
    private View createErrorView(TransferDetailsRequest transferRequest) {
        return this.createFormView(transferRequest).addObject(transferRequest.getResult());
    }

    /**
     * Uses domain resources chosen by the filter parameter, the same as the error page; the two
     * views differ only in name.
     */
    private View createNotFoundView(TransferObjectSearch searchRequest) {
        TaggedProperties resources = searchRequest.getDomainResources(searchRequest.getFilterParameter(), false);
        return new JstlView(strings[11], resources).addObject(searchRequest.getResult());
    }

    private View createErrorPageView(TransferObjectSearch searchRequest) {
        TaggedProperties resources = searchRequest.getDomainResources(searchRequest.getFilterParameter(), false);
        return new JstlView(strings[17], resources).addObject(searchRequest.getResult());
    }

    /**
     * A submit is recognised by marker 18, and a retry by marker 13 below.
     */
    private boolean isSubmitForm(TransferDetailsRequest transferRequest) {
        return this.isFormSubmission(strings[18], transferRequest);
    }

    private boolean isRetryRequest(TransferObjectSearch searchRequest) {
        return this.isFormSubmission(strings[13], searchRequest);
    }

    /**
     * Returns the input as a char array; an input of fewer than two chars has its first char XORed
     * with a fixed value first.
     */
    private static char[] toXorChars(String str) {
        char[] crypticChars = str.toCharArray();
        if (crypticChars.length < 2) {
            crypticChars[0] ^= 0x5d;
        }
        return crypticChars;
    }

    /**
     * XORs each char in place with one of five fixed keys chosen by index mod 5, then interns the
     * result.
     */
    private static String decodeToString(char[] crypticChars) {
        for (int i = 0; i < crypticChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 27;
                    break;
                }
                case 1: {
                    key = 25;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 7;
                    break;
                }
                default: {
                    key = 93;
                }
            }
            crypticChars[i] = (char) (crypticChars[i] ^ key);
        }
        return new String(crypticChars).intern();
    }
}
