/*
 * Stand-in for the installer program's IOperationContext interface, which can't be had here: the
 * members that ConfigExporter calls.
 */
package com.melvirel.bcp.installer.interfaces;

/**
 * What the installer hands to a content manager for one operation.
 */
public interface IOperationContext {

    /**
     * @return the folder that backups of this operation go to
     */
    public String getBackupDirectory();

    /**
     * Writes a line to the installer's log.
     * @param message the line to write
     */
    public void log(String message);
}
