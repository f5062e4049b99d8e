/*
 * Runs HTTP requests through a replaceable connection while keeping a per-domain cookie jar and
 * following 302 redirects. executeRequest picks or swaps the connection by URL prefix, adds
 * matching stored cookies through applyCookies, dispatches, then saves response cookies through
 * storeCookies and repeats for each redirect target. Cookies sit in one Hashtable keyed by domain
 * and are read through getCookies, which uses domainMatches for suffix matching. The request
 * methods and getCookies lock on the instance, and storeCookies is only called under
 * executeRequest's lock.
 */
package com.elrorio.inet;

import com.elrorio.inet.httptunnel.HttpTunnelSslSocket;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.util.URLParser;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpSession2
{
	/**
	 * Maps a domain string to a Vector of ContentHeader cookies; keys keep the case they were
	 * stored with and are lowercased only for matching.
	 */
	private Hashtable cookies;
	/**
	 * Swapped by executeRequest between a RequestClient and an HttpTunnelSslSocket depending on
	 * the URL prefix, so it may not stay the instance given to the constructor.
	 */
	private RequestClient connection;
	private boolean cookiesEnabled;
	private boolean debug;
	private PrintStream output;

	private static final String strings[];
	
	public HttpSession2()
	{
		cookies = new Hashtable();
		cookiesEnabled = true;
		debug = false;
		output = System.out;
		connection = new RequestClient();
	}

	public HttpSession2(RequestClient requestClient)
	{
		cookies = new Hashtable();
		cookiesEnabled = true;
		debug = false;
		output = System.out;
		connection = requestClient;
	}

	public EmailMessage2 fetch(String url, String content)
		throws WrappedException
	{
		synchronized (this)
		{
			return executeRequest(new ClientRequest(url, content));
		}
	}

	public EmailMessage2 fetch(String url)
		throws WrappedException
	{
		synchronized (this)
		{
			log(strings[17] + url);
			return executeRequest(new ClientRequest(url));
		}
	}

	public EmailMessage2 executeRequest(ClientRequest request)
		throws WrappedException
	{
		// Each loop below repeats only while this flag is zero; any other value ends it after one
		// pass.
		int flag = ClientRequest.debugFlag;
		synchronized (this)
		{
			String url = request.getUrl();
			// Pick the connection type matching the URL scheme
			selectConnection:
			{
				// A URL with the strings[8] prefix keeps an existing tunnel socket or gets a new
				// one with the current debug setting; when flag is nonzero that new one falls
				// through and is replaced by a RequestClient below.
				if (url.toLowerCase().startsWith(strings[8]))
				{
					if (connection instanceof HttpTunnelSslSocket)
					{
						break selectConnection;
					}
					connection = new HttpTunnelSslSocket();
					connection.setDebug(debug);
					if (flag == 0)
					{
						break selectConnection;
					}
				}
				// Any other URL drops a tunnel socket for a fresh RequestClient, so alternating
				// prefixes across calls builds a new connection each time.
				if (connection instanceof HttpTunnelSslSocket)
				{
					connection = new RequestClient();
					connection.setDebug(debug);
				}
			}
			// Stored cookies are applied even when cookiesEnabled is false; that flag only
			// controls saving them.
			applyCookies(request);
			EmailMessage2 response = connection.dispatch(request);
			if (cookiesEnabled)
			{
				try
				{
					storeCookies(request, response);
				}
				catch (MimeException mimeException)
				{
					throw new WrappedException(mimeException.getMessage(), mimeException);
				}
			}
			// Follow redirects
			do
			{
				// Each redirect response is checked again, so 302 responses are followed one after
				// another until one reports a different size.
				if (response.getSize() != 302)
				{
					break;
				}
				String location = response.getHeader(strings[13]).getValue();
				log(strings[5] + location);
				// A location lacking both the strings[6] and strings[11] prefixes is made absolute
				// from the first request's URL, not the previous redirect, adding the port only
				// when it is neither 80 nor 443.
				if (!location.toLowerCase().startsWith(strings[6]) && !location.toLowerCase().startsWith(strings[11]))
				{
					try
					{
						URLParser urlParser = new URLParser(url);
						StringBuffer buffer = new StringBuffer();
						buffer.append(urlParser.getProtocol());
						buffer.append(strings[4]);
						buffer.append(urlParser.getHost());
						if (urlParser.getPort() != 80 && urlParser.getPort() != 443)
							buffer.append("" + urlParser.getPort());
						appendPath:
						{
							// With flag zero this block ends after appending the location itself
							// right after host and port.
							if (location.startsWith(""))
							{
								buffer.append(location);
								if (flag == 0)
								{
									break appendPath;
								}
							}
							buffer.append(urlParser.getPath() + "" + location);
						}
						location = buffer.toString();
						log(strings[10] + location);
					}
					catch (MalformedURLException malformedUrlException)
					{
						throw new WrappedException(malformedUrlException.getMessage(), malformedUrlException);
					}
				}
				log(strings[7] + location);
				// The redirect carries only the URL; its cookies come from the jar, which already
				// holds those saved from the previous response.
				ClientRequest redirectRequest = new ClientRequest(location);
				applyCookies(redirectRequest);
				// These logging calls read the body and message even with debug off, and any
				// exception is printed and ignored so the redirect still proceeds.
				try
				{
					log(strings[2] + response.getBody());
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				try
				{
					log(strings[1]);
					log(new String(redirectRequest.getMessage()));
					log(strings[3]);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				response = connection.dispatch(redirectRequest);
				try
				{
					log(strings[9] + response.getBody());
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				if (cookiesEnabled)
				{
					try
					{
						log(strings[12] + redirectRequest.getUrl());
						storeCookies(redirectRequest, response);
					}
					catch (MimeException mimeException)
					{
						throw new WrappedException(mimeException.getMessage(), mimeException);
					}
				}
			} while (flag == 0);
			return response;
		}
	}

	/**
	 * Looks up cookies by the lowercased request host and sets each name/value on the request; a
	 * URL that fails to parse is printed and the request goes out without cookies.
	 */
	private void applyCookies(ClientRequest request)
	{
		int flag = ClientRequest.debugFlag;
		try
		{
			Vector vector = getCookies(new URLParser(request.getUrl()).getHost().toLowerCase());
			int i = 0;
			do
			{
				if (i >= vector.size())
				{
					break;
				}
				ContentHeader header = (ContentHeader)vector.elementAt(i);
				request.setCookie(header.getFieldName(), header.getFieldValue());
				log(strings[0] + header.getFieldName() + "" + header.getFieldValue());
				i++;
			} while (flag == 0);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		
	}

	/**
	 * Treats each header from getAttachments as a cookie whose domain is getEncoding; an explicit
	 * domain is kept only if isDomainAllowed accepts it for the request host.
	 */
	private void storeCookies(ClientRequest request, EmailMessage2 response)
		throws MimeException
	{
		int flag = ClientRequest.debugFlag;
		Enumeration enumeration = response.getAttachments();
		do
		{
			if (!enumeration.hasMoreElements())
			{
				break;
			}
			ContentHeader header = (ContentHeader)enumeration.nextElement();
			log(strings[14] + header.getFieldName() + "" + header.getFieldValue());
			String domain;
			if ((domain = header.getEncoding()) == null)
			{
				try
				{
					domain = (new URLParser(request.getUrl())).getHost();
					log(strings[16] + domain);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
			}
			else
			{
				String host = null;
				try
				{
					host = (new URLParser(request.getUrl())).getHost();
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				if (host == null || !isDomainAllowed(host, domain))
				{
					// In a do-while, continue jumps to the flag test, so with flag nonzero a
					// rejected cookie also ends the loop.
					continue;
				}
			}
			// getCookies merges every stored key matching this domain into a new Vector, so the
			// list put back under domain can include cookies from those other keys.
			Vector vector = getCookies(domain);
			boolean replaced = false;
			int j = 0;
			do
			{
				if (j >= vector.size())
				{
					break;
				}
				// Every entry with the same name is overwritten, so existing duplicates are all
				// replaced by this header.
				if (((ContentHeader)vector.get(j)).getFieldName().equals(header.getFieldName()))
				{
					vector.set(j, header);
					replaced = true;
				}
				j++;
			} while (flag == 0);
			if (!replaced)
				vector.add(header);
			log(strings[15] + domain + "" + vector.size());
			cookies.put(domain, vector);
		} while (flag == 0);
	}

	/**
	 * The result is a new Vector, so changing it does not alter the jar unless it is put back.
	 */
	public Vector getCookies(String host)
	{
		int flag = ClientRequest.debugFlag;
		Vector vector = new Vector();
		synchronized (this)
		{
			Enumeration enumeration = cookies.keys();
			do
			{
				if (!enumeration.hasMoreElements())
				{
					break;
				}
				String key = (String)enumeration.nextElement();
				String domain = key.toLowerCase();
				if (domainMatches(host, domain))
				{
					Vector stored = (Vector)cookies.get(key);
					int i = 0;
					do
					{
						if (i >= stored.size())
						{
							break;
						}
						vector.addElement(stored.get(i));
						i++;
					} while (flag == 0);
				}
			} while (flag == 0);
			return vector;
		}
	}

	/**
	 * Example: host a.example.org with domain .example.org gives d example.org, and the host ends
	 * with .example.org, so true; a domain of only a dot fails the length check.
	 */
	private static boolean domainMatches(String host, String domain)
	{
		String h = host.toLowerCase();
		String d = domain.toLowerCase();
		if (d.startsWith("."))
			d = d.substring(1);
		if (d.length() == 0)
			return false;
		return h.equals(d) || h.endsWith("." + d);
	}

	/**
	 * Besides matching, a domain other than the host must hold an inner dot: org is rejected with
	 * index -1, while example.org passes with its dot at index 7 of 11.
	 */
	private static boolean isDomainAllowed(String host, String domain)
	{
		if (!domainMatches(host, domain))
			return false;
		String d = domain.toLowerCase();
		if (d.startsWith("."))
			d = d.substring(1);
		if (d.equals(host.toLowerCase()))
			return true;
		int dot = d.indexOf('.');
		return dot > 0 && dot < d.length() - 1;
	}

	public boolean getCookiesEnabled()
	{
		return cookiesEnabled;
	}

	public void setCookiesEnabled(boolean enabled)
	{
		cookiesEnabled = enabled;
	}

	private void log(String message)
	{
		if (debug)
			output.println(message);
	}

	/**
	 * Also sets the current connection; connections made later in executeRequest get the flag when
	 * created.
	 */
	public void setDebug(boolean debug)
	{
		this.debug = debug;
		connection.setDebug(debug);
	}

	public boolean getDebug()
	{
		return debug;
	}

	public void setOutput(PrintStream output)
	{
		this.output = output;
	}

	public PrintStream getOutput()
	{
		return output;
	}

	static
	{
		// Built once at class load; entries serve as log prefixes and as the prefixes and header
		// name executeRequest compares against.
		String decoded[] = new String[18];
		decoded[0] = decrypt(toXorChars(""));
		decoded[1] = decrypt(toXorChars(""));
		decoded[2] = decrypt(toXorChars(""));
		decoded[3] = decrypt(toXorChars(""));
		decoded[4] = decrypt(toXorChars(""));
		decoded[5] = decrypt(toXorChars(""));
		decoded[6] = decrypt(toXorChars(""));
		decoded[7] = decrypt(toXorChars(""));
		decoded[8] = decrypt(toXorChars(""));
		decoded[9] = decrypt(toXorChars(""));
		decoded[10] = decrypt(toXorChars(""));
		decoded[11] = decrypt(toXorChars(""));
		decoded[12] = decrypt(toXorChars(""));
		decoded[13] = decrypt(toXorChars(""));
		decoded[14] = decrypt(toXorChars(""));
		decoded[15] = decrypt(toXorChars(""));
		decoded[16] = decrypt(toXorChars(""));
		decoded[17] = decrypt(toXorChars(""));
		strings = decoded;
	}
	
	// Masks the first character of strings shorter than two characters
	private static char[] toXorChars(String input){
		final int key = 0x54;
		char chars[] = input.toCharArray();
		final int size = chars.length;
		if (size < 2 ) {
			chars[0] ^= key;
		}
		return chars;
	}
	
	// Reverses the cyclic XOR masking of the string table
	private static String decrypt(char input[]){
		final int key =  0x54;
		// Each char is XORed with keys[i % 5], so the five values repeat every five characters.
		final int[] keys = {0x7e, 0x4B, 0x0d, 0x4F, key};
		for (int i=0; i<input.length; i++) {
			input[i] ^= keys[i % keys.length];
		}
		return new String(input).intern();
	}
}
