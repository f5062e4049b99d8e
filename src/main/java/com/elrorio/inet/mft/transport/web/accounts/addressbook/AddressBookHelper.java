/*
 * Gives web pages access to a domain's address book. It loads contacts through a domain request,
 * stores and deletes them through application requests tagged with the authenticated domain, and
 * converts them into value objects for views. The account set through setAccount decides which
 * contacts are listed (owned or public) and which may be managed (owned, plus public ones when the
 * account's administration allows managing public contacts); without an account both lists are
 * empty. A contact under edit can be kept in the HTTP session under a fixed key. Request failures
 * are wrapped in the unchecked DAOException.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.ContactRequest;
import com.elrorio.inet.mft.ContactRequest2;
import com.elrorio.inet.mft.ContactsRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressObfuscation
public class AddressBookHelper {

	private static final String MANAGED_ITEM_KEY =
		decodeHelperKeyString(encodeHelperKeyChars(""));

	/**
	 * Hash that selects the contact getContactVO loads; null yields an empty value object.
	 */
	private String contactHash;
	/**
	 * Drives the filters through its login and administration; null makes the list methods return
	 * empty collections and isManaged return false.
	 */
	private Account account;
	private RequestContext context;
	/**
	 * Read by getOwnerNames, where any nonzero value stops the loop after the first account.
	 */
	public static int transform;

	public AddressBookHelper(RequestContext context) {
		Assert.notNull(context);
		this.context = context;
	}

	public void setContactHash(String contactHash) {
		this.contactHash = contactHash;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * Searches the full contact list, so each call issues a new ContactsRequest. No match gives
	 * the checked ContactNotFoundException, while request failures still surface as the unchecked
	 * DAOException.
	 */
	public Contact findContact(ContactVO contactVO) throws ContactNotFoundException {
		Contact contact = Algorithms.find(getContacts(), new ContactVO.Matcher(contactVO), null);
		if (contact != null) {
			return contact;
		} else {
			throw new ContactNotFoundException();
		}
	}

	/**
	 * Same search by hash, but a missing contact returns null instead of throwing.
	 */
	public Contact findContact(String hash) {
		return Algorithms.find(getContacts(), new ContactVO.Finder(hash), null);
	}

	/**
	 * Each call posts a new ContactsRequest; nothing is cached between calls.
	 */
	public Collection<Contact> getContacts() throws DAOException {
		try {
			return context.postDomainRequest(new ContactsRequest()).getContacts();
		} catch (Request.RequestException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * The domain comes from the current authentication, not from the contact.
	 */
	public void storeContact(Contact contact) throws DAOException {
		try {
			String domain = context.getAuthentication().domain;
			context.postApplicationRequest(new ContactRequest(domain, contact));
		} catch (Request.RequestException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Posts a ContactRequest2, using the same domain lookup as storeContact.
	 */
	public void deleteContact(Contact contact) throws DAOException {
		try {
			String domain = context.getAuthentication().domain;
			context.postApplicationRequest(new ContactRequest2(domain, contact));
		} catch (Request.RequestException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * With no hash, or a hash that matches no contact, this returns a blank ContactVO.
	 */
	public ContactVO getContactVO() {
		Contact contact = null;
		if (contactHash != null) {
			contact = findContact(contactHash);
		}
		return contact != null ? ContactVO.valueOf(contact) : new ContactVO();
	}

	/**
	 * Keeps the contacts the account owns or that are public, converts them and sorts them by
	 * name. The result is a new ArrayList, separate from the contact source.
	 */
	public Collection<ContactVO> getContactListVO() {
		if (account == null) {
			return Collections.emptyList();
		}

		Collection<Contact> accessibleContacts = Algorithms.copyIf(getContacts(), new IsAccessible(account));
		ArrayList<ContactVO> contactVOs = new ArrayList<ContactVO>(toValueObjects(accessibleContacts));
		Collections.sort(contactVOs, new NameComparator());
		return contactVOs;
	}

	/**
	 * Unlike getContactListVO this result is not sorted, and public contacts are included only
	 * when the administration allows managing them.
	 */
	public Collection<ContactVO> getManagedContactsVO() {
		if (account == null) {
			return Collections.emptyList();
		}

		return toValueObjects(Algorithms.copyIf(getContacts(), new IsManaged(account)));
	}

	 /**
	  * Applies the same IsManaged test as getManagedContactsVO to a single contact.
	  */
	 public boolean isManaged(Contact contact) {
		return account != null && new IsManaged(account).evaluate(contact);
	}

	public boolean isAllowCreatePublic() {
		return account != null &&
		       account.getAdministration() != null &&
		       account.getAdministration().isAllowManagePublicContact();
	}

	/**
	 * Collects the logins of the accounts returned by an AccountsEvent fired on the domain
	 * context. The TreeSet sorts the logins and drops duplicates.
	 */
	public SortedSet<String> getOwnerNames() {
		int trans = transform;
		SortedSet<String> ownerNames = new TreeSet<String>();

		Account[] accounts = new AccountsEvent(context.getDomainContext()).fire().getAccounts();
		for (Account account : accounts) {
			ownerNames.add(account.getLogin());
			if (trans != 0) {
				break;
			}
		}
		return ownerNames;
	}

	/**
	 * These are inner classes, so instances can only be created through an AddressBookHelper
	 * instance.
	 */
	public class ContactNotFoundException extends Exception { }

	public class DAOException extends RuntimeException {

		public DAOException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * The contact stays in the HTTP session across requests until clearManagedObject removes it;
	 * any other type stored under the key fails the cast.
	 */
	public Contact getManagedObject() {
		return (Contact)context.getHttpSessionAttribute(MANAGED_ITEM_KEY);
	}

	public void setManagedObject(Contact managedObject) {
		context.setHttpSessionAttribute(MANAGED_ITEM_KEY, managedObject);
	}

	public void clearManagedObject() {
		context.removeHttpSessionAttribute(MANAGED_ITEM_KEY);
	}

	/**
	 * A contact matches when either IsOwner or IsPublic accepts it.
	 */
	private class IsAccessible extends UnaryPredicate.Or<Contact> {

		private IsAccessible(Account account) {
			super(new IsOwner(account), new IsPublic());
		}
	}

	private class IsManaged extends UnaryPredicate.Or<Contact> {

		/**
		 * The second predicate is chosen once, at construction, from the account's administration
		 * at that moment.
		 */
		private IsManaged(Account account) {
			super(new IsOwner(account),
			      account.getAdministration() != null &&
			      account.getAdministration().isAllowManagePublicContact() ?
			          new IsPublic() : new UnaryPredicate.False<Contact>());
		}
	}

	private class IsPublic extends UnaryPredicate<Contact> {

		public boolean evaluate(Contact contact) {
			return contact.isPublic();
		}
	}

	/**
	 * Compares the login captured at construction with the contact's owner, so a contact with a
	 * null owner never matches.
	 */
	private class IsOwner extends UnaryPredicate<Contact> {

		private final String owner;

		private IsOwner(Account account) {
			this.owner = account.getLogin();
		}

		public boolean evaluate(Contact contact) {
			return owner.equals(contact.getOwner());
		}
	}

	private class VOConverter extends UnaryFunction<Contact, ContactVO> {

		public ContactVO evaluate(Contact contact) {
			return ContactVO.valueOf(contact);
		}
	}

	private class NameComparator implements Comparator<ContactVO> {

		public int compare(ContactVO vo1, ContactVO vo2) {
			return vo1.getName().compareTo(vo2.getName());
		}
	}

	/**
	 * TransformIterator converts each contact through VOConverter, and Algorithms.copy collects
	 * the converted value objects into a collection.
	 */
	private Collection<ContactVO> toValueObjects(Collection<Contact> contacts) {
		return Algorithms.copy(TransformIterator.iterator(contacts, new VOConverter()));
	}

	private static char[] encodeHelperKeyChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 51;
		}
		return chars;
	}

	private static String decodeHelperKeyString(char[] encodedKey) {
		for (int i = 0, b = encodedKey.length; i < b; i++) {
			encodedKey[i] ^= decodeMask(i % 5);
		}
		return new String(encodedKey).intern();
	}

	private static int decodeMask(int mod) {
		switch (mod) {
			case 0:
				return 122;
			case 1:
				return 86;
			case 2:
				return 18;
			case 3:
				return 46;
			default:
				return 51;
		}
	}
}
