package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

/**
 * <p/>
 * Each listing line consists of fields. Each field has a type, and a
 * value. <code>ListField</code> is used to represent each field of a listing.
 * Field types are constants defined in {@link UnixListFormat}.<br>
 * <br>
 * Value is never stored as-is.
 */
class ListField
{
  private String  type;
  private String  value;

  private static final String[] STRINGS = {
    xorToString(xorToChars("")),
    xorToString(xorToChars("")),
    xorToString(xorToChars("")),
    xorToString(xorToChars("")),
  };

  /**
   * @param line               line from listing
   * @param index              position within line
   * @return ListField - newly created ListField.
   * @throws AssertionError - if index is not in range.
   * @throws AssertionError - if field at index does not end with
   *                          {@link UnixListFormat#EMPTY}
   */
  public static ListField parseAt(String line, int index)
  {
    Assert.notNull(line);
    Assert.inRangeInclusive(
      index, 0L, line.length(), STRINGS[0]);
    Assert.less(index, line.indexOf(UnixListFormat.EMPTY, index),
      STRINGS[2]);
    
    String fieldType = UnixListFormat.EMPTY;
    String value     = UnixListFormat.EMPTY;
    
    if(line.startsWith(UnixListFormat.DIR_TYPE, index))
    {
      fieldType = UnixListFormat.DIR_TYPE;
    }
    else if(line.startsWith(UnixListFormat.LINK_TYPE, index))
    {
      fieldType = UnixListFormat.LINK_TYPE;
    }
    else if(line.startsWith(UnixListFormat.FIELD_SIZE, index))
    {
      fieldType = UnixListFormat.FIELD_SIZE;
    }
    else if(line.startsWith(UnixListFormat.FIELD_SIZE, index))
    {
      fieldType = UnixListFormat.FIELD_SIZE;
    }
    else if(line.startsWith(UnixListFormat.FIELD_DATE, index))
    {
      fieldType = UnixListFormat.FIELD_DATE;
    }
    else if(line.startsWith(STRINGS[1], index))
    {
      fieldType = STRINGS[1];
    }
    
    index += fieldType.length();
    value = line.substring(index, line.indexOf(UnixListFormat.EMPTY, index));

    return new ListField(fieldType, value);
  }

  /**
   * @param   fieldType   {@link UnixListFormat#DIR_TYPE} /
   *                      {@link UnixListFormat#LINK_TYPE} /
   *                      {@link UnixListFormat#FIELD_SIZE} /
   *                      {@link UnixListFormat#FIELD_DATE} /
   *                      {@link UnixListFormat#PERMISSIONS} 
   * @param   fieldValue  value of the field.
   * @throws  AssertionError - if fieldType is null. 
   * @throws  AssertionError - if fieldValue is null. 
   */
  public ListField( String fieldType, String fieldValue )
  {
    Assert.notNull(fieldType);
    Assert.notNull(fieldValue);
    type  = fieldType;
    setValue( fieldValue );
  }

  /**
   * @param   fieldType   {@link UnixListFormat#DIR_TYPE} /
   *                      {@link UnixListFormat#LINK_TYPE} /
   *                      {@link UnixListFormat#FIELD_SIZE} /
   *                      {@link UnixListFormat#FIELD_DATE} /
   *                      {@link UnixListFormat#PERMISSIONS} }.
   * @param   value  value of the field.
   * @throws  AssertionError - if fieldType is null. 
   */
  public ListField( String fieldType, long value )
  {
    this( fieldType, Long.toString(value) );
  }
  
  /**
   * @param   fieldType    {@link UnixListFormat#DIR_TYPE} /
   *                      {@link UnixListFormat#LINK_TYPE} /
   *                      {@link UnixListFormat#FIELD_SIZE} /
   *                      {@link UnixListFormat#FIELD_DATE} /
   *                      {@link UnixListFormat#PERMISSIONS} }.
   * @throws  AssertionError - if fieldType is null. 
   */
  public ListField( String fieldType )
  {
    this( fieldType, UnixListFormat.EMPTY );
  }

  /** @return  field type */
  public String getType()
  {
    return type;
  }

  /** @return  field value */
  public String getValue()
  {
    return value;
  }

  /**
   * @param   newValue  value to set for the field.
   * @throws  AssertionError - if newValue contains a tab. 
   */
  public void setValue(String newValue)
  {
    Assert.isTrue((newValue.indexOf(UnixListFormat.TAB)==-1), 
      STRINGS[3]);
    if ((type == UnixListFormat.DIR_TYPE)||
        (type == UnixListFormat.LINK_TYPE)) 
    {
      value = UnixListFormat.EMPTY;
    }
    else if(type == STRINGS[1])
    {
      value = newValue.substring(0,3);
    }
    else if(type == UnixListFormat.FIELD_SIZE)
    {
      value = newValue;
    }
    else // numeric value
    {
      value = Long.valueOf(newValue).toString();
    }
  }
  
  /**
   * @return String format of the element:fieldType + value
   */
  public String toString()
  {
    return type + value + UnixListFormat.EMPTY;
  }
  private static char[] xorToChars(String buffer)
  {
    char[] chars = buffer.toCharArray();
    if(chars.length < 2)  chars[0] ^= 30; // single characters get an extra XOR
    return chars;
  }
  private static String xorToString(char[] buffer)
  {
    for(int i = 0, length = buffer.length; i < length; i++)
    {
      switch(i % 5)
      {
        case 0: buffer[i] ^= 58;  break;
        case 1: buffer[i] ^= 17;  break;
        case 2: buffer[i] ^= 95;  break;
        case 3: buffer[i] ^= 85; break;
        default: buffer[i] ^= 30;
      }
    }
    return new String(buffer).intern();
  }
}
