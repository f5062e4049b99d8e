/*
 * Serves the storage search pages. On a ResultEvent it binds itself for two message types: the
 * advanced-search message only renders a form, while a search message is checked against the
 * application context and turned into a CompoundQuery from whichever fields are filled in. That
 * query is posted as a SearchRequest to the domain. The matching path strings are resolved to
 * VirtualFile objects, filtered for nulls and for secure-channel and listing permission, converted
 * to VirtualFileVO and rendered as a result list. The static loopFlag in AbstractMessageHandler,
 * also written by SwitchUiMessageHandler, decides whether a refused search ends early.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.Query;
import com.elrorio.inet.mft.SearchRequest;
import com.elrorio.inet.mft.NoOpRequest2;
import com.elrorio.inet.mft.subsystems.searching.ComparisonPredicate;
import com.elrorio.inet.mft.subsystems.searching.CompoundQuery;
import com.elrorio.inet.mft.subsystems.searching.DateQuery;
import com.elrorio.inet.mft.subsystems.searching.KeywordQuery;
import com.elrorio.inet.mft.subsystems.searching.SizeQuery;
import com.elrorio.inet.mft.subsystems.searching.SearchQuery;
import com.elrorio.inet.mft.subsystems.searching.TextQuery;
import com.elrorio.inet.mft.transport.web.accounts.AccountOptionsVO;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.VirtualFileVO;
import com.elrorio.inet.mft.transport.web.storage.http.messages.AdvancedSearchMessage;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SearchMessage;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchMessageHandler extends AbstractMessageHandler implements AdvancedSearchMessage.Handler, SearchMessage.Handler {

    /**
     * DATE_FORMAT and strings are assigned in the static block further down, which runs at class
     * initialization, before any instance method can read them.
     */
    private static final String DATE_FORMAT;
    private static final String[] strings;
    /**
     * Multiplier for the user-entered size, so an entry of 10 becomes 10240 in the SizeQuery; the
     * product is int arithmetic, so entries of 2097152 or more wrap past Integer.MAX_VALUE.
     */
    private static final int SIZE_FACTOR = 1024;

    /**
     * Maps a search-result path to a VirtualFile in the given file system. Any lookup failure
     * becomes a logged warning and a null result, so one bad path does not abort the resolution of
     * the rest.
     */
    public static class PathResolver extends UnaryFunction<String, VirtualFile> {
        private static final String[] strings = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
        private final VirtualFileSystem fileSystem;
        private final Logger logger;


        public PathResolver(VirtualFileSystem fileSystem) {
            Assert.notNull(fileSystem);
            this.fileSystem = fileSystem;
            this.logger = Logger.getLogger(strings[1]);
        }

        @Override
        public VirtualFile evaluate(String path) {
            try {
                return fileSystem.getFile(path);

            } catch (Exception e) {
                // The failing path is formatted into the warning text and the exception is
                // attached; the null returned below is removed later by checkOperationPermission.
                logger.log(Level.WARNING, String.format(strings[0], path), e);
            }
            return null;
        }

        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();

            // A one-character input has its first character XORed with 0x7 before decoding; longer
            // inputs are untouched.
            if (chars.length < 2) {
                chars[0] ^= 0x7;
            }
            return chars;
        }

        // XOR-decodes an obfuscated string with a five-byte key
        private static String decodeString(char[] chars) {
            char[] decodingXorChars = chars;
            int iterator = decodingXorChars.length;
            int i = 0;
            // Position i uses the key for i % 5, so positions 0, 5 and 10 share 0x73 and position
            // 4 uses 0x7.
            while (iterator > i) {
                char[] tmp = decodingXorChars;
                int j = i;
                char c = tmp[j];
                int key;

                switch (i % 5) {
                    case 0:
                        key = 0x73;
                        break;
                    case 1:
                        key = 0x22;
                        break;
                    case 2:
                        key = 0xa;
                        break;
                    case 3:
                        key = 0x45;
                        break;
                    default:
                        key = 0x7;
                        break;
                }

                tmp[j] = (char) (c ^ key);
                i++;
            }

            return new String(decodingXorChars).intern();
        }
    }

    /**
     * Decides whether a resolved file may appear in the results. A secured file found over a
     * non-secure request is rejected; a directory passes only if its permissions allow listing; an
     * unsecured non-directory file always passes.
     */
    public static class PermissionVerifier extends UnaryPredicate<VirtualFile> {
        /**
         * Whether the incoming HTTP request arrived over a secure channel, as reported by isSecure
         * on the request.
         */
        private final boolean requestSecured;


        public PermissionVerifier(boolean requestSecured) {
            this.requestSecured = requestSecured;
        }

        @Override
        public boolean evaluate(VirtualFile file) {
            return isAccessAllowed(file) && isListOperationAllowed(file);
        }

        private boolean isAccessAllowed(VirtualFile file) {
            return !file.isSecured() || requestSecured;
        }

        private boolean isListOperationAllowed(VirtualFile file) {
            // Non-directory files skip the listing-permission check entirely.
            return !file.isDirectory() || file.getAccessPermissions().isDirectoriesListingAllowed();
        }
    }

    /**
     * Holds no state; it only adapts VirtualFileVO.valueOf to the iterator transform used for the
     * results view.
     */
    private class FileListingConverter extends UnaryFunction<VirtualFile, VirtualFileVO> {
        @Override
        public VirtualFileVO evaluate(VirtualFile file) {
            return VirtualFileVO.valueOf(file);
        }
    }


    public SearchMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    public void handle(ResultEvent event) {
        ConnectionContext2 context = event.getPayload();

        // Each message type gets its own attribute and binding, so both AdvancedSearchMessage and
        // SearchMessage are dispatched to this one instance.
        context.setAttribute(strings[3], AdvancedSearchMessage.class);
        context.bind(AdvancedSearchMessage.class, this);

        context.setAttribute(strings[4], SearchMessage.class);
        context.bind(SearchMessage.class, this);
    }

    public void handle(AdvancedSearchMessage msg) {

        // The advanced form carries only the login-info model; no search runs here.
        createAdvancedSearchFormView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(SearchMessage msg) {
        RequestContext context = msg.getRequestContext();
        ResponseResult result = msg.getResult();
        // Starts empty so every path through the method can render a listing, even when no search
        // runs.
        Collection<VirtualFile> matches = CollectionTools.newLinkedList();

        if (!searchingAllowed(context)) {
            result.setErrorKey(strings[2]);

            // Only while the shared loopFlag is 0 does a refused search stop here with an empty
            // listing; with any other value, processing continues below with the error key already
            // set.
            if (AbstractMessageHandler.loopFlag == 0) {
                View view = createSearchResultsView(matches, msg);
                view.render(msg.getRequest(), msg.getResponse());
                msg.setHandled();
                return;
            }
        }

        // A null query field skips searching entirely and the page shows an empty list; an empty
        // string still gets past this test but adds no text criterion.
        if (msg.getQuery() != null) {
            Query query = getQueryData(msg);

            matches.addAll(search(msg, query));
        }

        View view = createSearchResultsView(matches, msg);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    @Override
    protected AccountOptionsVO getAccountOptions(WebMsg msg) {
        AccountOptionsVO options = super.getAccountOptions(msg);

        // Search pages hide the dashboard link and show the storage link, whatever the inherited
        // options held.
        options.setShowDashboardLink(false);
        options.setShowStorageLink(true);
        return options;
    }

    private View createAdvancedSearchFormView(AdvancedSearchMessage msg) {
        View view = new JstlView(strings[6]);
        view.addModel(createLoginInfoModel(msg));

        return view;
    }

    private View createSearchResultsView(Collection<VirtualFile> matches, SearchMessage msg) {
        FileListingConverter converter = new FileListingConverter();
        // The transform is lazy; Algorithms.copy drains it into a collection before
        // createListView, and the URL that createListView set is then replaced with the
        // search-results page.
        Iterator<VirtualFileVO> iterator = TransformIterator.iterator(matches, converter);
        JstlView view = createListView(Algorithms.copy(iterator), msg);

        view.setUrl(strings[1]);
        return view;
    }

    /*
     Gets a query object from message containing the search criteria gathered from the message
    */
    private Query getQueryData(SearchMessage msg) {
        // Each setter adds a sub-query only for a valid field, so a message with only a file name
        // yields a CompoundQuery holding one KeywordQuery, and a message with no valid field
        // yields an empty CompoundQuery.
        CompoundQuery query = new CompoundQuery();

        setTextData(msg.getQuery(), query);
        setNameData(msg.getFilename(), query);
        setTagData(msg.getTag(), query);
        setSizeData(msg.getSize(), msg.getSizePredicate(), query);
        setModificationDateData(msg.getDate(), msg.getDatePredicate(), query);

        return query;
    }

    private boolean searchingAllowed(RequestContext context) {
        try {
            // Permission is judged by whether the application context accepts a no-op request; any
            // exception from the lookup or the post counts as refused and is logged at INFO.
            WebTools.getWebAppContext(context.getRequest()).getApplicationContext().post(new NoOpRequest2());
            return true;

        } catch (Exception e) {
            logger.log(Level.INFO, strings[5], e);
        }
        return false;
    }

    /**
     * Executes a search on a <tt>SearchMessage</tt> using the generated search
     * <tt>query</tt>.
     * <p/>
     * NOTE: Search yields <tt>String</tt> values representing paths.  As such,
     * they must be further resolved into <tt>VirtualFile</tt> instances before
     * being returned.
     *
     * @param msg the message to execute a search against
     * @param query the search query to perform
     * @return the <tt>List</tt> of matching files that were found
     */
    private List<VirtualFile> search(SearchMessage msg, Query query) {
        try {
            Domain domain = msg.getDomain();
            String username = msg.getRequestContext().getAuthentication().username;
            FileSession session = getOperationContext(msg.getSession());

            // The request carries the domain name, the authenticated username and the session's
            // groups along with the query; the domain's enclosed context answers with path
            // strings, not files.
            SearchRequest searchRequest = new SearchRequest(domain.getName(), username, session.groups, query);
            Collection<String> matches = domain.getEnclosedContext().post(searchRequest).getMatches();

            return checkOperationPermission(resolvePaths(matches, msg), msg);

        } catch (Request.RequestException e) {
            logger.log(Level.WARNING, strings[0], e);
            return Collections.emptyList();
        }
    }

    private Collection<VirtualFile> resolvePaths(Collection<String> paths, SearchMessage msg) {
        // Null results from PathResolver are appended as well, so the list holds one entry per
        // path, in the iteration order of paths.
        CollectionAppender<VirtualFile> files = CollectionAppender.listAppender();
        FileSession session = getOperationContext(msg.getSession());

        return Algorithms.forEach(TransformIterator.iterator(paths, new PathResolver(session.fileSystem)), files).getCollection();
    }

    private List<VirtualFile> checkOperationPermission(Collection<VirtualFile> files, SearchMessage msg) {
        boolean secured = msg.getRequest().isSecure();
        UnaryPredicate<VirtualFile> permissionVerifier = new PermissionVerifier(secured);
        // A file must be non-null and pass PermissionVerifier; copyIf returns a new list of just
        // those, so unresolvable paths and forbidden files drop out without an error key.
        UnaryPredicate<VirtualFile> permitted = new UnaryPredicate.And(UnaryPredicate.not(new IsNull<VirtualFile>()), permissionVerifier);

        return Algorithms.copyIf(files, permitted);
    }

    private void setTextData(String query, CompoundQuery data) {
        // ignore any invalid entries
        if (StringTools.isValidString(query)) {
            data.addQuery(new TextQuery(query));
        }
    }

    private void setNameData(String filename, CompoundQuery data) {
        if (StringTools.isValidString(filename)) {
            // File-name criteria become keyword matches, while the free text in setTextData
            // becomes a TextQuery.
            data.addQuery(new KeywordQuery(filename));
        }
    }

    private void setTagData(String tag, CompoundQuery data) {
        if (StringTools.isValidString(tag)) {
            // Tag criteria use the plain SearchQuery type.
            data.addQuery(new SearchQuery(tag));
        }
    }

    private void setSizeData(String size, String predicate, CompoundQuery data) {
        if (!StringTools.isValidString(size)) {
            return;
        }

        try {
            // The comparison literal goes through getPredicate, so a size of "5" adds a SizeQuery
            // for 5120; a non-numeric size such as "5k" adds no size criterion and sets no error
            // key.
            data.addQuery(new SizeQuery(Integer.parseInt(size) * SIZE_FACTOR, getPredicate(predicate)));

        } catch (NumberFormatException e) {
            // do nothing
        }
    }

    private void setModificationDateData(String date, String predicate, CompoundQuery data) {
        if (!StringTools.isValidString(date)) {
            return;
        }

        // Calendar.getInstance uses the default time zone and locale.
        Calendar dateCreated = Calendar.getInstance();

        try {
            dateCreated.setTime(new SimpleDateFormat(DATE_FORMAT).parse(date));
            // Parsed dates are pinned to 12 o'clock on that day; minutes and seconds keep whatever
            // the parse produced.
            dateCreated.set(Calendar.HOUR_OF_DAY, 12);

        } catch (ParseException e) {
            // An unparsable date does not drop the criterion: the calendar is set to the epoch, 0
            // ms, and the date query is still added with the given predicate.
            dateCreated.setTimeInMillis(0L);
        }

        ComparisonPredicate comparisonPredicate = getPredicate(predicate);

        data.addQuery(new DateQuery(dateCreated, comparisonPredicate));
    }

    private ComparisonPredicate getPredicate(String predicate) {
        // Any exception from forLiteral yields EQUALS, so both size and date criteria fall back to
        // equality.
        try {
            return ComparisonPredicate.forLiteral(predicate);

        } catch (Exception e) {
            return ComparisonPredicate.EQUALS;
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        // A one-character input has its first character XORed with 0x21 before decoding; longer
        // inputs are untouched.
        if (chars.length < 2) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    static {
        DATE_FORMAT = decodeString(toXorChars(""));
        // By use below: 0 is the search-failure log message, 1 the results page URL, 2 the refusal
        // error key, 3 and 4 the attribute names for the two message types, 5 the refusal log
        // message and 6 the advanced form view.
        strings = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }

    // XOR-decodes an obfuscated string with a five-byte key
    private static String decodeString(char[] chars) {
        char[] decodingXorChars = chars;
        int iterator = decodingXorChars.length;
        int i = 0;
        // Position i uses the key for i % 5; position 4 uses 0x21, the same value toXorChars
        // applies to a one-character input.
        while (iterator > i) {
            char[] tmp = decodingXorChars;
            int j = i;
            char c = tmp[j];
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x5f;
                    break;
                case 1:
                    key = 0x71;
                    break;
                case 2:
                    key = 0x5b;
                    break;
                case 3:
                    key = 0x6b;
                    break;
                default:
                    key = 0x21;
                    break;
            }

            tmp[j] = (char) (c ^ key);
            i++;
        }

        return new String(decodingXorChars).intern();
    }
}
