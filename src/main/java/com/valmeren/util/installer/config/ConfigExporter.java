/*
 * Installs the logging configuration as an installer content item. install first backs up and
 * removes the old logger and alert files and folders, then backs up Log4jConfiguration.xml,
 * creates the Logs folder and writes a new log4j configuration. backupFolder is set at the start
 * of install, and the backup steps depend on it. prepare and uninstall only return true, and
 * rollback does nothing.
 */
package com.valmeren.util.installer.config;

import com.melvirel.bcp.installer.interfaces.IContentManager;
import com.melvirel.bcp.installer.interfaces.IOperationContext;
import com.valmeren.util.system.EIBProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConfigExporter implements IContentManager{

	

	/**
	 * Set only when install catches an exception, and returned by getErrorMessage.
	 */
	private String errorMessage;
	private String backupFolder;
	/**
	 * Nothing in this class changes this, so createLoggerConfiguration replaces any existing
	 * config file.
	 */
	private boolean overwrite = true;

	
	/**
	 * The trailing separator lets relative names be appended directly. The value is computed once,
	 * when the class loads.
	 */
	private static final String INSTALL_DIR = EIBProperties
			.getInstallDir().concat(File.separator);
	private static final String LOGS_DIR = INSTALL_DIR.concat("Logs")
			.concat(File.separator);
	
	private static final String LOG_CONFIG_FILE ="Log4jConfiguration.xml" ;

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public boolean prepare(IOperationContext context, int contentItemNode,
			int stateItemNode) {
		return true;
	}

	/**
	 * contentItemNode and stateItemNode are ignored, and the context is adapted so the common
	 * install path can run.
	 */
	public boolean install(IOperationContext context, int contentItemNode,
			int stateItemNode) {
		PatchInstallerContext cont = new PatchInstallerContext(context);
		return install(cont);
	}

	/**
	 * Backups go to "<backup directory>/filesystem". removeOldLogsAndAlerts catches and logs its
	 * own errors, so install continues past them. An IOException from takeConfigFilesBackup skips
	 * the folder and config steps, and install returns false.
	 */
	public boolean install(ICommonOperationContext context) {
		backupFolder = context.getBackupDirectory().concat(File.separator).concat("filesystem");
		boolean status = true;
		try {
			removeOldLogsAndAlerts(context);
			takeConfigFilesBackup(context);
			createLogFolder();
			createLoggerConfiguration();
		} catch (Exception e) {
			errorMessage = "Exception while creating the Logger/Alert configFile: " + e.getMessage();
			context.log(errorMessage);
			status = false;
		}
		return status;
	}

	private void removeOldLogsAndAlerts(ICommonOperationContext context)
	{
		// These paths are relative to INSTALL_DIR: two config files at the root, and two entries
		// under Logs.
		String []filesToRemove = {"LogConfiguration.xml","AlertConfiguration.xml","Logs"+File.separator+"Logger","Logs"+File.separator+"Alerts"};
		try
		{
			for (int count =0; count<filesToRemove.length;count++)
			{
				File oldConfiguration = new File (INSTALL_DIR.concat(filesToRemove[count]));
				if (oldConfiguration.exists())
				{
					// A regular file is copied to the backup folder under the same relative name
					// and then deleted. A directory is deleted recursively with no backup.
					if(oldConfiguration.isFile())
					{
					    File fBackupFolder = new File(backupFolder);
					    if(!fBackupFolder.exists())
					    {
					        fBackupFolder.mkdirs();
					    }
						try (FileOutputStream fos = new FileOutputStream(new File(backupFolder.concat(File.separator).concat(filesToRemove[count])));
							FileInputStream fis = new FileInputStream(oldConfiguration))
						{
							// The buffer is sized from the file length cast to int, and is filled
							// by one read.
							byte []dataBytes = new byte [(int) oldConfiguration.length()];
							fis.read(dataBytes);
							fos.write(dataBytes);
						}
						// The streams are already closed by try-with-resources when the file is
						// deleted.
						oldConfiguration.delete();
						context.log("The file " + filesToRemove[count]+ "has been copied to the backup folder.");
					}
					else
					{
						removeAllFiles(oldConfiguration);
					}
				}
			}
			
		}
		catch (Exception exception)
		{
			// An exception here stops the remaining entries, but it is only logged, not rethrown.
			context.log("Error while taking backup of  Alert/Logger ConfigFiles ." + exception.getMessage());
		}
	}
	
	/**
	 * Deletes depth-first: it removes the files, recurses into subfolders, and deletes each folder
	 * once it is empty. A file argument is left unchanged.
	 */
	private void removeAllFiles(File oldConfiguration)
	{
		if (oldConfiguration.isDirectory())
		{
			File [] allFiles = oldConfiguration.listFiles();
			for (int fileCount = 0; fileCount < allFiles.length; fileCount++)
			{
				if (allFiles[fileCount].exists())
				{
					if ( allFiles[fileCount].isFile())
					{
						allFiles[fileCount].delete();
					}
					else
					{
						removeAllFiles(allFiles[fileCount]);
					}
				}
			}
			oldConfiguration.delete();
		}
	}
	
	
	/**
	 * Copies config/Log4jConfiguration.xml into the backup folder if it exists, and does nothing
	 * if it is absent.
	 */
	private void takeConfigFilesBackup(ICommonOperationContext context) throws IOException
	{
		FileOutputStream fos =null;
		FileInputStream fis =null;
		try
		{
			File loggerConfigFile = new File(INSTALL_DIR.concat("config").concat(File.separator).concat(LOG_CONFIG_FILE));
			if (loggerConfigFile.exists())
			{
			    File fBackupFolder = new File(backupFolder);
			    if(!fBackupFolder.exists())
			    {
			        fBackupFolder.mkdirs();
			    }
				fos = new FileOutputStream (new File (backupFolder.concat(File.separator).concat(LOG_CONFIG_FILE)));
				fis = new FileInputStream(loggerConfigFile);
				byte []b = new byte [(int) loggerConfigFile.length()];
				fis.read(b);
				fos.write(b);
				context.log("The file " + LOG_CONFIG_FILE+ "has been copied to the backup folder.");
			}
			
		}	
		catch (IOException ioEx)
		{
			context.log("Error while taking backup of  Alert/Logger ConfigFiles ." + ioEx.getMessage());
			// Without a backup the config is not overwritten, and install fails.
			throw ioEx;
		}
		finally
		{
			// The streams are closed in the finally block, and an exception from close propagates
			// to install.
			if ( fos != null)
			{
				fos.close();
			}
			if (fis != null)
			{
				fis.close();
			}
		}
	}
	
	/**
	 * mkdir creates only the last level, so INSTALL_DIR must already exist. The chmod exit code is
	 * not checked.
	 */
	private void createLogFolder() throws IOException, InterruptedException {
		
		File logsFolder = new File(INSTALL_DIR.concat("Logs"));
		if (!logsFolder.exists()) {
			logsFolder.mkdir();
		}
		// On non-Windows systems the Logs folder is made writable for its owner and group, and
		// readable for all users.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") == -1)
		{
			Runtime.getRuntime().exec(new String[] {"chmod", "-R", "775", logsFolder.getPath()}).waitFor();
		}
		
	}
	

	private void createLoggerConfiguration() throws IOException,FileNotFoundException
	{
		FileOutputStream fstream= null;
		try
		{
			// Defines two appenders: a daily rolling file appender named "file" and an OS event
			// appender. AlertSystem logs at info to the event appender. ManagedComponent is set to
			// info with no appender of its own. The root logger takes only error and above, to
			// "file". Under log4j additivity, both named categories also reach the root's file
			// appender.
			String configXml = 	"<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">"+ LINE_SEPARATOR+
								"<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"+ LINE_SEPARATOR+
								"\t<renderer renderedClass=\"com.valmeren.util.logger.internal.LocalizableLogMessage\" renderingClass=\"com.valmeren.util.logger.internal.TextRenderer\"/>"+
								LINE_SEPARATOR+											
								"\t<renderer renderedClass=\"com.valmeren.util.logger.internal.LogMessage\" renderingClass=\"com.valmeren.util.logger.internal.TextRenderer\"/>"+
								LINE_SEPARATOR+
								"\t<appender  class=\"com.valmeren.util.logger.appender.ProcessNamedDailyRollingFileAppender\" name=\"file\">"+
								LINE_SEPARATOR+
								"\t\t<param name=\"File\" value=\"%N.xml\"/>"+
								LINE_SEPARATOR+
								"\t\t<param name=\"DatePattern\" value=\"'.'yyyy-MM-dd\"/>"+
								LINE_SEPARATOR+
								"\t\t<layout class=\"org.apache.log4j.xml.XMLLayout\">"+
								LINE_SEPARATOR+
								"\t\t\t<param name=\"LocationInfo\" value=\"true\"/>"+
								LINE_SEPARATOR+
								"\t\t</layout>"+
								LINE_SEPARATOR+
								"\t</appender>"+
								LINE_SEPARATOR+
								"   <appender class=\"com.valmeren.util.logger.appender.OSBasedEventAppender\" name=\"OSBasedEventAppender\">"+
								LINE_SEPARATOR+
								"\t\t<layout class=\"org.apache.log4j.xml.XMLLayout\">"+
								LINE_SEPARATOR+
								"\t\t\t<param name=\"LocationInfo\" value=\"true\"/>"+
								LINE_SEPARATOR+
								"\t\t</layout>"+
								LINE_SEPARATOR+
								"\t</appender>"+
								LINE_SEPARATOR+
								"\t<category name=\"com.valmeren.management.AlertSystem\">"+
								LINE_SEPARATOR+
								"\t\t<priority value=\"info\"/>"+
								LINE_SEPARATOR+
								"\t\t<appender-ref ref=\"OSBasedEventAppender\"/>"+
								LINE_SEPARATOR+
								"\t</category>"+
								LINE_SEPARATOR+
								"\t<category name=\"com.valmeren.management.ManagedComponent\">"+
								LINE_SEPARATOR+
								"\t\t<priority value=\"info\"/>"+
								LINE_SEPARATOR+
								"\t</category>"+
								LINE_SEPARATOR+
								"\t<root>"+
								LINE_SEPARATOR+
								"\t\t<priority value=\"error\"/>"+
								LINE_SEPARATOR+
								"\t\t<appender-ref ref=\"file\"/>"+
								LINE_SEPARATOR+
								"\t</root>"+
								LINE_SEPARATOR+
								"</log4j:configuration>";
			File loggerCofigFile = new File (INSTALL_DIR.concat("config").concat(File.separator).concat(LOG_CONFIG_FILE));
			// Because overwrite is true, this condition always holds and the file is written.
			if (!loggerCofigFile.exists() || overwrite)
			{
				fstream = new FileOutputStream(loggerCofigFile);
				// The XML is encoded with the platform default charset.
				fstream.write(configXml.getBytes());
			}
		}
		catch (FileNotFoundException fnEx)
		{
			throw fnEx;
		}
		catch (IOException ioEx)
		{
			throw ioEx;
		}
		finally
		{
			// The stream is closed whether or not the write succeeds, and the catch blocks above
			// only rethrow.
			if ( fstream != null)
			{
				fstream.close();
			}
		}
	}
	
	/**
	 * Nothing is restored from the backup folder.
	 */
	public void rollback(IOperationContext context, int contentItemNode,
			int stateItemNode) {
	}

	public boolean uninstall(IOperationContext context, int contentItemNode,
			int stateItemNode) {
		return true;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Forwards the backup directory and log calls to the installer's IOperationContext.
	 */
	private class PatchInstallerContext implements ICommonOperationContext {
		IOperationContext context;
		
		PatchInstallerContext(IOperationContext context) {
			this.context = context;
		}

		public String getBackupDirectory() {
			return this.context.getBackupDirectory();
		}

		public void log(String message) {
			this.context.log(message);
		}
	}
	/**
	 * Runs only the folder creation and config writing steps, so no backup or removal happens, and
	 * errors are printed rather than logged.
	 */
	public static void main(String [] args)
	{
		
		try
		{
			ConfigExporter exporter  = new ConfigExporter();
			exporter.createLogFolder();
			exporter.createLoggerConfiguration();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}		
}
