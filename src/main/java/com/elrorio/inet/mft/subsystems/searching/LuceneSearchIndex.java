/*
 * Keeps a Lucene index of virtual files per location and answers searches on it. Each public
 * operation asks the storage provider for the location's Directory and opens a writer, searcher or
 * reader for that one call. It closes them all in finally, so no index handle outlives a call.
 * Each file is one document keyed by its path, with stored name, size, day-level date, millisecond
 * timestamp and tag fields, plus unstored analyzed text. Application queries become Lucene queries
 * when this object visits them, with one to* method per query kind.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.RangeQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.regex.RegexQuery;
import org.apache.lucene.store.Directory;

public class LuceneSearchIndex implements

        SearchIndex,
        KeywordQueryVisitor,
        SizeQueryVisitor,
        DateQueryVisitor,
        DateRangeQueryVisitor,
        TextQueryVisitor,
        CompoundQueryVisitor,
        SearchQueryVisitor {

    /**
     * Configuration only; no open index state is kept between calls.
     */
    private final IndexStorageProvider directoryProvider;
    private final String indexName;
    private final int maxFieldLength;
    private final ContentExtractor textExtractor;
    private final Logger logger;

    /**
     * Field names shared by every document. keyField holds the full path and is the term that
     * updateDocument and the lookups use to find an entry's document.
     */
    private static final String keyField;
    private static final String timestampField;
    private static final String nameField;
    private static final String contentField;
    private static final String numberField;
    private static final String dateField;
    private static final String tagField;

    static {
        timestampField = decodeString(decodeChars(""));
        keyField = decodeString(decodeChars(""));
        contentField = decodeString(decodeChars(""));
        numberField = decodeString(decodeChars(""));
        tagField = decodeString(decodeChars(""));
        nameField = decodeString(decodeChars(""));
        dateField = decodeString(decodeChars(""));
    }

    public LuceneSearchIndex(IndexStorageProvider directoryProvider, String indexName, int maxFieldLength, ContentExtractor textExtractor) {
        Assert.notNull(directoryProvider);
        this.directoryProvider = directoryProvider;

        Assert.notNull(indexName);
        this.indexName = indexName;

        // maxFieldLength caps how many terms the writer indexes per field, so longer text is cut
        // off; zero or a negative value is rejected here.
        Assert.greater(maxFieldLength, 0L, strings[1]);
        this.maxFieldLength = maxFieldLength;

        Assert.notNull(textExtractor);
        this.textExtractor = textExtractor;

        this.logger = Logger.getLogger(strings[2]);
        logStartup();
    }

    public void indexAll(Location conditions, Collection<VirtualFile> entries) throws SearchIndexException {
        // A fresh analyzer is made for each call and closed in finally, together with the writer
        // and directory.
        Analyzer contentAnalizer = new StandardAnalyzer();
        Directory directory = null;
        IndexWriter writer = null;
        try {
            directory = directoryProvider.openDirectory(conditions);

            // This constructor creates the index if the directory holds none, so the first
            // indexAll on a new location succeeds.
            writer = new IndexWriter(directory, contentAnalizer, new IndexWriter.MaxFieldLength(maxFieldLength));

            for (VirtualFile entry : entries) {
                logIndexing(entry);
                Document document = newDocument(entry);

                // updateDocument deletes any document whose key term equals this path before it
                // adds the new one, so reindexing never leaves two copies. The new document has no
                // tag fields, so tags stored earlier for the entry are dropped.
                Term key = new Term(keyField, entry.getPath());
                writer.updateDocument(key, document);

            }

            // Optimize runs once after the whole batch, not once per entry.
            writer.optimize();
        } catch (Throwable e) {
            throw new SearchIndexException(e);
        } finally {
            // The writer is closed before its directory, and both are closed even after a failure;
            // when opening failed early, the closers receive nulls.
            LuceneIndexCloser.closeWriter(writer, directory);
            LuceneIndexCloser.closeDirectory(directory);
            contentAnalizer.close();
        }

    }

    public void index(Location conditions, VirtualFile entry, Set<String> tags) throws SearchIndexException {
        logUpdating(entry, tags);

        Analyzer contentAnalizer = new StandardAnalyzer();
        Directory directory = null;
        IndexWriter writer = null;
        IndexSearcher searcher = null;
        try {
            directory = directoryProvider.openDirectory(conditions);
            // A searcher is opened only on an existing index. A null searcher makes buildDocument
            // start a fresh document.
            searcher = IndexReader.indexExists(directory) ? new IndexSearcher(directory) : null;

            writer = new IndexWriter(directory, contentAnalizer, new IndexWriter.MaxFieldLength(maxFieldLength));

            // The stored document is reused when findDocument finds exactly one match. Content is
            // not stored, so it is extracted again.
            Document document = buildDocument(entry, searcher);
            // Tags are replaced, not merged: the given set becomes the full tag list, and an empty
            // set leaves the document untagged.
            replaceTags(document, tags);
            Term key = new Term(keyField, entry.getPath());
            writer.updateDocument(key, document);
            writer.optimize();

        } catch (Throwable e) {
            throw new SearchIndexException(e);
        } finally {
            LuceneIndexCloser.closeSearcher(searcher);
            LuceneIndexCloser.closeWriter(writer, directory);
            LuceneIndexCloser.closeDirectory(directory);
            contentAnalizer.close();
        }

    }

    public void index(Location conditions, VirtualFile entry) throws SearchIndexException {
        Analyzer contentAnalizer = new StandardAnalyzer();
        Directory directory = null;
        IndexWriter writer = null;
        try {
            directory = directoryProvider.openDirectory(conditions);

            // The false flag opens an existing index only. If there is none, the writer fails with
            // FileNotFoundException, which is caught below as nothing to remove.
            writer = new IndexWriter(directory, contentAnalizer, false, new IndexWriter.MaxFieldLength(maxFieldLength));

            // Removes the entry's own document and every document whose key lies under its path,
            // so removing a folder drops its whole subtree.
            writer.deleteDocuments(matchEntryQuery(entry));

            // The commit flushes the deletions first; expungeDeletes then merges the deleted
            // documents away without waiting for a later optimize.
            writer.commit();
            writer.expungeDeletes();
        } catch (FileNotFoundException e) {
            // No index at this location means nothing to delete, so the call only logs and returns
            // normally.
            logMissing(entry);

        } catch (Throwable e) {
            throw new SearchIndexException(e);
        } finally {
            LuceneIndexCloser.closeWriter(writer, directory);
            LuceneIndexCloser.closeDirectory(directory);
            contentAnalizer.close();
        }

    }

    public void clearIndex(Location conditions) throws SearchIndexException {
        try {
            // Removes this location's whole folder; the next write recreates it through
            // openDirectory.
            directoryProvider.deleteDirectory(conditions);
        } catch (Throwable e) {
            throw new SearchIndexException(e);
        }
    }

    public Collection<String> search(Location conditions, Query query) throws SearchIndexException {
        try {
            // query.accept(this) calls back into one of the to* methods below to build the Lucene
            // query. Each matched Document is then mapped through DocumentFieldEvaluator and
            // drained into the returned collection.
            return Algorithms.copy(TransformIterator.iterator(search(conditions, query.accept(this)), new DocumentFieldEvaluator()));
        } catch (Throwable e) {
            throw new SearchIndexException(e);
        }
    }

    public Collection<Document> search(Location conditions, org.apache.lucene.search.Query query) throws Exception {
        Directory directory = null;
        IndexSearcher searcher = null;
        try {
            directory = directoryProvider.openDirectory(conditions);
            // Searching a location that was never indexed yields an empty result instead of an
            // error.
            if (!IndexReader.indexExists(directory)) {
                return Collections.emptyList();
            }
            DocumentCollector collector = new DocumentCollector();
            searcher = new IndexSearcher(directory);
            searcher.search(query, collector);
            // The stored documents are fetched while the searcher is still open; finally closes it
            // only after this expression has been evaluated.
            return collector.fetchDocuments(searcher);
        } finally {
            LuceneIndexCloser.closeSearcher(searcher);
            LuceneIndexCloser.closeDirectory(directory);
        }
    }

    public List<String> listEntries(Location conditions, VirtualFile entry) throws SearchIndexException {
        List<String> tags = CollectionTools.newLinkedList();
        Directory directory = null;
        IndexSearcher searcher = null;
        try {
            directory = directoryProvider.openDirectory(conditions);
            if (!IndexReader.indexExists(directory)) {
                return tags;
            }

            searcher = new IndexSearcher(directory);
            // Null when no document matches the path or its subtree, or when several do; see
            // findDocument.
            Document document = findDocument(searcher, entry);
            if (document == null) {
                return tags;
            }

            // Tags come back in the order their fields were stored, one string per tag field.
            for (Field field : document.getFields(tagField)) {
                String tag = field.stringValue();
                tags.add(tag);

            }
            return tags;
        } catch (Throwable e) {
            throw new SearchIndexException(e);
        } finally {
            LuceneIndexCloser.closeSearcher(searcher);
            LuceneIndexCloser.closeDirectory(directory);
        }
    }

    public Map<String, Integer> getTermCounts(Location conditions) throws SearchIndexException {
        Map<String, Integer> tags = new HashMap<String, Integer>();
        Directory directory = null;
        IndexReader reader = null;
        TermEnum terms = null;
        try {
            directory = directoryProvider.openDirectory(conditions);
            if (!IndexReader.indexExists(directory)) {
                return Collections.emptyMap();
            }

            // Opened read-only, because only term statistics are read.
            reader = IndexReader.open(directory, true);
            terms = reader.terms();
            // Walks every term of every field and keeps only those of the tag field, so the cost
            // grows with the whole term dictionary. Example: a tag on three documents yields that
            // tag mapped to 3.
            while (terms.next()) {
                Term term = terms.term();
                if (tagField.equals(term.field())) {
                    tags.put(term.text(), terms.docFreq());
                }
            }
            return tags;
        } catch (Throwable e) {
            throw new SearchIndexException(e);
        } finally {
            LuceneIndexCloser.closeTermEnum(terms);
            LuceneIndexCloser.closeReader(reader);
            LuceneIndexCloser.closeDirectory(directory);
        }
    }

    public boolean isIndexed(Location conditions, VirtualFile entry) throws SearchIndexException {
        Directory directory = null;
        IndexSearcher searcher = null;
        try {
            directory = directoryProvider.openDirectory(conditions);
            if (!IndexReader.indexExists(directory)) {
                return false;
            }
            searcher = new IndexSearcher(directory);
            Document document = findDocument(searcher, entry);
            // An entry counts as indexed only while its stored size and millisecond timestamp
            // still match the file; a file that changed counts as not indexed.
            return document != null && !isOutdated(entry, document);
        } catch (Throwable e) {
            throw new SearchIndexException(e);
        } finally {
            LuceneIndexCloser.closeSearcher(searcher);
            LuceneIndexCloser.closeDirectory(directory);
        }
    }

    public boolean rename(Location conditions, String key, String value) throws SearchIndexException {
        Directory directory = null;
        IndexSearcher searcher = null;
        try {
            directory = directoryProvider.openDirectory(conditions);
            if (!IndexReader.indexExists(directory)) {
                return false;
            }

            searcher = new IndexSearcher(directory);

            // true when the entry with this key has content matching the pattern
            TopDocs hits = searcher.search(buildEntryQuery(key, value), 1);

            // totalHits counts every match even though only one hit is fetched, so the result is
            // true only when exactly one document has this key and a content term matches. Content
            // was analyzed with StandardAnalyzer, so the regex is tested against single lowercased
            // terms, not the raw text.
            return hits.totalHits == 1;
        } catch (Throwable e) {
            throw new SearchIndexException(e);
        } finally {
            LuceneIndexCloser.closeSearcher(searcher);
            LuceneIndexCloser.closeDirectory(directory);
        }
    }


    /*
     *  ======= querying begin =========
     */


    public org.apache.lucene.search.Query toWildcardQuery(KeywordQuery input) throws Exception {
        // The name is indexed unanalyzed, so the pattern is matched against the whole name and is
        // case-sensitive.
        return new WildcardQuery(new Term(nameField, input.getText()));
    }

    public org.apache.lucene.search.Query toNumberQuery(SizeQuery input) throws Exception {
        // NumberTools encodes longs as fixed-width strings whose text order equals numeric order,
        // so term ranges work as number ranges. Both ranges are exclusive. For size 100, case 2
        // matches 101 and above (below Long.MAX_VALUE), and case 3 matches 1 to 99, which leaves
        // out empty files.
        switch (OptionSwitchMap.cases[input.getOptions().ordinal()]) {
            case 1:
                return new TermQuery(new Term(numberField, NumberTools.longToString(input.getSize())));
            case 2:
                return new RangeQuery(
                        new Term(numberField, NumberTools.longToString(input.getSize())),
                        new Term(numberField, NumberTools.longToString(Long.MAX_VALUE)),
                        false);

            case 3:
                return new RangeQuery(
                        new Term(numberField, NumberTools.longToString(0)),
                        new Term(numberField, NumberTools.longToString(input.getSize())),
                        false);

            default:
                throw new Exception(strings[10] + input.getOptions());
        }
    }

    public org.apache.lucene.search.Query toDateQuery(DateQuery input) throws Exception {

        // Day resolution gives a yyyyMMdd string in GMT, the same form populateFields writes to
        // the date field, so comparisons ignore the time of day.
        String date = DateTools.timeToString(input.getDate().getTimeInMillis(), DateTools.Resolution.DAY);

        // Outer bounds for the open-ended ranges: the day of epoch millisecond 1 and the day of
        // Long.MAX_VALUE.
        String start = DateTools.timeToString(1, DateTools.Resolution.DAY);
        String end = DateTools.timeToString(Long.MAX_VALUE, DateTools.Resolution.DAY);

        // Both ranges are exclusive. Case 2 matches days strictly after the given day, and case 3
        // matches days strictly before it and after the first bound. Case 1 matches that day only.
        switch (OptionSwitchMap.cases[input.getOptions().ordinal()]) {
            case 1:
                return new TermQuery(new Term(dateField, date));
            case 2:
                return new RangeQuery(
                        new Term(dateField, date),
                        new Term(dateField, end),
                        false);

            case 3:
                return new RangeQuery(
                        new Term(dateField, start),
                        new Term(dateField, date),
                        false);

            default:
                throw new Exception(strings[10] + input.getOptions());
        }

    }

    public org.apache.lucene.search.Query toDateRangeQuery(DateRangeQuery input) throws Exception {
        String start = DateTools.timeToString(input.getStart().getTimeInMillis(), DateTools.Resolution.DAY);
        String end = DateTools.timeToString(input.getEnd().getTimeInMillis(), DateTools.Resolution.DAY);
        // Inclusive at both ends and at day resolution, so a range from day D to day D matches
        // every file changed on D, whatever the time.
        return new RangeQuery(new Term(dateField, start), new Term(dateField, end), true);
    }

    public org.apache.lucene.search.Query toParsedQuery(TextQuery input) throws Exception {
        Analyzer contentAnalizer = new StandardAnalyzer();
        try {
            // Uses the indexing analyzer so parsed words are normalized like the stored content. A
            // syntax error raises ParseException, which search wraps.
            return new QueryParser(contentField, contentAnalizer).parse(input.getText());
        } finally {
            contentAnalizer.close();
        }
    }

    public org.apache.lucene.search.Query toBooleanQuery(CompoundQuery input) throws Exception {
        BooleanQuery result = new BooleanQuery();
        for (Query query : input.getQueries()) {
            org.apache.lucene.search.Query part = query.accept(this);
            // Every part is MUST, so the result is an AND of all subqueries; nested compound
            // queries recurse through accept.
            result.add(part, BooleanClause.Occur.MUST);
        }
        return result;
    }

    public org.apache.lucene.search.Query toKeywordQuery(SearchQuery input) throws Exception {
        Analyzer contentAnalizer = new KeywordAnalyzer();
        try {
            // KeywordAnalyzer keeps each parsed term whole, so terms match the unanalyzed tag
            // values exactly, including case.
            return new QueryParser(tagField, contentAnalizer).parse(input.getText());
        } finally {
            contentAnalizer.close();
        }
    }

    /*
     *  ======= querying end =========
     */

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(strings[6]).append(directoryProvider);
        sb.append(strings[5]).append(indexName);
        sb.append(strings[7]).append(maxFieldLength);
        sb.append(strings[8]).append(textExtractor);
        sb.append('}');
        return sb.toString();

    }


    /*
     *  ======= commons =========
     */

    private Document buildDocument(VirtualFile entry, IndexSearcher searcher) throws Exception {
        // A null searcher means there is no index yet. Otherwise a stored document is reused only
        // when findDocument returns one, and populateFields and addContent add the current fields
        // to it.
        if (searcher != null) {
            Document document = findDocument(searcher, entry);
            if (document != null) {
                populateFields(document, entry);
                addContent(document, entry);
                return document;
            }
        }
        return newDocument(entry);
    }

    private Document findDocument(IndexSearcher searcher, VirtualFile entry) throws IOException {
        // Only the first hit is fetched, but totalHits counts all matches, so the result is null
        // when the path and its subtree match no documents or several.
        TopDocs hits = searcher.search(matchEntryQuery(entry), 1);
        return hits.totalHits == 1 ? searcher.doc(hits.scoreDocs[0].doc) : null;
    }

    private Document newDocument(VirtualFile entry) throws Exception {
        Document document = new Document();
        populateFields(document, entry);
        addContent(document, entry);
        return document;
    }

    private void populateFields(Document document, VirtualFile entry) {
        // Size uses NumberTools so the terms sort as numbers. Modification time is written twice:
        // by day for date queries, and by millisecond for the change check in isOutdated.
        String size = NumberTools.longToString(entry.getLength());
        String modified = DateTools.timeToString(entry.getLastModified(), DateTools.Resolution.DAY);
        String markTime = DateTools.timeToString(entry.getLastModified(), DateTools.Resolution.MILLISECOND);

        // Every field here is stored and unanalyzed, so each value is one exact term and can be
        // read back from hits.
        document.add(new Field(keyField, entry.getPath(), Store.YES, Index.NOT_ANALYZED));
        document.add(new Field(nameField, entry.getName(), Store.YES, Index.NOT_ANALYZED));
        document.add(new Field(numberField, size, Store.YES, Index.NOT_ANALYZED));
        document.add(new Field(dateField, modified, Store.YES, Index.NOT_ANALYZED));
        document.add(new Field(timestampField, markTime, Store.YES, Index.NOT_ANALYZED));
    }

    private void addContent(Document document, VirtualFile entry) throws IOException {
        // Files the extractor does not accept are indexed with metadata only.
        if (!textExtractor.matches(entry)) {
            return;
        }

        try {
            String text = textExtractor.extract(entry);
            document.add(new Field(contentField, text, Store.NO, Index.ANALYZED));
        } catch (Throwable e) {
            logger.log(Level.FINE, strings[9], e);
        }
    }

    private void replaceTags(Document document, Iterable<String> tags) {
        // Every tag field is removed first, so tags carried on a reused document do not remain.
        document.removeFields(tagField);
        for (String tag : tags) {
            document.add(new Field(tagField, tag, Store.YES, Index.NOT_ANALYZED));
        }
    }

    private boolean isOutdated(VirtualFile entry, Document document) {
        // A different size string or a different millisecond timestamp marks the document as
        // stale; the size check returns early.
        if (!NumberTools.longToString(entry.getLength()).equals(document.getField(numberField).stringValue())) {
            return true;
        }

        String actual = DateTools.timeToString(entry.getLastModified(), DateTools.Resolution.MILLISECOND);
        String indexed = document.getField(timestampField).stringValue();

        return !actual.equals(indexed);
    }

    private org.apache.lucene.search.Query matchEntryQuery(VirtualFile entry) {
        BooleanQuery query = new BooleanQuery();
        // Two SHOULD clauses form an OR: the exact path, or any path below it.
        query.add(new TermQuery(new Term(keyField, entry.getPath())), BooleanClause.Occur.SHOULD);
        query.add(matchPrefixQuery(entry), BooleanClause.Occur.SHOULD);
        return query;

    }

    private org.apache.lucene.search.Query matchPrefixQuery(VirtualFile entry) {
        String query = entry.getPath()
                + (entry.getPath().endsWith(PathTools.separator()) ? "" : PathTools.separator())
                + '*';
        return new WildcardQuery(new Term(keyField, query));
    }

    private org.apache.lucene.search.Query buildEntryQuery(String key, String asciiValue) {
        BooleanQuery query = new BooleanQuery();
        // Both clauses are MUST: the key must equal the path exactly, and some content term must
        // match the regex.
        query.add(new TermQuery(new Term(keyField, key)), BooleanClause.Occur.MUST);
        query.add(new RegexQuery(new Term(contentField, asciiValue)), BooleanClause.Occur.MUST);
        return query;
    }

    /*
     *  ======= logging =========
     */

    private void logStartup() {
        // The level checks mean toString runs only when CONFIG output is enabled.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[3]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logIndexing(VirtualFile entry) {
        // As in the other log helpers, the level check skips String.format when FINE is off.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[11], entry.getPath()));
        }
    }

    private void logUpdating(VirtualFile entry, Set<String> tags) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[4], entry.getPath(), tags));
        }
    }

    private void logMissing(VirtualFile entry) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[0], entry.getPath()));
        }
    }

    private static char[] decodeChars(String strings) {
        char[] chars = strings.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x19;
                    break;
                case 1:
                    chars[i] ^= 0x4e;
                    break;
                case 2:
                    chars[i] ^= 0xd;
                    break;
                case 3:
                    chars[i] ^= 0x6c;
                    break;
                default:
                    chars[i] ^= 0x51;
                    break;
            }
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };
}
