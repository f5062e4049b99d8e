/*
 * Web controller for ad hoc transfer pages that serves six message types through its visitor
 * interfaces, once handle has registered it on a connection context. The two form-display messages
 * either forward to an internal page for a primary or secondary form submission, or validate and
 * render a JSTL view. The four query messages validate only on forwarded requests, then schedule
 * an expiry or purge through the service and collect any failure in the message's ResponseResult.
 * Each visit ends by rendering exactly one view and marking the message handled. View names, form
 * names, attribute keys and log keys all come from the static string constants below.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Date;
import java.util.logging.Level;

public class AdHocTransferController extends AbstractAdHocHandler implements AdviceListRequestVisitor,
        AdviceQueryVisitor, TransferObjectQueryVisitor, AdviceRangeQueryVisitor, TransferObjectIdsQueryVisitor, AdviceIdsQueryVisitor {

    /**
     * Redirect target used after a successful id-list transfer query and after a failed advice
     * query.
     */
    private static final String redirectPath = decodeToString(toXorChars(""));
    /**
     * Form name tested by isSecondarySubmission.
     */
    private static final String secondaryFormName = decodeToString(toXorChars(""));
    /**
     * Form name tested by isPrimarySubmission.
     */
    private static final String primaryFormName = decodeToString(toXorChars(""));

    /**
     * Strings looked up by position. Indices 2 to 7 are attribute keys for handle, 10 to 13
     * internal page names, 0 and 14 JSTL view names, and 1 the model key for the view helper.
     * Indices 8, 9, 15 and 16 are log messages and error keys for the service calls, so every
     * index used below must stay in step with this order.
     */
    private static final String[] viewNames = {
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))
    };

    public AdHocTransferController(final AdHocTransferService service) {
        super(service);
    }

    @Override
    public void handle(final ResultEvent event) {
        // Each pair stores a message class under an attribute key and binds that class to this
        // controller on the connection context.
        final ConnectionContext2 context = event.getPayload();

        context.setAttribute(viewNames[3], AdviceListRequest.class);
        context.bind(AdviceListRequest.class, this);

        context.setAttribute(viewNames[5], TransferObjectQuery.class);
        context.bind(TransferObjectQuery.class, this);

        context.setAttribute(viewNames[6], TransferObjectIdsQuery.class);
        context.bind(TransferObjectIdsQuery.class, this);

        context.setAttribute(viewNames[2], AdviceQuery.class);
        context.bind(AdviceQuery.class, this);

        context.setAttribute(viewNames[7], AdviceRangeQuery.class);
        context.bind(AdviceRangeQuery.class, this);

        context.setAttribute(viewNames[4], AdviceIdsQuery.class);
        context.bind(AdviceIdsQuery.class, this);
    }

    @Override
    public void visit(final AdviceListRequest message) {
        // Read once per visit from a shared static flag. When it is set, the submission checks
        // below no longer return early, and the id loops in the transfer queries stop after one
        // pass.
        final boolean abort = AdviceQuery.abortLoops;

        View view;
        // A primary form submission is forwarded to its own internal page and finishes here unless
        // abort is set. In that case the built view is dropped and control goes on to the
        // secondary check.
        if (isPrimarySubmission(message)) {
            view = new InternalResourceView(viewNames[12]);
            if (!abort) {
                view.render(message.getRequest(), message.getResponse());
                message.setHandled();
                return;
            }
        }

        if (isSecondarySubmission(message)) {
            view = new InternalResourceView(viewNames[13]);
            if (!abort) {
                view.render(message.getRequest(), message.getResponse());
                message.setHandled();
                return;
            }
        }

        // Reached when neither submission matched or abort was set; validation runs through the
        // message's own dispatchToView before the form view is built from the same message.
        final AdHocTransferValidator helper = new AdHocTransferValidator(createViewHelper(message));
        message.dispatchToView(helper);
        view = createFormView(message);

        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    @Override
    public void visit(final AdviceQuery message) {
        final boolean abort = AdviceQuery.abortLoops;
        final ResponseResult result = message.getResult();

        View view;
        if (isPrimarySubmission(message)) {
            view = new InternalResourceView(viewNames[11]);
            if (!abort) {
                view.render(message.getRequest(), message.getResponse());
                message.setHandled();
                return;
            }
        }

        if (isSecondarySubmission(message)) {
            view = new InternalResourceView(viewNames[10]);
            if (!abort) {
                view.render(message.getRequest(), message.getResponse());
                message.setHandled();
                return;
            }
        }

        final AdHocTransferValidator helper = new AdHocTransferValidator(createViewHelper(message));
        message.dispatchToView(helper);
        // A successful result shows the JSTL success view; otherwise the browser is redirected to
        // redirectPath.
        view = (result.isSuccess()) ? createSuccessView(message) : new RedirectView(redirectPath);

        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    @Override
    public void visit(final TransferObjectQuery message) {
        final boolean abort = AdviceQuery.abortLoops;
        final ResponseResult result = message.getResult();

        // Transfers run only when the request arrived through a servlet forward; a direct request
        // skips validation and goes straight to rendering with the result as it was.
        if (isForwardRequest(message)) {
            final ViewHelper helper = createViewHelper(message);
            message.dispatchToView(new AdHocTransferValidator(helper));

            if (result.isSuccess()) {
                // The offset parameter is read as milliseconds since the epoch, as java.util.Date
                // expects, so 0 gives the epoch itself.
                final Date limit = new Date(message.getOffsetParameter());
                final String[] ids = message.getIdParameters();
                final int i = ids.length;
                int n = 0;

                // Schedules one expiry per id, each covering every object of its advice through
                // UnaryPredicate.True. With three ids and abort clear, all three run; with abort
                // set the loop ends after ids[0]; an empty array schedules nothing. A failure only
                // sets the error key, so later ids are still processed.
                do {
                    if (n >= i) {
                        break;
                    }

                    scheduleTransfer(helper.findAdvice(ids[n]), new UnaryPredicate.True(), limit,
                            message.getRequestContext(), result);
                    ++n;
                } while (!abort);
            }
        }

        ((result.isSuccess()) ? new RedirectView(redirectPath) : createFormView(message)).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    @Override
    public void visit(final TransferObjectIdsQuery message) {
        final boolean abort = AdviceQuery.abortLoops;
        final ResponseResult result = message.getResult();

        if (isForwardRequest(message)) {
            final ViewHelper helper = createViewHelper(message);
            message.dispatchToView(new AdHocTransferValidator(helper));

            if (result.isSuccess()) {
                final String[] ids = message.getIdParameters();
                final int i = ids.length;
                int n = 0;

                do {
                    if (n >= i) {
                        break;
                    }

                    // Same loop as the timed variant, but each id's advice goes to purgeAdvice
                    // instead of getting an expiry.
                    performTransfer(helper.findAdvice(ids[n]), new UnaryPredicate.True(), result);
                    ++n;
                } while (!abort);
            }
        }

        ((result.isSuccess()) ? new RedirectView(redirectPath) : createFormView(message)).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    @Override
    public void visit(final AdviceRangeQuery message) {
        final ResponseResult result = message.getResult();


        if (isForwardRequest(message)) {
            final ViewHelper helper = createViewHelper(message);
            message.dispatchToView(new AdHocTransferValidator(helper));

            if (result.isSuccess()) {
                // One advice is looked up from the search parameter, and only the objects picked
                // by the selection filter are scheduled, with the limit parameter read as epoch
                // milliseconds.
                final AdHocTransferAdvice advice = helper.findAdvice(message.getSearchParameter());
                final UnaryPredicate<AdHocTransferObject> selector = helper.transferObjectFilter(message.getSelectionParameters());
                final Date limit = new Date(message.getLimitParameter());
                final RequestContext requestContext = message.getRequestContext();
                scheduleTransfer(advice, selector, limit, requestContext, result);
            }
        }

        // Rendered whatever the result, unlike the id-list visits above, which redirect on success
        // and show the form on failure.
        createSuccessView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    @Override
    public void visit(final AdviceIdsQuery message) {
        final ResponseResult result = message.getResult();

        if (isForwardRequest(message)) {
            final ViewHelper helper = createViewHelper(message);
            message.dispatchToView(new AdHocTransferValidator(helper));

            if (result.isSuccess()) {
                final AdHocTransferAdvice advice = helper.findAdvice(message.getSearchParameter());
                // Here the id parameters filter objects within a single advice, rather than naming
                // advices as in the id-list visit.
                final UnaryPredicate<AdHocTransferObject> selector = helper.transferObjectFilter(message.getIdParameters());
                performTransfer(advice, selector, result);
            }
        }

        createSuccessView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     * Copies the request's secure flag, server name and port into new transfer details, then asks
     * the service to set an expiry on the advice's objects that match the predicate. Any exception
     * is logged at WARNING with viewNames[16] and recorded as error key viewNames[15] on the
     * caller's result without rethrowing, so the caller goes on and picks its view from that
     * result.
     */
    private void scheduleTransfer(final AdHocTransferAdvice advice, final UnaryPredicate<AdHocTransferObject> predicate,
                                  final Date limit, final RequestContext requestContext, final ResponseResult result) {
        final AdHocTransferDetails details = new AdHocTransferDetails();
        details.setSecure(requestContext.getRequest().isSecure());
        details.setServerName(requestContext.getRequest().getServerName());
        details.setServerPort(requestContext.getRequest().getServerPort());

        try {
            service.setExpiry(advice, predicate, limit, details);
        } catch (final Exception cause) {
            logger.log(Level.WARNING, viewNames[16], cause);
            result.setErrorKey(viewNames[15]);
        }
    }

    /**
     * Passes the advice and predicate to the service's purgeAdvice. A failure is logged with
     * viewNames[8] and recorded as error key viewNames[9], and is not rethrown.
     */
    private void performTransfer(final AdHocTransferAdvice advice, final UnaryPredicate<AdHocTransferObject> predicate,
                                 final ResponseResult result) {
        try {
            service.purgeAdvice(advice, predicate);
        } catch (final Exception cause) {
            logger.log(Level.WARNING, viewNames[8], cause);
            result.setErrorKey(viewNames[9]);
        }
    }

    private View createFormView(final AbstractAdHocTransferMsg message) {
        return createJstlView(viewNames[14], message);
    }

    private View createSuccessView(final AdviceQuery message) {
        return createJstlView(viewNames[0], message);
    }

    /**
     * Builds a JSTL view carrying the login info model, the message's result and a view helper
     * under key viewNames[1]; createFormView and createSuccessView differ only in the view name
     * they pass.
     */
    private View createJstlView(final String viewName, final AbstractAdHocTransferMsg message) {
        final View view = new JstlView(viewName);
        view.addModel(createLoginInfoModel(message));
        view.addObject(message.getResult());
        view.addObject(viewNames[1], createViewHelper(message));
        return view;
    }

    private boolean isPrimarySubmission(final AbstractAdHocTransferMsg message) {
        return isFormSubmission(primaryFormName, message);
    }

    private boolean isSecondarySubmission(final AbstractAdHocTransferMsg message) {
        return isFormSubmission(secondaryFormName, message);
    }

    private boolean isForwardRequest(final AbstractAdHocTransferMsg message) {
        return WebTools.isForwardRequest(message.getRequest());
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(final String value) {
        // toCharArray returns a new array, so the decoder below can change it in place. A one-char
        // value has its char XORed with 93 before decoding.
        final char[] data = value.toCharArray();
        if (data.length < 2) {
            data[0] = (char) (data[0] ^ 93);
        }

        return data;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String decodeToString(final char[] data) {
        // XORs each char in place with a key chosen by index mod 5, cycling through 82, 79, 27, 42
        // and 93. For example, index 7 gives 7 % 5 = 2 and key 27, and a one-char value ends up
        // XORed with 93 and then 82. Interning lets equal constants share one String instance.
        final int i = data.length;
        int n = 0;

        do {
            if (n < i) {
                final int byteIndex = n;
                final char temp = data[byteIndex];
                final int low;
                switch (n % 5) {
                    case 0: low = 82; break;
                    case 1: low = 79; break;
                    case 2: low = 27; break;
                    case 3: low = 42; break;
                    default: low = 93; break;
                }

                data[byteIndex] = (char) (temp ^ low);
                ++n;
                continue;
            }
            break;
        } while (true);

        return (new String(data)).intern();
    }

}
