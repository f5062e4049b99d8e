/*
 * Copies the attributes of a SAX element into a map from qualified name to value.
 */
package com.elrorio.util.io.xml.bean;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Helpers for SAX parsing.
 */
public class SAXTools {

    public static Map<String, String> attributes2Map(Attributes attributes) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < attributes.getLength(); i++) {
            // A repeated qualified name keeps its last value; namespace URIs and local names are
            // not kept.
            map.put(attributes.getQName(i), attributes.getValue(i));
        }
        return map;
    }
}
