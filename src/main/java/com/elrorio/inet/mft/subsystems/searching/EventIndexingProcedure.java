/*
 * Indexes one event context by first indexing every group from a GroupsEvent and then every
 * account from an AccountsEvent, both sharing one AccountResourceResolver built for the context.
 * Failures are logged as warnings through the service's logger rather than thrown, and the log
 * text comes from XOR-decoded format strings.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.logging.Level;

/**
 * Indexes the groups and accounts of an event context.
 *
 * @see SearchingService
 * @see GroupIndexingProcedure
 */
public class EventIndexingProcedure extends UnaryProcedure<EventContext> { final SearchingService service;
	/**
	 * Format strings: index 0 start, 1 end, 2 failure; each takes the context name as its single
	 * argument.
	 */
	private static final String[] logMessages = { decodeXor(xorChars("")),
    decodeXor(xorChars("")),
    decodeXor(xorChars(""))
  }; 
/** 
 * Creates event indexing procedure.
 */
public EventIndexingProcedure(SearchingService service) { this.service = service; }
 /**
  * Groups and accounts each catch their own errors, so a group failure still lets accounts be
  * indexed and the end message be logged.
  */
 @Override public void evaluate(EventContext eventContext) { logStart(eventContext.getName()); try { AccountResourceResolver resolver = new AccountResourceResolver(eventContext, false); indexGroups(eventContext, resolver); indexUsers(eventContext, resolver); logEnd(eventContext.getName()); } catch (Throwable e) { logFailure(e, eventContext.getName()); } }
 /**
  * Each group goes to a GroupIndexingProcedure with the context name as account name and the
  * resolver as its file filter.
  */
 private void indexGroups(EventContext eventContext, AccountResourceResolver resolver) { try { Algorithms.forEach(new GroupsEvent(eventContext).dispatch().getGroups(), new GroupIndexingProcedure(service, eventContext.getName(), resolver)); } catch (Throwable e) { logFailure(e, eventContext.getName()); } }
 /**
  * Accounts are obtained via fire() rather than dispatch(), each handled by an
  * AccountSearchProcedure.
  */
 private void indexUsers(EventContext eventContext, AccountResourceResolver resolver) { try { Algorithms.forEach(new AccountsEvent(eventContext).fire().getAccounts(), new AccountSearchProcedure(service, eventContext.getName(), resolver)); } catch (Throwable e) { logFailure(e, eventContext.getName()); } }
 /**
  * The level check skips String.format when FINE is disabled.
  */
 private void logStart(String name) { if (service.logger.isLoggable(Level.FINE)) { service.logger.log(Level.FINE, String.format(logMessages[0], name)); } }
 private void logEnd(String name) { if (service.logger.isLoggable(Level.FINE)) { service.logger.log(Level.FINE, String.format(logMessages[1], name)); } }
 private void logFailure(Throwable e, String name) { if (service.logger.isLoggable(Level.WARNING)) { service.logger.log(Level.WARNING, String.format(logMessages[2], name), e); } }

	/**
	 * Prepares an encoded string constant for decoding.
	 */
	private static char[] xorChars(String input) {
		char [] chars = input.toCharArray();
		if(chars.length < 2) chars[0] ^= 0x4f;
		return chars;
	}
	/**
	 * Decodes a string constant with a repeating XOR key.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= i % 5 == 0 ? 108 : 
			            i % 5 == 1 ?  30 : 
			            i % 5 == 2 ?  64 : 
			            i % 5 == 3 ?  54 : 
			                          79 ;
		}
		return new String(chars).intern();
	}
}
