package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.ServerParameters;

public interface ServerOperationListener {

  void completed(ServerParametersTask task, ServerParameters serverParams);

  void failed(ServerParametersTask task);
}
