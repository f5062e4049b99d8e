/*
 * Handles two web messages for an account: showing the account page and editing it. The
 * ResultEvent overload registers this object in the connection context for both message classes,
 * and the context then dispatches each message to the matching handle overload. Viewing validates
 * the message and renders a JSTL view. Editing tells save, cancel and plain form requests apart by
 * the submitted form fields, copies the value object onto the account, stores it through a helper,
 * and then either redirects or renders. Each view built by createView carries login info, the
 * result, a view helper, the account quota and the directory monitors.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.transport.web.accounts.validator.AccountValidator;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.Phone;

import java.util.logging.Level;

public class ManageAccountHandler extends AccountMessageHandler
	implements ManageAccountMsg.Handler, EditAccountMsg.Handler {

	private static final String[] labels = {
		/*   0 */ decodeToString(toXorChars("")),
		/*   1 */ decodeToString(toXorChars("")),
		/*   2 */ decodeToString(toXorChars("")),
		/*   3 */ decodeToString(toXorChars("")),
		/*   4 */ decodeToString(toXorChars("")),
		/*   5 */ decodeToString(toXorChars("")),
		/*   6 */ decodeToString(toXorChars("")),
		/*   7 */ decodeToString(toXorChars("")),
		/*   8 */ decodeToString(toXorChars("")),
		/*   9 */ decodeToString(toXorChars("")),
		/*  10 */ decodeToString(toXorChars("")),
		/*  11 */ decodeToString(toXorChars(""))
	};

	/**
	 * The payload of the event is the connection context. Each message class is stored as an
	 * attribute and then bound to this object, so both kinds of message reach the overloads below.
	 */
	public void handle(ResultEvent event) {
		ConnectionContext2 context = event.getPayload();
		context.setAttribute(labels[6], ManageAccountMsg.class);
		context.bind(ManageAccountMsg.class, this);
		context.setAttribute(labels[5], EditAccountMsg.class);
		context.bind(EditAccountMsg.class, this);
	}

	/**
	 * Validation writes into the message's own result before the view is built, so the rendered
	 * page can show its errors; the message is marked handled only after rendering.
	 */
	public void handle(ManageAccountMsg msg) {
		msg.validate(new AccountValidator(), msg.getResult());
		createView(labels[1], msg).render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}

	public void handle(EditAccountMsg msg) {
		int trans = eventCounter;
		ResponseResult result = msg.getResult();

		// Because isForm excludes isSave, the save branch below never runs for a form request,
		// whether or not the break is taken.
		validation: {
			if (isForm(msg)) {
				msg.validate(new AccountValidator(), msg.getResult());
				if (trans == 0) {
					break validation;
				}
			}
			// Saves only when the save field was submitted and a fresh validator accepts the
			// message. The job's account is overwritten from the value object and stored, and only
			// a successful store sets the success key.
			if (isSave(msg) && msg.isValid(new AccountValidator())) {
				Account account = getAccount(msg.getJob());
				update(account, msg.getValueObject());
				if (store(account, msg)) {
					result.setSuccessKey(labels[3]);
				}
			}
		}

		View view = null;
		// Redirects after a cancel, after a successful save, or when a plain form request produced
		// errors; in every other case the edit view is rendered again. For example, a save
		// rejected by the validator skips the store and the success key, so it is not redirected
		// through the save test.
		if (isCancel(msg) || (isSave(msg) && result.isSuccess()) || (isForm(msg) && result.isError())) {
			view = new RedirectView(labels[4]);
			// When trans is nonzero the redirect is replaced by the edit view, so both branches
			// then render the same view.
			if (trans != 0) {
				view = createView(labels[2], msg);
			}
		} else {
			view = createView(labels[2], msg);
		}
		view.render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}

	/**
	 * Builds a new helper on every call, bound to the request context and the job's account;
	 * createView and store each build their own.
	 */
	private AccountViewHelper getHelper(AccountMsg msg) {
		AccountViewHelper helper = new AccountViewHelper(msg.getRequestContext());
		helper.setAccount(getAccount(msg.getJob()));
		return helper;
	}

	/**
	 * Copies field by field. A null email, company name or phone number clears the matching
	 * account field instead of keeping the old value. The email passes through EmailAddress before
	 * it is set. The phone is built from code, number and extension only when the number is
	 * present, so a code without a number is dropped.
	 */
	private void update(Account account, AccountVO valueObject) {
		account.setUsername(valueObject.getUsername());
		account.setEmailAddress(valueObject.getEmailAddress() != null ?
		                        new EmailAddress(valueObject.getEmailAddress()).getEmail() :
		                        null);
		account.setCompany(valueObject.getCompanyName() != null ? new Company(valueObject.getCompanyName()) : null);
		account.setPhone(
		        valueObject.getPhoneNumber() != null ?
		        new Phone(valueObject.getPhoneCode(), valueObject.getPhoneNumber(), valueObject.getPhoneExtension()) :
		        null
		);
	}

	/**
	 * Turns a DAOException from the helper into a false result, after logging a warning with its
	 * message, so handle(EditAccountMsg) leaves the success key unset instead of failing.
	 */
	private boolean store(Account account, AccountMsg msg) {
		//returns true if the account has been stored successfully
		try {
			getHelper(msg).storeAccount(account);
			return true;
		} catch (AccountViewHelper.DAOException e) {
			logger.log(Level.WARNING, labels[0] + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Fetches the job's account and calls getAdministration, discarding the value, before building
	 * the view. Quota and directory monitors are looked up against the message's domain.
	 */
	private View createView(String viewName, AccountMsg msg) {
		Account account = getAccount(msg.getJob());
		account.getAdministration();
		View view = new JstlView(viewName);
		view.addModel(createLoginInfoModel(msg));
		view.addObject(msg.getResult());
		view.addObject(labels[11], getHelper(msg));
		view.addObject(labels[10], getAccountQuota(account, msg.getDomain()));
		view.addObject(labels[9], getDirectoryMonitors(account, msg.getDomain()));
		return view;
	}

	private boolean isSave(AccountMsg msg) {
		return isFormSubmission(labels[7], msg);
	}

	private boolean isCancel(AccountMsg msg) {
		return isFormSubmission(labels[8], msg);
	}

	/**
	 * True exactly when neither the save field nor the cancel field is present in the submission.
	 */
	private boolean isForm(AccountMsg msg) {
		return !isSave(msg) && !isCancel(msg);
	}

	 private static char[] toXorChars(String string) {
		 char[] chars = string.toCharArray();
		 if (chars.length < 2) {
			 chars[0] ^= 59;
		 }
		 return chars;
	 }

	 private static String decodeToString(char[] xoredChars) {
		 for (int i = 0, b = xoredChars.length; i < b; i++) {
			 xoredChars[i] ^= decodeMask(i % 5);
		 }
		 return new String(xoredChars).intern();
	 }

	 private static int decodeMask(int mod) {
		 switch (mod) {
			case 0:
				return 0x1a;
			case 1:
				return 0x51;
			case 2:
				return 0x67;
			case 3:
				return 0x57;
			default:
				return 0x3b;
		}
	 }
}
