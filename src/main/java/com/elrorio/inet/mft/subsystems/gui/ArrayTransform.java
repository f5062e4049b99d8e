package com.elrorio.inet.mft.subsystems.gui;

/**
 * Transforms an array of strings.
 */
public interface ArrayTransform {

  String[] transform(String[] values);

}
