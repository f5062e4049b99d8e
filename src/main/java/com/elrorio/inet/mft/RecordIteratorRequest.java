/*
 * Asks a RecordIteratorRequestHandler for a RecordIterator over a date range. The dates are fixed
 * at construction. The handler runs from accept, which then returns true, and setIterator stores
 * the result for getIterator. onNotHandled throws RequestNotHandledException. toString interleaves
 * three decoded labels with the start date, end date and iterator.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Date;

public class RecordIteratorRequest implements Request<RecordIteratorRequestHandler> {

	private final Date startDate;
	private final Date endDate;
	private RecordIterator iterator;

	private static final String[] str = new String[]{
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))
	};

	/**
	 * Neither date is checked, so either may be null. The Date objects are stored by reference, so
	 * a caller who changes them later changes this request's range.
	 */
	public RecordIteratorRequest(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public boolean accept(RecordIteratorRequestHandler handler, EventContext context) throws RequestException {
		handler.handle(this, context);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public RecordIterator getIterator() {
		return iterator;
	}

	public void setIterator(RecordIterator iterator) {
		Assert.notNull(iterator);

		this.iterator = iterator;
	}

	public String toString() {
		// The labels are used in the order 0, 2, 1.
		return str[0] + startDate + str[2] + endDate + str[1] + iterator + '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 8;
		}
		return chars;
	}

	// decodes the encoded string constants
	private static String decode(char[] chars) {
		// The key is chosen by the index modulo 5, so index 5 gets key 37, just as index 0 does.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 8;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
