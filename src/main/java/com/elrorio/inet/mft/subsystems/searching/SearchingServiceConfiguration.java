/*
 * Holds the settings of the searching and indexing service: an optional indexing period, four
 * flags for reindexing on upload, rename, account update and group update, and a thread limit. The
 * full constructor and setMaxThreadCount both require a thread count greater than zero, and
 * toString assembles a description from XOR-decoded labels.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

/**
 * Configures searching and indexing service.
 */
@SuppressObfuscation 
public class SearchingServiceConfiguration { private Long indexingPeriod; private boolean updateFileIndexUponUpload; private boolean updateFileIndexUponRename; private boolean updateAccountIndexUponUpdating; private boolean updateGroupIndexUponUpdating; private int maxThreadCount; private static final String[] messages = { decodeXor(xorChars("")),
    decodeXor(xorChars("")),
    decodeXor(xorChars("")),
    decodeXor(xorChars("")),
    decodeXor(xorChars("")),
    decodeXor(xorChars("")),
    decodeXor(xorChars(""))
  }; 
/**
 * Creates searching and indexing service configuration.
 */
public SearchingServiceConfiguration(Long indexingPeriod, boolean updateFileIndexUponUpload, boolean updateFileIndexUponRename, boolean updateAccountIndexUponUpdating, boolean updateGroupIndexUponUpdating, int maxThreadCount) { this.indexingPeriod = indexingPeriod; this.updateFileIndexUponUpload = updateFileIndexUponUpload; this.updateFileIndexUponRename = updateFileIndexUponRename; this.updateAccountIndexUponUpdating = updateAccountIndexUponUpdating; this.updateGroupIndexUponUpdating = updateGroupIndexUponUpdating; Assert.greater(maxThreadCount, 0L, messages[6]); this.maxThreadCount = maxThreadCount; }
 /**
  * Leaves all four flags false and indexingPeriod null and uses 10 threads, skipping the positive
  * check, which 10 meets anyway.
  */
 public SearchingServiceConfiguration() { this.maxThreadCount = 10; }
 /**
  * May be null, as after the no-argument constructor.
  */
 public Long getIndexingPeriod() { return indexingPeriod; }
 /**
  * Accepts null with no check.
  */
 public void setIndexingPeriod(Long indexingPeriod) { this.indexingPeriod = indexingPeriod; }
 public boolean isUpdateFileIndexUponUpload() { return updateFileIndexUponUpload; }
 public void setUpdateFileIndexUponUpload(boolean updateFileIndexUponUpload) { this.updateFileIndexUponUpload = updateFileIndexUponUpload; }
 public boolean isUpdateFileIndexUponRename() { return updateFileIndexUponRename; }
 public void setUpdateFileIndexUponRename(boolean updateFileIndexUponRename) { this.updateFileIndexUponRename = updateFileIndexUponRename; }
 public boolean isUpdateAccountIndexUponUpdating() { return updateAccountIndexUponUpdating; }
 public void setUpdateAccountIndexUponUpdating(boolean updateAccountIndexUponUpdating) { this.updateAccountIndexUponUpdating = updateAccountIndexUponUpdating; }
 public boolean isUpdateGroupIndexUponUpdating() { return updateGroupIndexUponUpdating; }
 public void setUpdateGroupIndexUponUpdating(boolean updateGroupIndexUponUpdating) { this.updateGroupIndexUponUpdating = updateGroupIndexUponUpdating; }
 public int getMaxThreadCount() { return maxThreadCount; }
 /**
  * Rejects zero or negative values with the message at index 6, the same rule as the full
  * constructor, so the field stays positive on every path.
  */
 public void setMaxThreadCount(int maxThreadCount) { Assert.greater(maxThreadCount, 0L, messages[6]); this.maxThreadCount = maxThreadCount; }
 /**
  * Labels are picked out of array order (2, 4, 1, 0, 3, 5), so their positions in messages must
  * match this sequence; the text ends with a closing brace.
  */
 @Override public String toString() { int counter = SearchingService.counter; String s = messages[2] + indexingPeriod + messages[4] + updateFileIndexUponUpload + messages[1] + updateFileIndexUponRename + messages[0] + updateAccountIndexUponUpdating + messages[3] + updateGroupIndexUponUpdating + messages[5] + maxThreadCount + '}'; if (AbstractEvent.enabled) { counter++; SearchingService.counter = counter; } return s; }

	/**
	 * Prepares an encoded string constant for decoding.
	 */
	private static char[] xorChars(String input) {
		char [] chars = input.toCharArray();
		if(chars.length < 2) chars[0] ^= 0x7c;
		return chars;
	}
	/**
	 * Decodes a string constant with a repeating XOR key.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// Each char is XORed with a key value chosen by index mod 5; running the loop twice
			// restores the input.
			chars[i] ^= i % 5 == 0 ?  73 : 
			            i % 5 == 1 ?  81 : 
			            i % 5 == 2 ?  67 : 
			            i % 5 == 3 ? 127 : 
			                        124 ;
		}
		// Interned, so equal decoded labels share one pooled String.
		return new String(chars).intern();
	}	
}
