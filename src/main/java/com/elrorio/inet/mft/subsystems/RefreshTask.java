/*
 * Each time its Timer fires, calls fireCurrentTime on the DomainManager given at construction.
 */
package com.elrorio.inet.mft.subsystems;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

	final DomainManager domainManager;

	RefreshTask(DomainManager domainManager) {
		this.domainManager = domainManager;
	}

	@Override
	public void run() {
		domainManager.fireCurrentTime();
	}
}
