package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface GenericHandler extends Request.RequestHandler {
    void handleFileList(AccountFileListRequest request, EventContext context) throws Request.RequestException;
}
