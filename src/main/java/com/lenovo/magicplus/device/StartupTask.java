/*
 * Startup work run as a Runnable: prepares the shell helper and external tools, and once the shell
 * checks as enabled marks the service ready and, if a device server exists, sends a screencap
 * request.
 */
package com.lenovo.magicplus.device;

import com.lenovo.magicplus.shell.ShellCommand;

class StartupTask implements Runnable {
    final DeviceService service;

    StartupTask(DeviceService service) {
        this.service = service;
    }

    @Override
    public void run() {
		try {
		    ShellCommand.getInstance(service.context);
		    ExternalTools.installExternalTool(service.context);
			if (ShellCommand.getInstance(service.context).checkEnabled()) {
				service.ready = true;
				if (service.deviceServer != null) {
					service.deviceServer.sendRequest("screencap", "0",
							"screencap", true,
							new StartupScreencapCallback(this));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
}
