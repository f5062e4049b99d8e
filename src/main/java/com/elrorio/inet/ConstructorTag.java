package com.elrorio.inet;

/**
 * Tag that gives code outside a class access to its private constructor.
 */
final class ConstructorTag {
}
