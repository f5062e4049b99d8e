/*
 * Reindexes the files of one group for one account: it collects the files of a file system built
 * from the group and a FileFactory filter, clears the index entries matched by a NamedPathQuery
 * for the account and group, then indexes the collected files under that query. Errors are logged
 * as warnings, not rethrown.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileFactory;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.logging.Level;

/**
 * Indexes the files of a group of an account.
 *
 * @see SearchingService
 */
public class GroupIndexingProcedure extends UnaryProcedure<Group> { 
	
	/**
	 * Non-null, checked in the constructor; also the second argument of every log message.
	 */
	private final String accountName; 
	private final FileFactory groupFilter; 
	final SearchingService service;
	/**
	 * Format strings: index 0 failure, 1 start, 2 end; each takes the group name then the account
	 * name.
	 */
	private static final String[] logMessages = { decodeXor(xorChars("")),
    decodeXor(xorChars("")),
    decodeXor(xorChars(""))
  }; 
/** 
 * Creates group indexing procedure.
 */
public GroupIndexingProcedure(SearchingService service, String accountName, FileFactory groupFilter) { this.service = service; Assert.notNull(accountName); this.accountName = accountName; Assert.notNull(groupFilter); this.groupFilter = groupFilter; }
 /**
  * The same query scopes both the clear and the indexAll, so old entries for this account and
  * group are dropped before the current files are added.
  */
 @Override public void evaluate(Group group) { logStart(group.getName()); try { Collection files = FileCollector.findFiles(FileCollector.createGroupFileSystem(group, groupFilter)); NamedPathQuery query = new NamedPathQuery(accountName, group.getName()); service.index.clearIndex(query); service.index.indexAll(query, files); logEnd(group.getName()); } catch (Throwable e) { logFailure(e, group.getName()); } }
 private void logStart(String groupName) { if (service.logger.isLoggable(Level.FINE)) { String logMessage = String.format(logMessages[1], groupName, accountName); service.logger.log(Level.FINE, logMessage); } }
 private void logEnd(String groupName) { if (service.logger.isLoggable(Level.FINE)) { String logMessage = String.format(logMessages[2], groupName, accountName); service.logger.log(Level.FINE, logMessage); } }
 /**
  * Logs at WARNING with the throwable attached so the stack trace is kept.
  */
 private void logFailure(Throwable e, String groupName) { if (service.logger.isLoggable(Level.WARNING)) { String logMessage = String.format(logMessages[0], groupName, accountName); service.logger.log(Level.WARNING, logMessage, e); } }

	/**
	 * Prepares an encoded string constant for decoding.
	 */
	private static char[] xorChars(String input) {
		char [] chars = input.toCharArray();
		if(chars.length < 2) chars[0] ^= 0x1b;
		return chars;
	}
	/**
	 * Decodes a string constant with a repeating XOR key.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= i % 5 == 0 ?  26 : 
			            i % 5 == 1 ? 127 : 
			            i % 5 == 2 ?  86 : 
			            i % 5 == 3 ?  20 : 
			                          27 ;
		}
		return new String(chars).intern();
	}
}
