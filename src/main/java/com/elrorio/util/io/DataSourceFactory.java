/*
 * Contract for building a data source from a key value, with CreationException as the checked
 * failure and dispose for releasing whatever the factory holds.
 */
package com.elrorio.util.io;

public interface DataSourceFactory<T>
{


  DataSource create(T t)
    throws CreationException;

  void dispose();

  public static class CreationException
    extends Exception
  {
    public CreationException() {}

    public CreationException(String message)
    {
      super(message);
    }

    public CreationException(String message, Throwable cause)
    {
      super(message, cause);
    }

    public CreationException(Throwable cause)
    {
      super(cause);
    }
  }
}
