/*
 * Declares one visit overload per command node class, so code that walks a parsed script can give
 * each command its own handling. Java picks the overload from the static type of the argument,
 * which is why each node's accept passes this: the call binds to the node's own class. Every
 * method may throw FTCLException, which accept rethrows to its caller, and each shown accept
 * passes the data argument and the result through unchanged.
 */
package com.elrorio.ftcl;

/**
 * Visits the commands of a parsed FTCL script.
 */
public interface FTCLVisitor {

    Object visit(AsciiNode node, Object data) throws FTCLException;

    Object visit(BinaryNode node, Object data) throws FTCLException;

    /**
     * The root node, whose children array holds the script's commands; whether and in what order
     * those children are visited is left to the implementation of this overload.
     */
    Object visit(FtclNode node, Object data) throws FTCLException;

    Object visit(OpenNode node, Object data) throws FTCLException;

    Object visit(CloseNode node, Object data) throws FTCLException;

    Object visit(ExecNode node, Object data) throws FTCLException;

    Object visit(RawCommandNode node, Object data) throws FTCLException;

    Object visit(CopyNode node, Object data) throws FTCLException;

    Object visit(CopyToNode node, Object data) throws FTCLException;

    Object visit(EchoNode node, Object data) throws FTCLException;

    Object visit(AssignNode node, Object data) throws FTCLException;

    Object visit(SetNode node, Object data) throws FTCLException;

    Object visit(InputNode node, Object data) throws FTCLException;

    Object visit(PasswordNode node, Object data) throws FTCLException;

    Object visit(StringOptionNode node, Object data) throws FTCLException;

    Object visit(OptionNode node, Object data) throws FTCLException;

    Object visit(ChangeDirNode node, Object data) throws FTCLException;

    Object visit(LocalChangeDirNode node, Object data) throws FTCLException;

    Object visit(DeleteNode node, Object data) throws FTCLException;

    Object visit(DeleteTreeNode node, Object data) throws FTCLException;

    Object visit(LocalDeleteNode node, Object data) throws FTCLException;

    Object visit(LocalRemoveNode node, Object data) throws FTCLException;

    Object visit(DownloadNode node, Object data) throws FTCLException;

    Object visit(DownloadDirNode node, Object data) throws FTCLException;

    Object visit(MultiDownloadNode node, Object data) throws FTCLException;

    Object visit(PutNode node, Object data) throws FTCLException;

    Object visit(SendNode node, Object data) throws FTCLException;

    Object visit(SendDirNode node, Object data) throws FTCLException;

    Object visit(MultiUploadNode node, Object data) throws FTCLException;

    Object visit(ModeNode node, Object data) throws FTCLException;

    Object visit(LocalMoveNode node, Object data) throws FTCLException;

    Object visit(RenameNode node, Object data) throws FTCLException;

    Object visit(ListNode node, Object data) throws FTCLException;

    /**
     * Adding a node class means adding an overload here and implementing it in every visitor;
     * without the overload, that node's accept will not compile.
     */
    Object visit(WaitNode node, Object data) throws FTCLException;
}
