/*
 * Request message for the user list page, named by a static string decoded once at class load and
 * with an empty parameter string. Validation and dispatch use double dispatch: validate hands the
 * message to its validator, and accept casts the handler to Handler and calls it.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

/**
 * Manage users request message.
 */
public class ManageUsersMsg extends BaseUserMsg<Validator<ManageUsersMsg>> {

    private static final String name = decodeString(xorChars(""));
	
	public ManageUsersMsg(RequestContext request, ResponseContext response) {
		super(request, response);
	}

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    public void getSortOrder() {
    }

    @Override
    protected void validate(Validator<ManageUsersMsg> validator, ResponseResult result) {
	    validator.validate(this, result);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
	    ((Handler) eventHandler).handle(this);
    }

	public interface Handler extends EventHandler {
        public void handle(ManageUsersMsg request);
    }
	private static char[] xorChars(String s) {
		char[] array = s.toCharArray();
		if (array.length < 2) {
			array[0] ^= 0x6E;
		}
		return array;
	}
	/**
	 * Same scheme as the handler's decoder, with its own five XOR values chosen by index mod 5;
	 * the result is interned.
	 */
	private static String decodeString(char[] input){
		char[] array = input;
		for(int i = 0, len = array.length; i < len; i++){
			switch (i % 5) {
			case 0:
				array[i] ^= 0x20;
				break;
			case 1:
				array[i] ^= 0x0B;
				break;
			case 2:
				array[i] ^= 0x07;
				break;
			case 3:
				array[i] ^= 0x0A;
				break;
			default:
				array[i] ^= 0x6E;
			}
		}
		return new String(array).intern();
	}

}
