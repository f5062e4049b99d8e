/*
 * Serves the web pages for listing, adding, editing and deleting end-user accounts on behalf of
 * the logged-in owner account. handle(ResultEvent) registers this object on a connection for four
 * message types. Each typed handle method may first validate the request, then store or delete
 * accounts through a ViewHelper built for that request. It always ends by rendering a redirect, an
 * internal resource or a JSTL page and marking the message handled. Adding and editing both go
 * through setupAccount, which copies form fields into an Account; depending on the owner's
 * DomainAdministration it leaves groups, phone authentication or quotas untouched. Labels and keys
 * come from the static strings table, filled once when the class loads.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.ManagementRedirection;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Web end users handler.
 */
public class ManageUsersHandler extends AccountMessageHandler implements
		ManageUsersMsg.Handler, AddUserMsg.Handler,
		EditUserMsg.Handler, DeleteUserMsg.Handler {
	
	/**
	 * Maps a form value to a shared LoginRedirection instance; getLoginRedirection returns a fresh
	 * DirectoryRedirection for any key not in this map.
	 */
	private static final Map<String, LoginRedirection> REDIRECTIONS = CollectionTools.map(Pair.pair(decodeToString(toXorChars("")), new DirectoryRedirection()),
																		  Pair.pair(decodeToString(toXorChars("")), new ManagementRedirection()));
	/**
	 * Multiplier that newQuota uses to turn the megabyte figures from the form into bytes.
	 */
	private static final int BYTES_PER_MB = 1024 * 1024;

	/**
	 * Stores each message class under a connection attribute and binds this handler to that class,
	 * so later messages of these four types on the connection are dispatched here.
	 */
	public void handle(ResultEvent event) {
		ConnectionContext2 connection = event.getPayload();
		connection.setAttribute(strings[17], ManageUsersMsg.class);
		connection.bind(ManageUsersMsg.class, this);
		connection.setAttribute(strings[16], AddUserMsg.class);
		connection.bind(AddUserMsg.class, this);
		connection.setAttribute(strings[18], EditUserMsg.class);
		connection.bind(EditUserMsg.class, this);
		connection.setAttribute(strings[19], DeleteUserMsg.class);
		connection.bind(DeleteUserMsg.class, this);
	}

	/**
	 * Add-user and delete-user submissions are tested before anything else, so a request carrying
	 * either never renders the list page. Add is sent as a redirect, while delete is rendered as
	 * an internal resource view rather than a redirect.
	 */
	public void handle(ManageUsersMsg msg) {
		View view;
		if (isAddUser(msg)) {
			view = new RedirectView(strings[6]);
		} else if (isDeleteUser(msg)) {
			view = new InternalResourceView(strings[5]);
		} else {
			view = createManageUsersView(msg);
		}
		view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
	}

	/**
	 * Only a save that is not a template update creates an account, and removeManagedUser runs
	 * before validation. A cancel or a successful save redirects to the list. Anything else
	 * redisplays the add form, including a template update, a validation failure and a storage
	 * failure.
	 */
	public void handle(AddUserMsg msg) {
		ResponseResult result = msg.getResult();
		if (isSave(msg) && !msg.isTemplateUpdate()) {
			ViewHelper helper = getHelper(msg);
			helper.removeManagedUser();
			if (msg.isValid(new Validator<AddUserMsg>(helper))) {
				Account owner = getAccount(msg.getSession());
				Account managedUser = newAccount(msg, owner, helper);
				storeAccount(managedUser, helper, result);
			}
		}
		View view;
		// && binds tighter than ||, so this reads as cancel, or save together with success.
		if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
			view = new RedirectView(strings[15]);
		} else {
			view = createAddUserView(msg);
		}
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
	}

	public void handle(EditUserMsg msg) {
		ResponseResult result = msg.getResult();
		ViewHelper helper = getHelper(msg);
		// The session is fetched up front because a successful edit of the owner's own account
		// must refresh it below.
		FileSession session = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(msg.getSession());
		if (isSave(msg) && msg.isValid(new Validator<EditUserMsg>(helper))) {
			Account managedUser = helper.getManagedUser();
			Account owner = getAccount(msg.getSession());
			editAccount(managedUser, owner, msg);
			storeAccount(managedUser, helper, result);
			// When owners edit themselves, the session's account is replaced by the stored one and
			// its limits are reapplied, so new quotas take effect in the current session.
			if (result.isSuccess() && owner.equals(managedUser)) {
				session.account = managedUser;
				session.applySessionLimits();
			}
		}
		View view;
		// Branch order matters: cancel or a successful save comes before the path and IP-mask
		// actions, and each of those is forwarded to its own resource. If no action matches and
		// the helper finds no managed user, the helper state is dropped and the browser is sent
		// back to the list.
		if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
			helper.removeManagedUser();
			view = new RedirectView(strings[15]);
		} else if (isAddPath(msg)) {
			view = new InternalResourceView(strings[29]);
		} else if (isEditPath(msg)) {
			view = new InternalResourceView(strings[31]);
		} else if (isDeletePath(msg)) {
			view = new InternalResourceView(strings[27]);
		} else if (isOrderPaths(msg)) {
			view = new InternalResourceView(strings[28]);
		} else if (isAddIpAccessMask(msg)) {
			view = new InternalResourceView(strings[32]);
		} else if (isEditIpAccessMask(msg)) {
			view = new InternalResourceView(strings[30]);
		} else if (isDeleteIpAccessMask(msg)) {
			view = new InternalResourceView(strings[33]);
		} else if (helper.getManagedUser() != null) {
			view = createEditUserView(msg);
		} else {
			helper.removeManagedUser();
			view = new RedirectView(strings[15]);
		}
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
	}

	/**
	 * Each selected id is resolved through the helper, and unknown ids and the owner's own account
	 * are skipped. A failure only sets the result text, so the loop goes on with the remaining
	 * ids. The page then redirects to the list whatever the outcome.
	 */
	public void handle(DeleteUserMsg msg) {
		ResponseResult result = msg.getResult();
		ViewHelper helper = getHelper(msg);
		if (msg.isValid(new Validator<DeleteUserMsg>(helper))) {
			Account owner = getAccount(msg.getSession());
			String[] ids = msg.getUserIds();
			for (String id : ids) {
				Account user = helper.findUser(id);
				if (user != null && !user.equals(owner)) {
					deleteAccount(user, msg.isDeleteOwnedAccounts(), helper, result);
				}
			}
		}
		new RedirectView(strings[15]).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
	}

	/**
	 * The root descriptor maps the path separator to the form's root path, with default
	 * permissions and a PGP encryption built with false. With a template, the account comes from
	 * the template and its resources are merged in; without one, the account gets only the root
	 * descriptor.
	 */
	private Account newAccount(AddUserMsg msg, Account owner, ViewHelper helper) {
		AccountTemplate template = helper.findTemplate(msg.getTemplateId());
		VirtualLocalFileDescriptor rootDescriptor = new VirtualLocalFileDescriptor(PathTools.separator(),
																				   new AccessPermissions(),
																				   msg.getRootPath(),
																				   true,
																				   new PgpEncryption(new PgpFileKeyProvider(),
																								     false));
		Account account;
		if (template != null) {
			account = template.createAccount(msg.getUsername(), msg.getLogin(), msg.getPassword());
			VirtualFileDescriptor[] resources = mergeTemplateResources(rootDescriptor, template);
			account.setResources(resources);
			clearTemplateAdministration(account, owner.getAdministration());
		} else {
			account = new Account(msg.getUsername(),
								  msg.getLogin(),
								  msg.getPassword(),
								  new VirtualFileDescriptor[]{rootDescriptor},
								  null);
		}
		// Quotas are written only when the owner does not share quotas; otherwise
		// clearTemplateAdministration has already nulled them and they stay null.
		setupAccount(account, msg, owner.getAdministration(), !owner.getAdministration().isShareQuotas());
		account.setOwner(owner.getLogin());
		return account;
	}
	
	/**
	 * Starts from the new root descriptor. A template entry with a root or empty path adds no
	 * second root but hands its permissions to that descriptor, and with several such entries the
	 * last one wins. Example: template resources "/" and "/in" yield [root carrying the "/"
	 * permissions, "/in"].
	 */
	private VirtualFileDescriptor[] mergeTemplateResources(VirtualFileDescriptor rootDescriptor, AccountTemplate template) {
		List<VirtualFileDescriptor> resources = new ArrayList<VirtualFileDescriptor>(Arrays.asList(rootDescriptor));
		for (VirtualFileDescriptor rd : template.getResources()) {
			if (PathTools.isRootOrEmpty(rd.getPath())) {
				rootDescriptor.setAccessPermissions(rd.getAccessPermissions());
			} else {
				resources.add(rd);
			}
		}
		return resources.toArray(new VirtualFileDescriptor[resources.size()]);
	}
	
	/**
	 * The template's administration rights are never carried over. Groups are emptied if the owner
	 * may not assign groups, and quotas are cleared if the owner shares quotas.
	 */
	private void clearTemplateAdministration(Account account, DomainAdministration owner) {
		account.setAdministration(null);
		if (!owner.isAllowGroupAssignment()) {
			account.setGroups(Collections.<String>emptySet());
		}
		if (owner.isShareQuotas()) {
			clearQuotas(account);
		}
	}

	private void editAccount(Account account, Account owner, EditUserMsg msg) {
		// Example: an owner who shares quotas and owns the account gives false || false, so its
		// quotas are kept; an owner who does not share quotas gives true.
		boolean updateQuotas = !owner.getAdministration().isShareQuotas() || !owner.isOwnerOf(account);
		setupAccount(account, msg, owner.getAdministration(), updateQuotas);
	}

	/**
	 * Optional fields become null when missing, and a phone needs both a code and a number, while
	 * the extension may be null. Groups are replaced only when the administration allows group
	 * assignment; otherwise the existing groups stay. Phone authentication is forced to false
	 * unless the administration allows setting it.
	 */
	private void setupAccount(Account account, AddUserMsg msg, DomainAdministration administration, boolean updateQuotas) {
		account.setUsername(msg.getUsername());
		// The e-mail is passed through EmailAddress and stored as the string it returns.
		account.setEmailAddress(msg.getEmail() != null ? new EmailAddress(msg
				.getEmail()).getEmail() : null);
		account.setCompany(msg.getCompany() != null ? new Company(msg
				.getCompany()) : null);
		account.setPhone(msg.getPhoneCode() != null && msg.getPhoneNumber() != null ? new Phone(
				msg.getPhoneCode(), msg.getPhoneNumber(), msg
						.getPhoneExtension())
				: null);
		account.setLoginRedirection(getLoginRedirection(msg
				.getLoginRedirection()));
		account.setExpirationDate(msg.getExpirationDate());
		
		if (administration.isAllowGroupAssignment()) {
			account.setGroups(new HashSet<String>(Arrays.asList(msg.getGroups())));
		}
		account.setEnabled(msg.isEnabled());
		account.setSecured(msg.isSecured());
		account.setPasswordChangingAllowed(msg.isAllowedPasswordChange());
		account.setEmailFileTransferAllowed(msg.isEnabledEmailFileTransfer());
		account.setUsePhoneAuthentication(administration.isAllowSetPhoneAuth() && msg.isUsePhoneAuthentication());

		// Each quota whose checkbox is off is set to null, which clears a limit set earlier.
		if (updateQuotas) {
			account.setUploadsQuota(msg.isUploadsQuotaEnabled() ? newQuota(msg
					.getMaxUploadsBytes(), msg.getUploadsResetPeriod()) : null);
			account
					.setDownloadsQuota(msg.isDownloadsQuotaEnabled() ? newQuota(
							msg.getMaxDownloadsBytes(), msg
									.getDownloadsResetPeriod())
							: null);
			account.setTransfersQuota(msg.isTransfersQuotaEnabled() ? newQuota(
					msg.getMaxTransfersBytes(), msg.getTransfersResetPeriod())
					: null);
			account.setMaxUploadsPerSession(msg.isMaxUploadsPerSessionEnabled()
					? msg.getMaxUploadsPerSession()	: null);
			account
					.setMaxDownloadsPerSession(msg
							.isMaxDownloadsPerSessionEnabled() ? msg
							.getMaxDownloadsPerSession() : null);
		}

	}

	private void clearQuotas(Account account) {
		account.setUploadsQuota(null);
		account.setDownloadsQuota(null);
		account.setTransfersQuota(null);
		account.setMaxUploadsPerSession(null);
		account.setMaxDownloadsPerSession(null);
	}

	/**
	 * Exceptions are logged and turned into failure text on the result instead of propagating to
	 * the caller.
	 */
	private void deleteAccount(Account account, boolean deleteOwned, ViewHelper helper, ResponseResult result) {
		try {
			helper.deleteAccount(account, deleteOwned);
		} catch (Exception e) {
			logger.log(Level.WARNING, strings[12], e);
			result.setText(strings[11], false);
		}
	}

	/**
	 * Exceptions are logged and turned into failure text on the result, so the handler can
	 * redisplay the form.
	 */
	private void storeAccount(Account account, ViewHelper helper, ResponseResult result) {
		try {
			helper.storeAccount(account);
		} catch (Exception e) {
			logger.log(Level.WARNING, strings[3], e);
			result.setText(strings[4], false);
		}
	}

	/**
	 * Amount is in megabytes and time in days, computed in long arithmetic. Example: 10 and 7 give
	 * 10,485,760 bytes and 604,800,000 ms.
	 */
	private Quota newQuota(long uploadsAmount, long uploadsTime) {
		return new Quota(uploadsAmount * BYTES_PER_MB, uploadsTime * 24 * 60 * 60 * 1000);
	}

	private View createManageUsersView(BaseUserMsg msg) {
		return createView(strings[10], msg);
	}

	private View createAddUserView(AddUserMsg msg) {
		return createView(strings[24], msg);
	}

	private View createEditUserView(EditUserMsg msg) {
		return createView(strings[13], msg);
	}
	
	/**
	 * Every page gets the login info model, the request's result, and a new helper stored under a
	 * named key.
	 */
	private View createView(String url, BaseUserMsg msg) {
		View view = new JstlView(url);
		view.addModel(createLoginInfoModel(msg));
		view.addObject(msg.getResult());
		view.addObject(strings[9], getHelper(msg));
		return view;
	}

	/**
	 * A new helper is built on every call; handle(EditUserMsg) builds one and createView builds
	 * another for the same request.
	 */
	private ViewHelper getHelper(BaseUserMsg msg) {
		ViewHelper helper = new ViewHelper(msg.getRequestContext(),
				getAccount(msg.getSession()));
		helper.setUserId(msg.getUserId());
		return helper;
	}
	
	private boolean isAddUser(BaseUserMsg msg) {
		return isFormSubmission(strings[8], msg);
	}
	
	private boolean isDeleteUser(BaseUserMsg msg) {
		return isFormSubmission(strings[22], msg);
	}
	
	private boolean isAddPath(BaseUserMsg msg) {
		return isFormSubmission(strings[14], msg);
	}
	
	private boolean isEditPath(BaseUserMsg msg) {
		return isFormSubmission(strings[20], msg);
	}
	
	private boolean isDeletePath(BaseUserMsg msg) {
		return isFormSubmission(strings[21], msg);
	}
	
	/**
	 * Accepts either of two submit buttons, so both are forwarded to the same resource.
	 */
	private boolean isOrderPaths(BaseUserMsg msg) {
		return isFormSubmission(strings[1], msg) || isFormSubmission(strings[2], msg);
	}

	private boolean isAddIpAccessMask(BaseUserMsg msg) {
		return isFormSubmission(strings[26], msg);
	}

	private boolean isEditIpAccessMask(BaseUserMsg msg) {
		return isFormSubmission(strings[25], msg);
	}

	private boolean isDeleteIpAccessMask(BaseUserMsg msg) {
		return isFormSubmission(strings[7], msg);
	}

	private boolean isSave(BaseUserMsg msg) {
		return isFormSubmission(strings[0], msg);
	}
	
	private boolean isCancel(BaseUserMsg msg) {
		return isFormSubmission(strings[23], msg);
	}
	
	/**
	 * Any key not in REDIRECTIONS, including a missing one, yields a new DirectoryRedirection.
	 */
	private LoginRedirection getLoginRedirection(String redirection) {
		return REDIRECTIONS.containsKey(redirection) ? REDIRECTIONS.get(redirection)
													 : new DirectoryRedirection();
	}
	/**
	 * Returns the string's characters; for inputs shorter than two characters, the first character
	 * is XORed with 0x78 before decoding.
	 */
	private static char[] toXorChars(String s) {
		char[] array = s.toCharArray();
		if (array.length < 2) {
			array[0] ^= 0x78;
		}
		return array;
	}
	/**
	 * XORs each character in place with one of five values chosen by index mod 5, so the key
	 * repeats every five characters; the result is interned. Example: index 7 uses the index-2
	 * value 0x22.
	 */
	private static String decodeToString(char[] input){
		char[] array = input;
		for(int i = 0, len = array.length; i < len; i++){
			switch (i % 5) {
			case 0:
				array[i] ^= 0x2B;
				break;
			case 1:
				array[i] ^= 0x22;
				break;
			case 2:
				array[i] ^= 0x22;
				break;
			case 3:
				array[i] ^= 0x62;
				break;
			default:
				array[i] ^= 0x78;
			}
				
		}
		return new String(array).intern();
	}
	
	/**
	 * Labels and keys decoded once when the class initializes; methods refer to entries only by
	 * index, so reordering entries changes which label each method uses.
	 */
	private static final String[] strings = new String[]
	{
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars("")),
		decodeToString(toXorChars(""))
	};
}
