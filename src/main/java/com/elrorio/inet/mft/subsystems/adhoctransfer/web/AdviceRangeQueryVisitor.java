/*
 * Handler contract whose single callback receives an AdviceRangeQuery message.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface AdviceRangeQueryVisitor extends Visitor {
    public void visit(AdviceRangeQuery adviceExpiredQuery);
}
