/*
 * Renders a server-side resource view after placing localized messages in the request for JSTL
 * tags. render first picks a property set: the one given at construction or, when none was given,
 * the domain resources of a request context built for this request. It passes that set through
 * WebTools and stores it as the request's localization context, then lets the parent view render.
 * setUrl passes every url through a fixed format pattern before the parent stores it.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JstlView extends InternalResourceView {

    /**
     * Messages used for localization; may stay null, in which case each render looks them up from
     * the request instead.
     */
    protected TaggedProperties resources;

    public static boolean enabled;
    
    /**
     * Format pattern used by setUrl, with the raw url as its single argument.
     */
    private static final String urlFormat = decodeString(toCharBuffer(""));

    public JstlView(String url) {
        super(url);
    }

    public JstlView(String url, TaggedProperties resources) {
        super(url);
        this.resources = resources;
    }

    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        // Must run before super.render so the localization context is already in the request when
        // the resource is rendered.
        setDomainMessages(request, resources);
        super.render(request, response);
    }

    @Override
    public void setUrl(String url) {
        super.setUrl(String.format(urlFormat, url));
    }

    protected void setDomainMessages(HttpServletRequest request, TaggedProperties resources) {
        // The parameter shadows the field, so assigning the fallback here leaves the field null
        // and the lookup repeats on every render.
        if (resources == null) {
            resources = createRequestContext(request).getDomainResources();
        }
        WebTools.setLocalizationContext(request, WebTools.getJstlAwareProperties(request, resources));
    }

    // Decodes an obfuscated string constant
    private static char[] toCharBuffer(String input) {
	    char[] array = input.toCharArray();
	    // Only a buffer shorter than two chars gets its first char XORed with an extra key before
	    // decodeString runs.
	    if (array.length < 2) {
		    array[0] = (char)(array[0] ^ 0x72);
	    }
	    return array;
    }

    private static String decodeString(char[] array) {
	    // Each char is XORed in place with a key picked by its position modulo 5, so positions 0,
	    // 5 and 10 share a key; the result is interned.
	    for(int i = 0, length = array.length; i < length; i++) {
		    int key;
		    switch (i % 5) {
		    case 0:
			    key = 16;
			    break;
		    case 1:
			    key = 123;
			    break;
		    case 2:
			    key = 102;
			    break;
		    case 3:
			    key = 74;
			    break;
		    default:
			    key = 114;
			    break;
		    }
		    array[i] = (char)(array[i] ^ key);
	    }
	    return new String(array).intern();
    }
}
