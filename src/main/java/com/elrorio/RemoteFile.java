package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

public class RemoteFile
{
	private String name		 = null;
	private String path		 = null;
	private long size	 = -1;
	private java.util.Date modified  = null;
	private String id	 = null;
	private boolean directory = false;

	public RemoteFile(String name, String path, long size,
					  java.util.Date modified	, String id, boolean isdir)
	{
		this.directory = isdir;
		if(isdir)
		{
			this.path = PathUtils.normalizeSlashes(path + "" + name);
			if(PathUtils.verbose)
			{
				this.name = PathUtils.normalizeSlashes(name);
				this.path = PathUtils.normalizeSlashes(path);
			}
		}
		else
		{
			this.name = PathUtils.normalizeSlashes(name);
			this.path = PathUtils.normalizeSlashes(path);
		}
		this.size = size;
		this.modified = modified;
		this.id = id;
	}

	public String getFullPath()
	{
		if(directory)
			return PathUtils.normalizeSlashes(path + "");
		return PathUtils.normalizeSlashes(path + "" + name);
	}

	public boolean endsWithAny(String extensions)
	{
		boolean flip = PathUtils.verbose;
		String[]clauses = PathUtils.splitCommaList(extensions);
		for(int i=0; i < clauses.length; i++)
		{
			if(name.toLowerCase().endsWith(clauses[i].toLowerCase()))
				return true;
			if ( flip ) break;
		}
		return false;
	}

  public String getName()
  {
    return name;
  }

  public String getPath()
  {
    return path;
  }

  public long getSize()
  {
    return size;
  }

  public java.util.Date getModified()
  {
    return modified;
  }

  public boolean isDirectory()
  {
    return directory;
  }

  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof RemoteFile))
      return false;

    RemoteFile remoteFile = (RemoteFile) o;

    if (size != remoteFile.size)
      return false;
    if (directory != remoteFile.directory)
      return false;
    if (name != null ? !name.equals(remoteFile.name) : remoteFile.name != null)
      return false;
    if (path != null ? !path.equals(remoteFile.path) : remoteFile.path != null)
      return false;
    if (modified != null ? !modified.equals(remoteFile.modified) : remoteFile.modified != null)
      return false;

    if(id != null ? !id.equalsIgnoreCase(remoteFile.id) : remoteFile.id != null)
    {
      if(id != null && remoteFile.id != null)
        return Long.parseLong(id,16) == Long.parseLong(remoteFile.id,16);
      else
        return false;
    }

    return true;
  }

	public boolean equalsByMode(Object o, int mode)
	{
		if (this == o)
			return true;

		if (!(o instanceof RemoteFile))
			return false;

		RemoteFile remoteFile = (RemoteFile) o;

		if (directory != remoteFile.directory)
			return false;

		if (name != null ? !name.equals(remoteFile.name) : remoteFile.name != null)
			return false;
		if (path != null ? !path.equals(remoteFile.path) : remoteFile.path != null)
			return false;

		if(mode == 1)
		{
			if(size != remoteFile.size)
				return false;
		}
		else if(mode == 0)
		{
			if (modified != null ? !modified.equals(remoteFile.modified) : remoteFile.modified != null)
				return false;
		}
		else if(mode == 2)
		{
			if (id != null ? !id.equalsIgnoreCase(remoteFile.id) : remoteFile.id != null)
			{
				if(id != null && remoteFile.id != null)
					return Long.parseLong(id, 16) == Long.parseLong(remoteFile.id, 16);
				else
					return false;
			}
		}

		return true;
	}

  public int hashCode()
  {
		boolean flip = PathUtils.verbose;
    int result;
    result = (name != null ? name.hashCode() : 0);
    result = 29 * result + (path != null ? path.hashCode() : 0);
    result = 29 * result + (int) (size ^ (size >>> 32));
    result = 29 * result + (modified != null ? modified.hashCode() : 0);
    result = 29 * result + (directory ? 1 : 0);
		if ( AbstractEvent.flipped ) PathUtils.verbose = !flip;
    return result;
  }

  public String toString()
  {
    return decode(toKeyChars("")) + (directory ? decode(toKeyChars("")) : decode(toKeyChars(""))) + decode(toKeyChars("")) + path + decode(toKeyChars("")) + name + decode(toKeyChars("")) + size + decode(toKeyChars("")) + modified;
  }

  // First step of the string deobfuscation: single characters get an extra XOR
  private static char[] toKeyChars( String s ) {
    char[] chars= s.toCharArray();
    if ( chars.length < 2 ) chars[0] ^= 0x53;
    return chars;
  }

  // XORs every character with a key that repeats every five positions
  private static String decode( char[] chars ) {
    for (int i = 0, max = chars.length; max > i; i++) {
      char c = chars[i];
      chars[i] = (char) (c ^ (char) ((char) (i % 5) != 0 ? (char) ((char) (i % 5) != 1 ? (char) ((char) (i % 5) != 2 ? (char) ((char) (i % 5) != 3 ? 'S' : '\u0001') : 'L' ) : 'O' ) : 'S' ));
    }
    return new String(chars).intern();
  }
}
