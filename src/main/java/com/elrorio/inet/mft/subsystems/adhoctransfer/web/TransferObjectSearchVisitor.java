package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface TransferObjectSearchVisitor extends Visitor {
    public void visit(TransferObjectSearch recipientsSearch);
}
