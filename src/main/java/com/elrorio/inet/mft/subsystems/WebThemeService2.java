/*
 * Keeps a name-keyed collection of web themes and serves it over the event context. A single-theme
 * request gets the theme stored under its name or fails. A list request gets a read-only view of
 * all themes. Themes come from the constructor and can later be added or removed by name. Map
 * access is synchronized in every method except getThemes and toString. Listeners are attached
 * only between actualStart and actualStop.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ScheduleEventHandler;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeRequest;
import com.elrorio.inet.mft.WebThemeRequestHandler;
import com.elrorio.inet.mft.WebThemesRequest;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides web themes management functionality.
 */
public class WebThemeService2 extends AbstractService<EventContext> implements WebThemeRequestHandler, ScheduleEventHandler {

    /**
     * Keyed by each theme's own name, so one name maps to at most one theme.
     */
    private final Map<String, WebTheme> themes;
    private final Logger logger;
    private static final String[] strings = {xorDecode(prepareChars("")),
            xorDecode(prepareChars("")), xorDecode(prepareChars("")),
            xorDecode(prepareChars("")), xorDecode(prepareChars("")),
            xorDecode(prepareChars("")), xorDecode(prepareChars(""))};

    /**
     * Builds the map before creating the logger, so duplicate names in the argument list are
     * already resolved when the service is first logged.
     */
    public WebThemeService2(WebTheme... themes) {
        this.themes = buildThemeMap(themes);
        logger = Logger.getLogger(strings[3]);
        logInitialized();
    }

    public synchronized void handle(WebThemeRequest request, EventContext context) throws Request.RequestException {
        try {
            String name = request.getName();
            // Lookup is by exact name. A missing theme makes requireTheme throw, and that is
            // wrapped in a RequestException for the caller.
            WebTheme theme = themes.get(name);
            requireTheme(theme, name);
            request.setTheme(theme);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    public synchronized void handle(WebThemesRequest request, EventContext context) throws Request.RequestException {
        // unmodifiableCollection wraps the live values view, so themes added or removed later show
        // through to whoever holds it.
        request.setThemes(Collections.unmodifiableCollection(themes.values()));
    }

    public synchronized void addTheme(WebTheme theme) {
        // A theme with a name already present replaces the stored one.
        themes.put(theme.getName(), theme);
    }

    public synchronized void removeTheme(String name) {
        // Removing an unknown name leaves the map unchanged.
        themes.remove(name);
    }

    /**
     * Copies the current values into a new array, so later map changes do not affect the result.
     */
    public WebTheme[] getThemes() {
        return Algorithms.toArray(themes.values(), WebTheme.class);
    }

    @Override
    public String toString() {
        return strings[4] + themes + '}';
    }

    /**
     * Logging comes before attaching, so the start message precedes any handled request.
     */
    @Override
    protected void actualStart() throws Exception {
        logStarted();
        attachListeners();
    }

    @Override
    protected void actualStop() {
        detachListeners();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private Map<String, WebTheme> buildThemeMap(WebTheme[] themes) {
        Map<String, WebTheme> map = CollectionTools.newMap();
        // When two themes share a name, the later one in the array wins. For example, themes A1
        // and A2 both named "A" leave only A2.
        for (WebTheme theme : themes) {
            map.put(theme.getName(), theme);
        }
        return map;
    }

    /**
     * The missing name is formatted into the exception message so the caller can see which lookup
     * failed.
     */
    private void requireTheme(WebTheme theme, String name) throws Exception {
        if (theme == null) {
            throw new Exception(String.format(strings[5], name));
        }
    }

    private void attachListeners() {
        context.attach(this, WebThemeRequest.class);
        context.attach(this, WebThemesRequest.class);
    }

    private void detachListeners() {
        context.detach(this, WebThemeRequest.class);
        context.detach(this, WebThemesRequest.class);
    }

    private void logInitialized() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }
    }

    /**
     * The start and stop messages include the event context's name, which is available only once
     * the service is bound to a context.
     */
    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[2], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[6], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[0]);
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Reverses the XOR encoding of the embedded strings with a five-value key cycle.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
