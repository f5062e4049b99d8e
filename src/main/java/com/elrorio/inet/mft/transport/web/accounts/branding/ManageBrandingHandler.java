/*
 * Serves the account branding pages: it lists the themes the current account owns, adds or edits a
 * theme with an uploaded logo, and deletes themes. handle(ResultEvent) binds this instance in the
 * connection context to the four branding message types. Each message handler then picks a view
 * from the form button that was pressed, validates through a Validator for the account, and posts
 * theme or setting requests to the application context for the authenticated domain. Each of the
 * four message handlers renders one view and then marks the message handled. Themes are read back
 * through domain requests, filtered by owner, and wrapped in ThemeInfo objects that pair a theme
 * with its URL.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemesRequest;
import com.elrorio.inet.mft.ThemeRequest;
import com.elrorio.inet.mft.subsystems.ThemeRequestMatcher;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.mft.WebThemeRequest;
import com.elrorio.inet.mft.SettingRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

/**
 * One instance implements all four message Handler interfaces, so the same object is bound for
 * every branding message type; button detection compares against the PARAM_ constants through the
 * inherited isFormSubmission.
 */
public class ManageBrandingHandler
    extends AccountMessageHandler
    implements ManageBrandingMsg.Handler, AddThemeMsg.Handler, EditThemeMsg.Handler, DeleteThemeMsg.Handler
{

    //Constants********************************************************************************************************

    private static final String PARAM_ADD_ITEM;

    private static final String PARAM_DELETE_ITEM;

    private static final String PARAM_SAVE;

    private static final String PARAM_CANCEL;

    /**
     * Fourteen strings used by position: view paths, redirect targets, model keys, an error key,
     * and, at indices 10 to 13, the session attribute names set in handle(ResultEvent).
     */
    private static final String[] textTable;
    static {
        // The static initializer fills all four parameter names and the table before any handler
        // runs, passing each literal through toXorChars and then decodeToString.
        String[] temp = new String[14];
        PARAM_DELETE_ITEM = decodeToString(toXorChars(""));
        PARAM_ADD_ITEM = decodeToString(toXorChars(""));
        PARAM_CANCEL = decodeToString(toXorChars(""));
        PARAM_SAVE = decodeToString(toXorChars(""));
        temp[0] = decodeToString(toXorChars(""));
        temp[1] = decodeToString(toXorChars(""));
        temp[2] = decodeToString(toXorChars(""));
        temp[3] = decodeToString(toXorChars(""));
        temp[4] = decodeToString(toXorChars(""));
        temp[5] = decodeToString(toXorChars(""));
        temp[6] = decodeToString(toXorChars(""));
        temp[7] = decodeToString(toXorChars(""));
        temp[8] = decodeToString(toXorChars(""));
        temp[9] = decodeToString(toXorChars(""));
        temp[10] = decodeToString(toXorChars(""));
        temp[11] = decodeToString(toXorChars(""));
        temp[12] = decodeToString(toXorChars(""));
        temp[13] = decodeToString(toXorChars(""));
        textTable = temp;
    }

    //Event Handlers***************************************************************************************************

    public void handle(ResultEvent event) {
        ConnectionContext2 session = event.getPayload();

        // For each message class, an attribute is set and then the class is bound to this
        // instance, done in pairs for all four types.
        session.setAttribute(textTable[11], ManageBrandingMsg.class);
        session.bind(ManageBrandingMsg.class, this);

        session.setAttribute(textTable[10], AddThemeMsg.class);
        session.bind(AddThemeMsg.class, this);

        session.setAttribute(textTable[13], EditThemeMsg.class);
        session.bind(EditThemeMsg.class, this);

        session.setAttribute(textTable[12], DeleteThemeMsg.class);
        session.bind(DeleteThemeMsg.class, this);
    }

    /**
     * Add is checked before delete, so it wins if both parameters arrive. Delete only forwards to
     * an internal resource; nothing is removed here. Any other request lists the account's own
     * themes.
     */
    public void handle(ManageBrandingMsg msg) {
        View view;
        if (isAddItem(msg)) {
            view = new RedirectView(textTable[3]);
        } else if (isDeleteItem(msg)) {
            view = new InternalResourceView(textTable[2]);
        } else {
            // The account comes from the message's job here, while the add handler takes it from
            // the request session.
            view = createManageView(getManagedItems(getAccount(msg.getJob()), msg.getRequestContext()), msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * On save, the message is validated; a valid theme is built and stored, then the browser is
     * redirected to the list. A validation error or a failed store redisplays the add form, with
     * the result carrying the error. Cancel redirects without storing, and any other request shows
     * the form.
     */
    public void handle(AddThemeMsg msg) {
        RequestContext context = msg.getRequestContext();
        View view;
        // Unlike the edit and delete handlers, the account is looked up from the request's session
        // rather than from msg.getJob().
        Account account = getAccount(context.getSession());
        if (isSave(msg)) {
            // Validation records its outcome in msg.getResult(), which is tested next and is also
            // added to the form view so errors can be shown there.
            msg.validate(new Validator(account));
            if (!msg.getResult().isError()) {
                try {
                    WebTheme theme = create(msg, account);
                    store(theme, context);
                    view = new RedirectView(textTable[5]);
                } catch (IOException e) {
                    logError(e);
                    // An IOException, from reading the logo or from store wrapping a
                    // RequestException, turns into one generic error key, and the form is
                    // redisplayed instead of redirecting.
                    msg.getResult().setErrorKey(textTable[4]);
                    view = createAddView(msg);
                }
            } else {
                view = createAddView(msg);
            }
        } else if (isCancel(msg)) {
            view = new RedirectView(textTable[5]);
        } else {
            view = createAddView(msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Follows the same flow as the add handler. A save builds a fresh WebTheme from the form and
     * posts it through the same store call used for adding. Failures redisplay the edit form,
     * which reloads the theme by name.
     */
    public void handle(EditThemeMsg msg) {
        RequestContext context = msg.getRequestContext();
        View view;
        Account account = getAccount(msg.getJob());
        if (isSave(msg)) {
            msg.validate(new Validator(account));
            if (!msg.getResult().isError()) {
                try {
                    WebTheme theme = create(msg, account);
                    store(theme, context);
                    view = new RedirectView(textTable[5]);
                } catch (IOException e) {
                    logError(e);
                    msg.getResult().setErrorKey(textTable[4]);
                    view = createEditView(msg);
                }
            } else {
                view = createEditView(msg);
            }
        } else if (isCancel(msg)) {
            view = new RedirectView(textTable[5]);
        } else {
            view = createEditView(msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Each name is deleted on its own. An IOException on one is only logged and the loop
     * continues, so a partly failed batch still ends in the redirect to the list. A validation
     * error skips every deletion, but the redirect still happens.
     */
    public void handle(DeleteThemeMsg msg) {
        RequestContext context = msg.getRequestContext();
        Account account = getAccount(msg.getJob());
        msg.validate(new Validator(account));
        if (!msg.getResult().isError()) {
            for (String name : msg.getThemeNames()) {
                try {
                    delete(name, context);
                } catch (IOException e) {
                    logError(e);
                }
            }
        }
        new RedirectView(textTable[5]).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    //Private Methods**************************************************************************************************

    private WebTheme create(BaseThemeMsg msg, Account account)
        throws IOException
    {
        // The uploaded logo is read fully into memory, and getBytes may throw an IOException that
        // the callers turn into the form error. The owner is set to the account login, which is
        // the value IsOwnerOfPredicate later compares.
        return new WebTheme(msg.getThemeName(), account.getLogin(), msg.getLogoFile().getBytes());
    }

    private String createThemeUrl(String domainName, String themeName) {
        // The list, add and edit views all build URLs through ThemeRequestMatcher.buildPath; the
        // add and edit forms call it with an empty theme name.
        return ThemeRequestMatcher.buildPath(domainName, themeName);
    }

    private void store(WebTheme webTheme, RequestContext context)
        throws IOException
    {
        try {
            // The domain comes from the authenticated user. A RequestException from post is
            // rethrown as an IOException carrying only its message, so callers deal with one
            // exception type.
            String domainName = context.getAuthentication().domain;
            WebTools.getWebAppContext(context.getRequest()).getApplicationContext().post(new ThemeRequest(domainName, webTheme));
        } catch (Request.RequestException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void delete(String webThemeName, RequestContext context)
        throws IOException
    {
        try {
            String domainName = context.getAuthentication().domain;
            // Deletion posts a SettingRequest built from the domain and the theme name. A failure
            // is converted to an IOException, as in store.
            WebTools.getWebAppContext(context.getRequest()).getApplicationContext().post(new SettingRequest(domainName, webThemeName));
        } catch (Request.RequestException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns null when the lookup request fails, and createEditView then puts a null theme model
     * into the view.
     */
    private WebTheme findNamed(String themeName, RequestContext context) {
        try {
            return context.postDomainRequest(new WebThemeRequest(themeName)).getTheme();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    private Set<ThemeInfo> getManagedItems(Account account, RequestContext context) {
        Set<WebTheme> themes;
        // Keeps only themes whose owner equals this account's login.
        themes = getDomainThemes(context, new IsOwnerOfPredicate(account));
        String domainName = context.getAuthentication().domain;
        // ThemeInfo does not override equals, so this set compares entries by identity and no two
        // entries merge. Iteration order is unspecified.
        Set<ThemeInfo> managedItems = new HashSet<ThemeInfo>(themes.size());
        for (WebTheme theme : themes) {
            managedItems.add(new ThemeInfo(theme, createThemeUrl(domainName, theme.getName())));
        }
        return managedItems;
    }

    private Set<WebTheme> getDomainThemes(RequestContext context, UnaryPredicate<WebTheme> filter) {
        try {
            // The copy into a new HashSet lets the iterator remove rejected themes without
            // touching the collection the request returned. Themes that are equal by
            // WebTheme.equals collapse into one entry.
            Collection<WebTheme> themes = context.postDomainRequest(new WebThemesRequest()).getThemes();
            Set<WebTheme> filteredSet = new HashSet<WebTheme>(themes);
            for (Iterator<WebTheme> iterator = filteredSet.iterator(); iterator.hasNext();) {
                if (!filter.evaluate(iterator.next())) {
                    iterator.remove();
                }
            }
            return filteredSet;
        } catch (Request.RequestException e) {
            // A failed request gives an immutable empty set, so the page shows no themes rather
            // than an error. getManagedItems only reads from it.
            return Collections.emptySet();
        }
    }

    private View createManageView(Set<ThemeInfo> themes, ManageBrandingMsg msg) {
        View view = new JstlView(textTable[9]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(textTable[8], themes);
        return view;
    }

    private View createAddView(AddThemeMsg msg) {
        String domainName = msg.getDomainName();
        View view = new JstlView(textTable[0]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        // Both the add and the edit views put this empty-name theme URL under the same model key.
        view.addObject(textTable[1], createThemeUrl(domainName, ""));
        return view;
    }

    private View createEditView(EditThemeMsg msg) {
        RequestContext context = msg.getRequestContext();
        // The theme model comes from the stored theme found by the message's name, not from the
        // submitted form values. If no theme is found, the model value is null.
        WebTheme theme = findNamed(msg.getThemeName(), context);
        // The domain comes from the message here, while getManagedItems, store and delete read it
        // from the authentication.
        String domainName = msg.getDomainName();
        ThemeInfo themeInfo = theme != null ? new ThemeInfo(theme, createThemeUrl(domainName, theme.getName())) : null;
        View view = new JstlView(textTable[6]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(textTable[7], themeInfo);
        view.addObject(textTable[1], createThemeUrl(domainName, ""));
        return view;
    }

    private boolean isSave(BaseThemeMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    private boolean isCancel(BaseThemeMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    private boolean isAddItem(ManageBrandingMsg msg) {
        return isFormSubmission(PARAM_ADD_ITEM, msg);
    }

    private boolean isDeleteItem(ManageBrandingMsg msg) {
        return isFormSubmission(PARAM_DELETE_ITEM, msg);
    }

    private void logError(IOException e) {
        // Logged at WARNING with the stack trace. The user sees only the generic error key, or
        // nothing at all in the delete case.
        logger.log(Level.WARNING, e.getMessage(), e);
    }

    /**
     * Only a one-character array has its single char XORed with a fixed value; longer input is
     * returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cArray = s.toCharArray();
        if (cArray.length < 2) {
            cArray[0] ^= 98;
        }
        return cArray;
    }

    /**
     * Each char is XORed in place with one of five fixed values chosen by its index mod 5, and the
     * result is interned. For example, index 7 uses the value for 7 % 5 = 2. cArray2 and n are
     * just aliases of cArray and i.
     */
    private static String decodeToString(char[] cArray) {
        int cCount = cArray.length;
        for (int i = 0; cCount > i; ++i) {
            char[] cArray2 = cArray;
            int n = i;
            cArray2[n] = (char)(cArray2[n] ^ (i % 5 == 0 ? 99 : (i % 5 == 1 ? (int)74 : (i % 5 == 2 ? (int)47 : (i % 5 == 3 ? (int)53 : (int)98)))));
        }
        return new String(cArray).intern();
    }

    //Inner Classes****************************************************************************************************

    private class IsOwnerOfPredicate
        extends UnaryPredicate<WebTheme>
    {

        //Fields***********************************************************************************************************

        private final String owner;

        //Constructors*****************************************************************************************************

        public IsOwnerOfPredicate(Account account)
        {
            // The login is read once at construction. evaluate uses owner.equals, so a theme whose
            // owner is null does not match.
            this.owner = account.getLogin();
        }

        //Public Methods***************************************************************************************************

        @Override
        public boolean evaluate(WebTheme webTheme)
        {
            return owner.equals(webTheme.getOwner());
        }

    }

    /**
     * Copies a theme's name, owner, encoded logo and URL at construction for the JSP views. As a
     * non-static inner class, each instance also holds a reference to the enclosing handler.
     */
    public class ThemeInfo
    {

        //Fields***********************************************************************************************************

        private String name;
        private String owner;
        private String url;
        private String encodedLogo;

        //Constructors*****************************************************************************************************

        public ThemeInfo(WebTheme webTheme, String url)
        {
            this.name = webTheme.getName();
            this.owner = webTheme.getOwner();
            this.url = url;
            this.encodedLogo = webTheme.getEncodedLogo();
        }

        //Getter/Setter****************************************************************************************************

        public String getName()
        {
            return name;
        }

        public String getOwner()
        {
            return owner;
        }

        public String getUrl()
        {
            return url;
        }

        public String getEncodedLogo()
        {
            return encodedLogo;
        }

    }

}
