/*
 * Plain stand-in for the installer program, which can't be had here. It does the installer's part
 * for one content manager: java com.melvirel.bcp.installer.InstallerStandIn <class> <backup dir>
 */
package com.melvirel.bcp.installer;

import com.melvirel.bcp.installer.interfaces.IContentManager;
import com.melvirel.bcp.installer.interfaces.IOperationContext;

public class InstallerStandIn {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("Usage: InstallerStandIn <content manager class> <backup directory>");
            System.exit(2);
        }
        final String backupDirectory = args[1];
        IContentManager manager = (IContentManager) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        IOperationContext context = new IOperationContext() {
            public String getBackupDirectory() {
                return backupDirectory;
            }

            public void log(String message) {
                System.out.println(message);
            }
        };
        if (!manager.prepare(context, 0, 0)) {
            System.out.println("prepare failed: " + manager.getErrorMessage());
            System.exit(1);
        }
        if (!manager.install(context, 0, 0)) {
            System.out.println("install failed: " + manager.getErrorMessage());
            System.exit(1);
        }
        System.out.println("install succeeded");
    }
}
