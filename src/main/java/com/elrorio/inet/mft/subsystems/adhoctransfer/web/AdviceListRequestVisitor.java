/*
 * Handler contract whose single callback receives an AdviceListRequest message.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface AdviceListRequestVisitor extends Visitor {
    public void visit(AdviceListRequest adviceListRequest);
}
