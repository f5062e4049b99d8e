/*
 * Serves requests under a branded theme path. A request that matches the theme set by
 * UrlBrandingFilter gets the theme's logo image. A request for the theme's login URI is forwarded
 * to the login service with the request URL attached. Anything else is redirected to that login
 * URI. init reads the login service path from a context init parameter and checks that a
 * dispatcher exists for it, doService forwards to that path, and destroy clears it.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.subsystems.ThemeRequestMatcher;
import com.elrorio.inet.mft.transport.web.filter.UrlBrandingFilter;
import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.ImageView;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UrlBrandingFileServlet
	extends AbstractServlet
{

	//Constants********************************************************************************************************

	private static final String LOGIN_URI_CONTEXT_PARAM;

	private static final String LOGIN_URI;

	/**
	 * Set by init from the context init parameter and cleared by destroy; createLoginServiceView
	 * forwards to it.
	 */
	private String loginServiceUri;

	private static final String[] texts;
	static {
		String[] temp = new String[2];
		LOGIN_URI_CONTEXT_PARAM = decodeString(decodeChars(""));
		LOGIN_URI = decodeString(decodeChars(""));
		temp[0] = decodeString(decodeChars(""));
		temp[1] = decodeString(decodeChars(""));
		texts = temp;
	}

	//Event Handlers***************************************************************************************************

	@Override
	public void init(ServletConfig config) throws ServletException
	{
		ServletContext servletContext = config.getServletContext();
		String uri = servletContext.getInitParameter(LOGIN_URI_CONTEXT_PARAM);
		// Assert.notNull receives the dispatcher for the configured path and a message formatted
		// from texts[1] with that path.
		Assert.notNull(servletContext.getRequestDispatcher(uri),
				String.format(texts[1], uri));
		this.loginServiceUri = uri;
	}

	@Override
	public void destroy()
	{
		this.loginServiceUri = null;
	}

	//Protected Methods************************************************************************************************

	@Override
	protected void doService(HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		View view;
		// The logo check runs first, so a request matching the theme is served as an image even if
		// it is also the login URI.
		if (isLogoRequest(request)) {
			view = createLogoView(request);
		} else if (isLoginActionRequest(request)) {
			view = createLoginServiceView(request);
		} else {
			// Any other path is sent to the login URI computed for the request's theme.
			view = new RedirectView(getLoginUri(request));
		}
		view.render(request, response);
	}

	//Private Methods**************************************************************************************************

	private View createLogoView(HttpServletRequest request)
		throws IOException
	{
		WebTheme webTheme = getTheme(request);
		// ImageView receives the theme's raw logo bytes as stored.
		return new ImageView(webTheme.getLogo());
	}

	private View createLoginServiceView(HttpServletRequest request) {
		View view = new InternalResourceView(loginServiceUri);
		// getRequestURL gives scheme, host and path but not the query string, and that URL is
		// passed to the login view under texts[0].
		view.addObject(texts[0], request.getRequestURL());
		return view;
	}

	private boolean isLogoRequest(HttpServletRequest request)
	{
		return new ThemeRequestMatcher().matchesTheme(getTheme(request), request);
	}

	private boolean isLoginActionRequest(HttpServletRequest request) {
		UrlPathHelper pathHelper = new UrlPathHelper(request);
		// Compares the originating request URI with the computed login URI, ignoring case.
		return pathHelper.getOriginatingRequestUri().equalsIgnoreCase(getLoginUri(request));
	}

	private WebTheme getTheme(HttpServletRequest request)
	{
		return UrlBrandingFilter.getTheme(request);
	}

	private String getLoginUri(HttpServletRequest request) {
		ThemeRequestMatcher themeUrlEncoder = new ThemeRequestMatcher();
		String themeName = themeUrlEncoder.getThemeName(request);
		String path = themeUrlEncoder.encodeThemePath(themeName, getTheme(request));
		// The theme path and LOGIN_URI are joined and then normalized by java.net.URI, which drops
		// '.' segments and resolves '..', so /a/b/../login becomes /a/login. URI.create throws
		// IllegalArgumentException on characters that are invalid in a URI.
		return URI.create(path + LOGIN_URI).normalize().toString();
	}

	private static char[] decodeChars(String s)
	{
		// Only a one-character array has its char XORed with a fixed value; longer input is
		// returned as is.
		char[] cArray = s.toCharArray();
		if (cArray.length < 2) {
			cArray[0] = (char)(cArray[0] ^ 104);
		}
		return cArray;
	}

	/**
	 * XORs each char in place with one of five fixed values chosen by index mod 5, then interns
	 * the resulting string.
	 */
	private static String decodeString(char[] cArray) {
		int cCount = cArray.length;
		for (int i = 0; cCount > i; ++i) {
			char[] cArray2 = cArray;
			int n = i;
			cArray2[n] = (char)(cArray2[n] ^ (i % 5 == 0 ? 96 : (i % 5 == 1 ? (int)93 : (i % 5 == 2 ? 1 : (i % 5 == 3 ? (int)114 : (int)104)))));
		}
		return new String(cArray).intern();
	}

}
