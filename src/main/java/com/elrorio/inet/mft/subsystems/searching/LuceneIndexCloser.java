/*
 * Static helpers that close index writers, directories, searchers, readers and term enumerations,
 * swallowing every exception so that cleanup in finally blocks never hides the first error. Each
 * helper accepts null and then does nothing.
 */
package com.elrorio.inet.mft.subsystems.searching;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;

/**
 * Closes the parts of an index quietly; a writer that fails to close leaves its directory unlocked.
 */
final class LuceneIndexCloser {

    /**
     * Never instantiated; only the static helpers are used.
     */
    private LuceneIndexCloser() {
    }

    static void closeWriter(IndexWriter writer, Directory directory) {
        if (writer == null) {
            return;
        }
        try {
            // If close fails, the writer may still hold the directory's write lock.
            writer.close();
        } catch (Exception e) {
            try {
                // Releasing that lock lets a later writer open the index. With a null directory
                // the lock is left as it is.
                if (directory != null && IndexWriter.isLocked(directory)) {
                    IndexWriter.unlock(directory);
                }
            } catch (Exception ignored) {
            }
        }
    }

    static void closeDirectory(Directory directory) {
        try {
            if (directory != null) {
                directory.close();
            }
        } catch (Exception ignored) {
        }
    }

    static void closeSearcher(IndexSearcher searcher) {
        try {
            if (searcher != null) {
                searcher.close();
            }
        } catch (Exception ignored) {
        }
    }

    static void closeReader(IndexReader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Exception ignored) {
        }
    }

    static void closeTermEnum(TermEnum terms) {
        try {
            if (terms != null) {
                terms.close();
            }
        } catch (Exception ignored) {
        }
    }
}
