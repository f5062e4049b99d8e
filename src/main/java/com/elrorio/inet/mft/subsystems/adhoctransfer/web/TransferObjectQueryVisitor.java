/*
 * Handler contract whose single callback receives a TransferObjectQuery message.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface TransferObjectQueryVisitor extends Visitor {
    public void visit(TransferObjectQuery sendQuery);
}
