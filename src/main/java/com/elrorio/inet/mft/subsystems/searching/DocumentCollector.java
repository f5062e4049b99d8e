/*
 * Records the document number of each hit while a search runs, ignoring scores, and afterwards
 * loads each stored document from a searcher in hit order.
 */
package com.elrorio.inet.mft.subsystems.searching;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.IndexSearcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects every hit of a search, then fetches the hits' documents.
 */
public class DocumentCollector extends HitCollector {

    /**
     * Document numbers in the order the search reported them; each reported hit adds one entry.
     */
    private final List<Integer> hits = new ArrayList<Integer>();

    public void collect(int doc, float score) {
        hits.add(doc);
    }

    /**
     * Call after the search has finished, with a searcher over the same index, because Lucene
     * document numbers only refer to documents within that index.
     */
    public Collection<Document> fetchDocuments(IndexSearcher searcher) throws IOException {
        List<Document> documents = new ArrayList<Document>(hits.size());
        for (int doc : hits) {
            documents.add(searcher.doc(doc));
        }
        return documents;
    }
}
