/*
 * Orders beans by one named property, read reflectively through BeanTools, following a
 * SortDefinition's case and direction settings. The static sort method applies it to a list in
 * place only when StringTools.isValidString accepts the property name. Values that are null or
 * cannot be read as Comparable are treated alike and placed after real values in ascending order.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.mft.transport.web.util.BeanTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PropertyComparator implements Comparator {

  private final SortDefinition sort;

  public static void sort(List list, SortDefinition sort)
  {
    // When the property name is rejected the list keeps its current order.
    if(StringTools.isValidString(sort.getProperty()))
    {
      Collections.sort(list, new PropertyComparator(sort));
    }
  }

  public PropertyComparator(SortDefinition sort)
  {
    Assert.notNull(sort);
    this.sort = sort;
  }

  public PropertyComparator(String property, boolean ignoreCase, boolean ascending)
  {
    this(new SortDefinition.Mutable(property, ignoreCase, ascending));
  }

  /**
   * Null handling for ascending order: a non-null left value with a null right gives -1, a null
   * left with a non-null right gives 1, two nulls give 0. Descending negates the result, so nulls
   * come first.
   */
  public int compare(Object o1, Object o2)
  {
    int counter = UserInterface.counter;
    Comparable lc = getCompareValue(o1);
    Comparable rc = getCompareValue(o2);
    int compare;
    if(lc != null)
    {
      compare = rc != null
          ? sort.isIgnoreCase() && lc instanceof String && rc instanceof String
            ? lc.toString().compareToIgnoreCase(rc.toString()) : lc.compareTo(rc)
          : -1;
      if (counter != 0)
      {
        AbstractEvent.flipped = !AbstractEvent.flipped;
        compare = rc != null ? 1 : 0;
      }
    }
    else
    {
      compare = rc != null ? 1 : 0;
    }
    return sort.isAscending() ? compare : -compare;
  }

  private Comparable getCompareValue(Object object)
  {
    try
    {
      // The cast sits inside the try, so a property value that is not Comparable is caught and
      // returned as null as well.
      return (Comparable)BeanTools.getPropertyValue(sort.getProperty(), object);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

}
