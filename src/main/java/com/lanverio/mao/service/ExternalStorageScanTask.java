/*
 * Named background task that prunes old files from the service's app-specific external files
 * directory, leaving the matching and deletion to the service's removeOldFiles helper.
 */
package com.lanverio.mao.service;

import java.io.File;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.MatchMode;

final class ExternalStorageScanTask extends NamedRunnable {

    final AgentService service;

    ExternalStorageScanTask(AgentService service, String name) {
        super(name);
        this.service = service;
    }

    @Override
    public final void execute() {
        File directory = this.service.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and pruning is
        // skipped then.
        if (directory != null) {
            AgentService.removeOldFiles(this.service, directory, "mao", MatchMode.START);
            // The root is matched by name prefix, the zip subfolder by name suffix.
            AgentService.removeOldFiles(this.service, new File(directory, "zip"), "zip", MatchMode.END);
        }
    }
}
