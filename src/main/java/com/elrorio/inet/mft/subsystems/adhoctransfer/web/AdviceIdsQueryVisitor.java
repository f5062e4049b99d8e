/*
 * Handler contract whose single callback receives an AdviceIdsQuery message.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface AdviceIdsQueryVisitor extends Visitor {
    public void visit(AdviceIdsQuery adviceQueryByIds);
}
