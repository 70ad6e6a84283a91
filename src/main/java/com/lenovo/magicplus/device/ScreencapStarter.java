/*
 * Sets up fast screenshots in the background. It initialises the shell executor and the device
 * setup. Only on a rooted device does it set screencapRunning and start discovery named screencap,
 * with a ScreencapCallback wrapping this starter.
 */
package com.lenovo.magicplus.device;

import com.lenovo.magicplus.shell.ShellExecutor;

class ScreencapStarter implements Runnable {
    final DeviceService service;

    ScreencapStarter(DeviceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            ShellExecutor.getInstance(this.service.context);
            DeviceInitializer.init(this.service.context);
            if (ShellExecutor.getInstance(this.service.context).isRooted()) {
                // The flag is set before the null check, so on a rooted device it is true even
                // when discovery cannot start.
                this.service.screencapRunning = true;
                if (this.service.meplusService != null) {
                    this.service.meplusService.startDiscovery("screencap", "0", "screencap", true, new ScreencapCallback(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
