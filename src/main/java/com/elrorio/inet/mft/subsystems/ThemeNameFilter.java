/*
 * Predicate matching web themes whose name equals the given one, ignoring case. A null theme name
 * simply does not match.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.util.functor.UnaryPredicate;

class ThemeNameFilter extends UnaryPredicate<WebTheme> {

  private final String name;

  ThemeNameFilter(String name) {
    this.name = name;
  }

  @Override
  public boolean evaluate(WebTheme webTheme) {
    return name.equalsIgnoreCase(webTheme.getName());
  }


}
