/*
 * Stand-in for the installer program's IContentManager interface, which can't be had here: the
 * members that ConfigExporter implements, as the installer calls them.
 */
package com.melvirel.bcp.installer.interfaces;

/**
 * A plug-in that the installer runs for one content item.
 */
public interface IContentManager {

    public boolean prepare(IOperationContext context, int contentItemNode, int stateItemNode);

    public boolean install(IOperationContext context, int contentItemNode, int stateItemNode);

    public void rollback(IOperationContext context, int contentItemNode, int stateItemNode);

    public boolean uninstall(IOperationContext context, int contentItemNode, int stateItemNode);

    /**
     * @return the reason of the last failure, or null
     */
    public String getErrorMessage();
}
