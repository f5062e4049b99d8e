/*
 * Handler contract whose single callback receives an AdviceQuery message.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface AdviceQueryVisitor extends Visitor {
    public void visit(AdviceQuery adviceQuery);
}
