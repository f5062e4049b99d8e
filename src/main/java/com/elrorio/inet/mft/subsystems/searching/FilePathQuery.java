/*
 * Names an index location by a root and a file name, and resolves it through a visitor's
 * resolveMetaFile.
 */
package com.elrorio.inet.mft.subsystems.searching;

/**
 * The index location of an account of a domain.
 */
public class FilePathQuery implements Location<FilePathQueryVisitor> {

    private final String root;
    private final String fileName;

    public FilePathQuery(String root, String fileName) {
        this.root = root;
        this.fileName = fileName;
    }

    public String getRoot() {
        return root;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * A VisitorException passes through unchanged, and any other exception is wrapped in one, so
     * callers handle a single exception type.
     */
    public Object accept(FilePathQueryVisitor visitor) throws VisitorException {
        try {
            return visitor.resolveMetaFile(this);
        } catch (VisitorException e) {
            throw e;
        } catch (Exception e) {
            throw new VisitorException(e);
        }
    }

    @Override
    public String toString() {
        // For example, root "d" and file name "a" give "d/a"; a null part prints as "null".
        return root + '/' + fileName;
    }
}
