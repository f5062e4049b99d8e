// Stand-in for the install4j installer API (not served by any registry): the installer's
// variables and its installation directory, as SaveConfigurationAction reads them.
package com.install4j.api.context;

import java.io.File;

public interface InstallerContext {

    Object getVariable(String name);

    File getInstallationDirectory();
}
