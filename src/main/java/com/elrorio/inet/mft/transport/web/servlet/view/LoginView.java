/*
 * Prepares the login page view. The constructor hands the parent a fixed resource url and calls
 * setExposeDeferObjects. initView then adds a LoginViewHelper built from the request context under
 * a fixed model key, together with the result object from the response context, so the model holds
 * both when the view renders.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.accounts.LoginViewHelper;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class LoginView extends JstlView {
    
    /**
     * viewKeys[0] is the url given to the parent constructor, and viewKeys[1] is the model key for
     * the helper.
     */
    private static final String[] viewKeys = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };

    public LoginView() {
        super(viewKeys[0]);
        setExposeDeferObjects();
    }

    
    public void initView(RequestContext context, ResponseContext result) {
        // The helper is built from the same request context that is passed to initView.
        addObject(viewKeys[1], new LoginViewHelper(context));
        addObject(result.getResult());
    }

    // Decodes an obfuscated string constant
    private static char[] toCharBuffer(String input) {
	    char[] array = input.toCharArray();
	    if (array.length < 2) {
		    array[0] = (char)(array[0] ^ 0x71);
	    }
	    return array;
    }

    private static String decodeString(char[] array) {
	    for(int i = 0, length = array.length; i < length; i++) {
		    int key;
		    switch (i % 5) {
		    case 0:
			    key = 50;
			    break;
		    case 1:
			    key = 54;
			    break;
		    case 2:
			    key = 76;
			    break;
		    case 3:
			    key = 107;
			    break;
		    default:
			    key = 113;
			    break;
		    }
		    array[i] = (char)(array[i] ^ key);
	    }
	    return new String(array).intern();
    }
}
