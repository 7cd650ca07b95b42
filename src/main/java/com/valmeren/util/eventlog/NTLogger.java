package com.valmeren.util.eventlog;

import com.valmeren.util.system.EIBProperties;

import java.io.File;

/**
 * An NTLogger instance provides methods to log messages to the
 * Windows local event log file. For that purpose it uses functions of the
 * Win32 API invoked through native code.
 *
 */
public class NTLogger {

    /**
     *  An handle of registered sub system 
     */
    private int handle;

    /**
     * Load the native library
     */
    static {
        // Runs once when the class is first used; if the library cannot be found the class fails
        // to initialize and no logger can be built.
        System.loadLibrary("ntlogger");
    }

    /**
     * Register an event source with the event log. This function obtains
     * a handle for the event source.
     *
     * @param serverName name of server to log messages to. Null for local machine
     * @param sourceName name of source (log) to write to. Will be created if it does not yet exist.
     * @param dllName name of dll file to find message file definitions
     *
     * @return a handle of this source
     */
     private native int registerEventSource(String serverName, String sourceName,String dllName);

     /**
      * Report an event to the event log.
      *
      * @param handle to the event source
      * @param message to log
      * @param severity of message (0=success,1-error,2=warning,4=information)
      */
     private native void reportEvent(int handle,String message,int severity);

     /**
      * Indicate to the NT Event logging facility that this machine
      * will no longer use this event source.
      *
      * @param handle to the event source
      */
     private native void deregisterEventSource(int handle);

    /**
     * Constructs a new NTLogger object using the default source.
     * We can start here to log messages into the event log.
     */
    public NTLogger() {
       this(null,null);
    }


    /**
     * Constructs a new NTLogger object using the specified source.
     * We can start here to log messages into the specific event log.
     *
     * @param sourceName name of the specific event log source.
     */
    public NTLogger(String sourceName) {
        this(null,sourceName);
    }

    /**
     * Constructs a new NTLogger object using the specified server name.
     * We can start here to log messages into the specific event log of the
     * specified server.
     * @param serverName to send messages to
     * @param sourceName name of the specific event log source.
     */
    public NTLogger(String serverName,String sourceName) {
     // A null source name falls back to the fixed default source.
     if(sourceName == null) sourceName = "Melvirel";
     try {
        // The message file path is built from the install directory, so the dll must sit under
        // WCP/bin there.
        String sPath = EIBProperties.getInstallDir() + File.separator + "WCP" +
                       File.separator + "bin" + File.separator + "ntlogger.dll";
        handle = registerEventSource(serverName,sourceName,sPath);
     }
     catch(Exception e) {
        handle = 0;
     }
    }

    /**
     * Sends a message with error severity to the event log.
     *
     * @param strMessage message to log into eventlog
     */
    public void log(String strMessage) {
        log(strMessage,1);
    }

    /**
     * Sends a message to the event log and specifies the severity of the message.
     *
     * @param strMessage string containing the message to log.
     * @param severity =0 success, =1 error, =2 warning, =4 information
     */
    public void log(String strMessage,int severity) {
            // Severity values follow the event log's types: 0 success, 1 error, 2 warning, 4
            // information.
            reportEvent(handle,strMessage,severity);
    }

    /**
     * Notifies all resources of NTLogger services before destroying it. 
     *
     */
    protected void finalize() throws Throwable {
            // Deregisters on garbage collection only, so the source stays registered until this
            // object is collected.
            deregisterEventSource(handle);
            handle =0;
            super.finalize();
    }
}
