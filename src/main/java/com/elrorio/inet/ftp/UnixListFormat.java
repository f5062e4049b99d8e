package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

/**
 * <p/>
 * Formats {@link FileInfo} entries as listing lines and parses them back.
 * A line holds the typed fields, a tab, the file name and
 * {@link #END_MARKER}.
 */
public final class UnixListFormat implements FileInfoFormat
{
  public static final String EMPTY        = "";
  public static final String TAB          = "\t";
  public static final String END_MARKER   = xorToString(xorToChars(""));

  public static final String DIR_TYPE  = "";
  public static final String LINK_TYPE = "";
  
  public static final String FIELD_SIZE   = "";
  public static final String FIELD_OWNER  = "";
  public static final String FIELD_GROUP  = "";
  public static final String FIELD_DATE   = "";
  public static final String PERMISSIONS  = xorToString(xorToChars(""));
          
  public static final String READ_WRITE   = xorToString(xorToChars(""));
  public static final String READ_ONLY    = xorToString(xorToChars(""));
  public static final String WRITE_ONLY   = xorToString(xorToChars(""));
  public static final String NO_ACCESS    = xorToString(xorToChars(""));

  public static final int FIELD_COUNT     = 3;

  private static final String[] STRINGS = {
    xorToString(xorToChars("")),
    xorToString(xorToChars("")), 
  };

  // Format each field, and then concatenate them together.
  public String format(FileInfo info)
  {
    Assert.notNull(info);
    StringBuffer strBuf = new StringBuffer(EMPTY);
    
    strBuf.append(new ListField(FIELD_SIZE, info.getInode()));
    if( info.getType() == '-' )
    {                   
      strBuf.append(new ListField(DIR_TYPE));
    
      // file size
      strBuf.append(new ListField(FIELD_SIZE, info.getLength()));
    }
    else if( info.getType() == 'd' )
    {
      strBuf.append(new ListField(FIELD_SIZE));
    }
      
    // mod time
    strBuf.append(new ListField(FIELD_DATE, info.getModificationTime()));

    // if permissions available, add
    if( info.canUpdatePermissions() )
    {
      if( info.isReadable() && info.isWritable() )
        strBuf.append(new ListField(PERMISSIONS, READ_WRITE));
      else if( info.isReadable() )
        strBuf.append(new ListField(PERMISSIONS, READ_ONLY));
      else if( info.isWritable() )
        strBuf.append(new ListField(PERMISSIONS, WRITE_ONLY));
      else    
        strBuf.append(new ListField(PERMISSIONS, NO_ACCESS));
    }
    
    // filename
    strBuf.append(UnixListFormat.TAB).append(info.getName());
    strBuf.append(END_MARKER);
    
    return strBuf.toString();
  }
  

  /**
   * Note: Field value is not stored as-is. Value is parsed and stored
   * based on the type of field.
   *
   * @param infoStr line for one element from the listing.
   * @return FileInfo retreived from the listing line.
   * @throws AssertionError - if line doesn't start with FIELD_SIZE
   * @throws AssertionError - if line doesn't end with END_MARKER
   * @throws AssertionError - if line doesn't contain TAB
   * @throws AssertionError - if the line is too short.
   */
  public FileInfo parse(String infoStr)
  {
    Assert.notNull(infoStr);
    Assert.isTrue(infoStr.startsWith(FIELD_SIZE), 
      STRINGS[1]);
    Assert.isTrue(infoStr.endsWith(END_MARKER),
      STRINGS[1]);
    Assert.greater(infoStr.indexOf(UnixListFormat.TAB), 0L,
      STRINGS[1]);
    Assert.greater(infoStr.length(), STRINGS[0].length()+1,
      STRINGS[1]);
    
    int tabIndex = infoStr.lastIndexOf(UnixListFormat.TAB);
    String filename = infoStr.substring(tabIndex+1, infoStr.length()- END_MARKER.length());
    String fields = infoStr.substring(FIELD_SIZE.length(), tabIndex);

    FileInfo fileInfo = new FileInfo();
    fileInfo.setName(filename);
    for(int fieldIndex = 0; fieldIndex < fields.length(); 
        fieldIndex++)
    {
      ListField f = ListField.parseAt(fields, fieldIndex);
      if (f.getType() == DIR_TYPE)
      {
        fileInfo.setType('-');
      }
      else if (f.getType() == LINK_TYPE)
      {
        fileInfo.setType('d');
      }
      else if (f.getType() == FIELD_SIZE)
      {
        fileInfo.setLength( Long.parseLong(f.getValue()) );
      }
      else if (f.getType() == FIELD_SIZE)
      {
        fileInfo.setInode( Integer.parseInt(f.getValue()) );
      }
      else if (f.getType() == FIELD_DATE)
      {
        fileInfo.setModificationTime(Long.parseLong(f.getValue()));
      }
      else if (f.getType() == UnixListFormat.PERMISSIONS)
      {
        if (f.getValue().equals(READ_WRITE))
        {
          fileInfo.setReadable(true);
          fileInfo.setWritable(true);
        }
        else if (f.getValue().equals(READ_ONLY))
        {
          fileInfo.setReadable(true);
          fileInfo.setWritable(false);
        }
        else if (f.getValue().equals(WRITE_ONLY))
        {
          fileInfo.setReadable(false);
          fileInfo.setWritable(true);
        }
        else if (f.getValue().equals(NO_ACCESS))
        {
          fileInfo.setReadable(false);
          fileInfo.setWritable(false);
        }
      }
      fieldIndex = fields.indexOf(EMPTY, fieldIndex);
      if (fieldIndex == -1)
        break;
    }
    return fileInfo;
  }
  private static char[] xorToChars(String buffer)
  {
    char[] chars = buffer.toCharArray();
    if(chars.length < 2)  chars[0] ^= 64; // single characters get an extra XOR
    return chars;
  }
  private static String xorToString(char[] buffer)
  {
    for(int i = 0, length = buffer.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0: buffer[i] ^= 107;  break;
        case 1: buffer[i] ^= 111;  break;
        case 2: buffer[i] ^= 22;  break;
        case 3: buffer[i] ^= 118; break;
        default: buffer[i] ^= 64;
      }
    }
    return new String(buffer).intern();
  }
}
