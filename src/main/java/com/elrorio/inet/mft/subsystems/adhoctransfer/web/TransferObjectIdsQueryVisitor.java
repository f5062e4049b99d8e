/*
 * Handler contract whose single callback receives a TransferObjectIdsQuery message.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface TransferObjectIdsQueryVisitor extends Visitor {
    public void visit(TransferObjectIdsQuery transferIdsQuery);
}
