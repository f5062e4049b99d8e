package com.elrorio.inet.mft.transport.web;

/**
 * Read-only sort criteria: the property name to compare, whether strings compare
 * case-insensitively, and the direction. Mutable is a settable implementation that
 * PropertyComparator also builds from plain arguments.
 */
public interface SortDefinition {

  String getProperty();

  boolean isIgnoreCase();

  boolean isAscending();

  public static class Mutable implements SortDefinition {
    private String property;
    private boolean ignoreCase;
    private boolean ascending;

    public Mutable(String property, boolean ignoreCase, boolean ascending)
    {
      // Goes through the setters so the null-to-empty rule for the property also holds at
      // construction.
      setProperty(property);
      setIgnoreCase(ignoreCase);
      setAscending(ascending);
    }

    public String getProperty()
    {
      return property;
    }

    public void setProperty(String property)
    {
      // A null name is stored as an empty string, so getProperty on a Mutable never returns null.
      this.property = property != null ? property : "";
    }

    public boolean isIgnoreCase()
    {
      return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase)
    {
      this.ignoreCase = ignoreCase;
    }

    public void setAscending(boolean ascending)
    {
      this.ascending = ascending;
    }

    public boolean isAscending()
    {
      return ascending;
    }
  }

}
