/*
 * Checks address-book web requests before they are handled. Each overloaded validate method takes
 * one message type and records problems on the ResponseResult, mostly as keys from messageKeys.
 * Add, inline add and POST edits run permission, name, email and duplicate checks in turn without
 * returning early, so one request can raise several keys. Permission and duplicate checks ask the
 * shared AddressBookHelper about existing and managed contacts.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

class Validator implements com.elrorio.inet.mft.transport.web.servlet.Validator {

    private AddressBookHelper helper;

    /**
     * Index 0 marks permission or request-origin failures, 1 a bad email, 2 a duplicate (with the
     * contact name), 3 list text and 4 a missing name.
     */
    private static final String[] messageKeys = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    Validator(AddressBookHelper helper) {
        Assert.notNull(helper);
        this.helper = helper;
    }

    /**
     * Overloads are picked by the static type at the call site, so a call typed only as WebMsg
     * lands here and throws; callers must pass the concrete message type.
     */
    public void validate(WebMsg msg, ResponseResult result) {
        throw new UnsupportedOperationException();
    }

    public void validate(ManageContactsMsg msg, ResponseResult result) {
    }

    public void validate(ContactListMsg msg, ResponseResult result) {
        if (!WebTools.isIncludeRequest(msg.getRequest())) {
            result.setText(messageKeys[3], false);
        }
    }

    public void validate(AddContactMsg msg, ResponseResult result) {
        ContactVO contactVO = msg.getContactVO();
        validatePermission(msg, result);
        validateName(contactVO.getName(), result);
        validateEmail(contactVO.getEmailAddress(), result);
        validateExistence(contactVO, result);
    }

    public void validate(AddContactInlineMsg msg, ResponseResult result) {
        ContactVO contactVO = msg.getContactVO();
        validatePermission(msg, result);
        validateName(contactVO.getName(), result);
        validateEmail(contactVO.getEmailAddress(), result);
        validateExistence(contactVO, result);
    }

    public void validate(EditContactMsg msg, ResponseResult result) {
        validatePermission(msg, result);
        // Permission is checked on every edit request, but field checks run only on POST, so a GET
        // that opens the edit form is not rejected for empty fields.
        if (!msg.getRequestContext().isPostMethod()) {
            return;
        }
        ContactVO contactVO = msg.getContactVO();
        validateName(contactVO.getName(), result);
        validateEmail(contactVO.getEmailAddress(), result);

        // Only check for a duplicate when the details differ from the contact being edited.
        if (!managedObjectEquals(contactVO)) {
            validateExistence(contactVO, result);
        }
    }

    public void validate(DeleteContactMsg msg, ResponseResult result) {
        // Deletion must arrive as a forward; a direct request gets the error and returns before
        // any contact lookups.
        if (!WebTools.isForwardRequest(msg.getRequest())) {
            result.setErrorKey(messageKeys[0]);
            return;
        }
        validatePermission(msg, result);
    }

    /**
     * A normal return from findContact means a matching contact already exists, so the duplicate
     * key is set; ContactNotFoundException is the expected path for a new contact.
     */
    private void validateExistence(ContactVO contactVO, ResponseResult result) {
        try {
            helper.findContact(contactVO);
            result.setErrorKey(messageKeys[2], contactVO.getName());
        } catch (AddressBookHelper.ContactNotFoundException e) {
            // Not found: no duplicate
        }
    }

    private void validateName(String name, ResponseResult result) {
        if (!StringTools.isValidString(name)) {
            result.setErrorKey(messageKeys[4]);
        }
    }

    private void validateEmail(String address, ResponseResult result) {
        if (!StringTools.isValidString(address) || !new EmailAddress (address).isValid()) {
            result.setErrorKey(messageKeys[1]);
        }
    }

    private void validatePermission(AddContactMsg msg, ResponseResult result) {
        assertAllowCreatePublicContact(msg.getContactVO(), result);
    }

    private void validatePermission(AddContactInlineMsg msg, ResponseResult result) {
        assertAllowCreatePublicContact(msg.getContactVO(), result);
    }

    private void validatePermission(EditContactMsg msg, ResponseResult result) {
        if (!isManagedContact(helper.findContact(msg.getContactHash()))) {
            result.setErrorKey(messageKeys[0]);
        }
    }

    private void validatePermission(DeleteContactMsg msg, ResponseResult result) {
        // Stops at the first hash whose contact is missing or unmanaged, so one error key is set
        // however many hashes fail.
        for (String hash : msg.getContactHashes()) {
            Contact contact = helper.findContact(hash);
            if (!isManagedContact(contact)) {
                result.setErrorKey(messageKeys[0]);
                return;
            }
        }
    }

    private boolean managedObjectEquals (ContactVO matchingContactVO) {
        return new ContactVO.Matcher(matchingContactVO).evaluate (helper.getManagedObject());
    }

    /**
     * A null lookup result counts as not managed, so the helper is never asked about null.
     */
    private boolean isManagedContact(Contact contact) {
        return contact != null && helper.isManaged(contact);
    }

    private void assertAllowCreatePublicContact(ContactVO contactVO, ResponseResult result) {
        // Private contacts always pass; a public one needs the helper's create-public permission.
        boolean error = contactVO.isPublic() && !helper.isAllowCreatePublic();
        if (error) {
            result.setErrorKey(messageKeys[0]);
        }
    }

	// Restores the XOR-masked string constants.
	private static char[] toXorChars (String s) {
		char[] chars = s.toCharArray ();
		if (chars.length < 2)
			chars [0] ^= 0x41;
		return chars;
	}

	private static String decodeString (char[] chars) {
		// Each char is XORed with one of five keys picked by i % 5, e.g. index 7 gives 2 and uses
		// 59; interning lets equal results share one String.
		for (int i = 0, l = chars.length; i < l; ++i) {
			switch (i % 5) {
			case 0:
				chars [i] ^= 88;
				break;
			case 1:
				chars [i] ^= 125;
				break;
			case 2:
				chars [i] ^= 59;
				break;
			case 3:
				chars [i] ^= 72;
				break;
			default:
				chars [i] ^= 65;
				break;
			}
		}
		return new String (chars).intern ();
	}
}
