/*
 * Handler contract whose single callback receives a TransferDetailsRequest message.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface AdviceVisitor extends Visitor {
    public void visit(TransferDetailsRequest advice);
}
