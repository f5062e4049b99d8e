/*
 * Adds no methods of its own and only inherits the LuceneQueryBuilder contract.
 */
package com.elrorio.inet.mft.subsystems.searching;

public interface CompoundQueryVisitor extends LuceneQueryBuilder {
}
