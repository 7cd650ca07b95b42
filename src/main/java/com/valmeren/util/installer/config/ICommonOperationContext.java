package com.valmeren.util.installer.config;

/** 
 * ICommonOperationContext provides a generic interface to adjust fundamental 
 * functions of the IOperationContext to the needs of a particular IContentManager. 
 */
public interface ICommonOperationContext {

	/** 
	 * Returns the path to the backup directory.
	 * @return The String representing path to the backup directory.
	 */
	public String getBackupDirectory();
	
	/** 
	 * Writes a Log message.
	 * @param message The message to log.
	 */
	public void log(String message);
	
}
