/*
 * Names an index location by a directory and a pattern, and resolves it through a visitor's
 * resolveContentFile.
 */
package com.elrorio.inet.mft.subsystems.searching;

/**
 * The index location of a group of a domain.
 */
public class NamedPathQuery implements Location<NamedPathQueryVisitor> {

    private final String directory;
    private final String pattern;

    public NamedPathQuery(String directory, String pattern) {
        this.directory = directory;
        this.pattern = pattern;
    }

    public String getDirectory() {
        return directory;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * A VisitorException passes through as thrown, and any other exception is wrapped in one.
     */
    public Object accept(NamedPathQueryVisitor visitor) throws VisitorException {
        try {
            return visitor.resolveContentFile(this);
        } catch (VisitorException e) {
            throw e;
        } catch (Exception e) {
            throw new VisitorException(e);
        }
    }

    @Override
    public String toString() {
        // For example, directory "d" and pattern "g" print as "d/g".
        return directory + '/' + pattern;
    }
}
