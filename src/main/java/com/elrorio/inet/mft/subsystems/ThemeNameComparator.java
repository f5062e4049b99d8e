/*
 * Orders themes by name with String.compareTo, so the order is case-sensitive and a null name
 * throws.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;

import java.util.Comparator;

class ThemeNameComparator implements Comparator<WebTheme> {

    ThemeNameComparator() {
    }

    public int compare(WebTheme t1, WebTheme t2) {
        return t1.getName().compareTo(t2.getName());
    }

}
