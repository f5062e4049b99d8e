/*
 * Holds a list of sub-queries that a LuceneQueryBuilder visitor turns into a single Lucene query
 * through toBooleanQuery; sub-queries are appended in place with addQuery.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Wrapper for multiple queries.
 *
 * @see LuceneQueryBuilder
 */
public class CompoundQuery implements Query<LuceneQueryBuilder> {

	private final Collection<Query> queries;

	private static final String prefix = decodeXor(xorChars(""));
 /**
  * The given collection is kept, not copied, so the caller shares it with this query.
  */
 public CompoundQuery(Collection<Query> queries) { Assert.notNull(queries); this.queries = queries; }
 public CompoundQuery() { this(new LinkedList<Query>()); }
 public org.apache.lucene.search.Query accept(LuceneQueryBuilder visitor) throws Exception { return visitor.toBooleanQuery(this); }
 /**
  * Returns the live collection; changes to it alter this query.
  */
 public Collection<Query> getQueries() { return queries; }
 /**
  * Returns this so calls can be chained.
  */
 public CompoundQuery addQuery(Query query) { Assert.notNull(query); queries.add(query); return this; }
 /**
  * Renders the decoded prefix, the collection's own toString, then a closing brace.
  */
 @Override public String toString() { return prefix + queries + '}'; }

	/**
	 * Prepares an encoded string constant for decoding.
	 */
	private static char[] xorChars(String input) {
		char [] chars = input.toCharArray();
		if(chars.length < 2) chars[0] ^= 0x50;
		return chars;
	}
	/**
	 * Decodes a string constant with a repeating XOR key.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= i % 5 == 0 ?  18 : 
			            i % 5 == 1 ?  41 : 
			            i % 5 == 2 ? 109 : 
			            i % 5 == 3 ?   5 : 
			                          80 ;
		}
		return new String(chars).intern();
	}
}
