/*
 * Maps index locations to folders on disk and opens or deletes them as Lucene directories. A
 * Location is given this object as its visitor, and one of the resolve methods builds the File
 * under the deploy path. openDirectory and deleteDirectory then create or remove that folder.
 * Every folder lies under basePath/<location dir>/<indexDirName>, and content and meta indexes sit
 * one level deeper.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable;

import java.io.File;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class IndexStorage implements
        IndexStorageProvider,
        StringQueryVisitor,
        NamedPathQueryVisitor,
        FilePathQueryVisitor {

    /**
     * Set once in the constructor, and each is asserted non-null there.
     */
    private final String basePath;
    private final String indexDirName;
    private final String contentDir;
    private final String metaDir;


    public IndexStorage(String deployPath, String indexDirName, String contentDirName, String metaDirName) {
        Assert.notNull(deployPath);
        this.basePath = deployPath;
        Assert.notNull(indexDirName);
        this.indexDirName = indexDirName;
        Assert.notNull(contentDirName);
        this.contentDir = contentDirName;
        Assert.notNull(metaDirName);
        this.metaDir = metaDirName;
    }

    public Directory openDirectory(Location conditions) throws IndexException {
        try {
            // The visit result is cast to File, so a location that resolves to anything else fails
            // here with ClassCastException, which is wrapped like any other error.
            File path = (File) conditions.accept(this);
            // The folder is created before opening, so an index can be written to a location whose
            // path did not exist yet.
            FileTools.createDirectory(path);
            return FSDirectory.getDirectory(path);
        } catch (Exception e) {
            throw new IndexException(e);
        }
    }

    public void deleteDirectory(Location conditions) throws IndexException {
        try {
            File path = (File) conditions.accept(this);
            // Only an existing folder is deleted, so clearing a location that was never indexed
            // succeeds without error.
            if (path.exists()) {
                FileTools.delete(path, true);
            }
        } catch (Exception e) {
            throw new IndexException(e);
        }
    }

    public Object resolveBaseFile(StringQuery query) throws Exception {
        try {
            // Example: basePath /srv and value a give /srv/a/<indexDirName>, which is the root of
            // that location's index with no content or meta subfolder.
            File base = new File(basePath, query.getValue());
            return new File(base, indexDirName);
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    /**
     * Any failure is rethrown as VisitorException. In openDirectory and deleteDirectory, whatever
     * escapes accept becomes an IndexException.
     */
    public File resolveContentFile(NamedPathQuery query) throws Exception {
        try {
            return resolveFile(query.getDirectory(), contentDir, query.getPattern());
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    public File resolveMetaFile(FilePathQuery input) throws Exception {
        try {
            return resolveFile(input.getRoot(), metaDir, input.getFileName());
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(strings[1]).append(basePath).append(strings[2]).append(contentDir).append('\'');
        sb.append(strings[0]).append(metaDir).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Builds basePath/directory/indexDirName/subDir/filename. For example, /srv, a, idx, content
     * and f give /srv/a/idx/content/f. Both resolveContentFile and resolveMetaFile go through here
     * and differ only in subDir.
     */
    public File resolveFile(String directory, String subDir, String filename) throws Exception {
        File dir = new File(basePath, directory);
        File indexdir = new File(dir, indexDirName);
        File contentDirFile = new File(indexdir, subDir);
        return new File(contentDirFile, filename);
    }

    private static char[] decodeChars(String strings) {
        char[] chars = strings.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x6e;
                    break;
                case 1:
                    chars[i] ^= 0x6c;
                    break;
                case 2:
                    chars[i] ^= 0x11;
                    break;
                case 3:
                    chars[i] ^= 0x45;
                    break;
                default:
                    chars[i] ^= 0x21;
                    break;
            }
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
}
