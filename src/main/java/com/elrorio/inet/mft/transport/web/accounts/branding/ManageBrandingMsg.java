/*
 * A message for the branding management page. It passes its request and response contexts to
 * WebMsg and dispatches itself through accept, which casts the given EventHandler to Handler, so
 * any other handler type throws ClassCastException. Its name is a static literal run through
 * prepareChars and then decodeString. It reports no parameters string and no domain.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ManageBrandingMsg
	extends WebMsg
{
	
	//Constants********************************************************************************************************
	
	private static final String messageName = decodeString(prepareChars(""));
	
	//Constructors*****************************************************************************************************
	
	public ManageBrandingMsg(RequestContext requestContext, ResponseContext responseContext)
	{
		super(requestContext, responseContext);
	}

	//Public Methods***************************************************************************************************

	@Override
	public String getName()
	{
		return messageName;
	}

	@Override
	public String getParametersString()
	{
		// Reports no parameters by returning null rather than an empty string.
		return null;
	}

	public EventContext getDomain()
	{
		// Returns null, so this message supplies no domain event context.
		return null;
	}
	
	//Protected Methods************************************************************************************************
	
	@Override
	protected void accept(EventHandler eventHandler)
	{
		((Handler) eventHandler).handle(this);
	}

	//Private Methods**************************************************************************************************
	
	private static char[] prepareChars(String s) {
		// Only a one-character input has its char XORed with a fixed value; longer input passes
		// through unchanged.
		char[] cArray = s.toCharArray();
		if (cArray.length < 2) {
			cArray[0] = (char)(cArray[0] ^ 120);
		}
		return cArray;
	}
	
	/**
	 * XORs each char in place with one of five fixed values chosen by index mod 5, then interns
	 * the string so equal names share one instance.
	 */
	private static String decodeString(char[] cArray) {
		int cCount = cArray.length;
		for (int i = 0; cCount > i; ++i) {
			char[] cArray2 = cArray;
			int n = i;
			cArray2[n] = (char)(cArray2[n] ^ (i % 5 == 0 ? 93 : (i % 5 == 1 ? (int)'\u0015' : (i % 5 == 2 ? (int)'\n' : (i % 5 == 3 ? (int)'7' : (int)120)))));
		}
		return new String(cArray).intern();
	}

	//Inner Classes****************************************************************************************************
	
	public static interface Handler extends EventHandler
	{
		
		/**
		 * ManageBrandingHandler implements this method, and accept calls it.
		 */
		void handle(ManageBrandingMsg webMsg);
		
	}
	
}
