/*
 * Names the index location of a whole domain by one value, resolved through a visitor's
 * resolveBaseFile.
 */
package com.elrorio.inet.mft.subsystems.searching;

/**
 * The index location of a whole domain.
 */
public class StringQuery implements Location<StringQueryVisitor> {

    private final String value;

    public StringQuery(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * A VisitorException passes through unchanged, and any other exception is wrapped in one.
     */
    public Object accept(StringQueryVisitor visitor) throws VisitorException {
        try {
            return visitor.resolveBaseFile(this);
        } catch (VisitorException e) {
            throw e;
        } catch (Exception e) {
            throw new VisitorException(e);
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
