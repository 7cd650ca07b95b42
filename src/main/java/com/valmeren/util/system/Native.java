package com.valmeren.util.system;

import com.valmeren.util.system.win32.WindowsRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class provides access to native functionality. Most functions in this class are
 * implemented in native code.</p>
 * <p>
 * All methods in this class are <code>static</code>.
 * The native library is loaded when the class is initialized.
 * </p>
 */
public class Native
{
    /**
     * Initializes this class by loading the native library.
     */
    static {
        // The library must be loaded before any native method below is called, so it is done in
        // the static initializer; a missing library makes class initialization fail and every
        // later use of this class throws.
        initialize();
    }

    /**
     * Delimiter in the classpath property.
     */
    public static String CLASS_PATH_DELIMITER = System.getProperty("path.separator"); // ";" in Windows. ":" in Linux

    private final static String CONFIG_DIRECTORY_NAME = "config";

    private final static String BCP_CLASSPATH_VARIABLE = "bcp.classpath";

    /**
     * Computed once at class load from the install directory; the classpath methods recompute it
     * before each use so a changed install directory is picked up.
     */
    public static String MELVIREL_CLASSPATH_FILE = EIBProperties.getInstallDir() + File.separator
                + CONFIG_DIRECTORY_NAME + File.separator + BCP_CLASSPATH_VARIABLE;

    /**
     * Loads the native file containing the implementation.
     */
    private static void initialize()
    {
        System.loadLibrary("eib4java");
    }

    /**
     * Returns a String representing the given date and time in UTC, from the given date
     * as milliseconds since January 1, 1970, 00:00:00 GMT and a nanoseconds field.
     *
     * @param   date    milliseconds since January 1, 1970, 00:00:00 GMT.
     * @param   nanos   nanoseconds field.
     *
     * @return A string representing the date in UTC.
     */
    public static String getUTCDate(long date, int nanos)
    {
        // Passes 1, so the fraction of seconds is trimmed by default.
        return getUTCDate(date, nanos, 1);

    }

    /**
     * Returns a String representing the given date and time in UTC, from the given date
     * as milliseconds since January 1, 1970, 00:00:00 GMT and a nanoseconds field.
     *
     * @param   date    milliseconds since January 1, 1970, 00:00:00 GMT.
     * @param   nanos   nanoseconds field.
     * @param   trim    1 to trim the fraction of seconds characters in the returned string, 0 otherwise.
     *
     * @return A string representing the date in UTC.
     */
    private static native String getUTCDate(long date, int nanos, int trim);

    /**
     * This function converts a given time in milliseconds since January 1, 1970, 00:00:00 GMT
     * to a String representing the date and time in UTC.
     *
     * @param   date Milliseconds since January 1, 1970, 00:00:00 GMT
     *
     * @return  A string representing the date in UTC
     */
    public static String convertDateToUTCString(long date){
        return getUTCDate(date, 0, 1);
    }

    /**
     * This function converts a given time in milliseconds since January 1, 1970, 00:00:00 GMT
     * to a String representing the date and time in UTC.
     *
     * @param   date Milliseconds since January 1, 1970, 00:00:00 GMT
     * @param   trim    whether to trim the fraction of seconds characters in the returned string.
     *
     * @return  A string representing the date in UTC
     */
    public static String convertDateToUTCString(long date, boolean trim){
        return getUTCDate(date, 0, trim?1:0);
    }

    /**
     * This function converts a given date to a String representing the date and time in UTC.
     *
     * @param   date The date to convert
     *
     * @return  A string representing the date in UTC
     */
    public static String convertDateToUTCString(Date date){
        return getUTCDate(date.getTime(), 0, 1);
    }

    /**
     * This function converts a given date to a String representing the date and time in UTC.
     *
     * @param   date The date to convert
     * @param   trim whether to trim the fraction of seconds characters in the returned string.
     *
     * @return  A string representing the date in UTC
     */
    public static String convertDateToUTCString(Date date,boolean trim){
        return getUTCDate(date.getTime(), 0, trim?1:0);
    }


    /**
     * This function converts a given time in milliseconds since January 1, 1970, 00:00:00 GMT
     * and a nano field, to a String representing the date and time in UTC.
     *
     * @param   date    Milliseconds since January 1, 1970, 00:00:00 GMT
     * @param   nanos   nanosecond field
     *
     * @return  A string representing the date in UTC
     */
    public static String convertDateToUTCString(long date, int nanos){
        return getUTCDate(date, nanos, 1);
    }

    /**
     * This function converts a given time in milliseconds since January 1, 1970, 00:00:00 GMT
     * and a nano field, to a String representing the date and time in UTC.
     *
     * @param   date    Milliseconds since January 1, 1970, 00:00:00 GMT
     * @param   nanos   nanosecond field
     * @param   trim    whether to trim the fraction of seconds characters in the returned string.
     *
     * @return  A string representing the date in UTC
     */
    public static String convertDateToUTCString(long date, int nanos, boolean trim){
        return getUTCDate(date, nanos, trim?1:0);
    }

    /**
     * This function converts a given date string in UTC to a Timestamp.
     * If the date cannot be converted, the function returns null.
     *
     * @param   melvirelDate    time represented as a String
     *
     * @return  The timestamp or null
     *
     * @see    #convertUTCStringToMillisWithNanos(String)
     */
    public static Timestamp convertUTCStringToTimestamp(String melvirelDate){
        if (melvirelDate == null) {
            return null;
        }

        long[] time = convertUTCStringToMillisWithNanos(melvirelDate);
        // The native parser signals an unparsable string with -1 in the first slot; this becomes
        // null rather than a Timestamp at the epoch minus one millisecond.
        if(time[0]==-1){
            return null;
        }
        else{
            Timestamp timeStamp = new Timestamp(time[0]);
            // The nanosecond field replaces the fractional second carried in the millisecond
            // value, so the second slot must hold the whole fraction in nanoseconds.
            timeStamp.setNanos((int)time[1]);
            return timeStamp;
        }
    }

    /**
     * This function converts a given date string in UTC to the number of milliseconds since January 1, 1970, 00:00:00 GMT.
     *
     * @param   melvirelDate    time represented as a String
     *
     * @return  The time in milliseconds since January 1, 1970, 00:00:00 GMT
     *
     * @see #convertUTCStringToMillisWithNanos(String)
     */
    public static native long convertUTCStringToMillis(String melvirelDate);

    /**
     * This function converts a given date string in UTC to the number of milliseconds since January 1, 1970, 00:00:00 GMT
     * and returns it in a LONG array, where first position is the milliseconds and the second is the nanoseconds.
     * A first position of -1 means the date could not be converted.
     *
     * @param   melvirelDate    time represented as a String
     *
     * @return  long[], where first position is the milliseconds and the second is the nanoseconds.
     *
     * @see #convertUTCStringToMillis(String)
     */
    public static native long[] convertUTCStringToMillisWithNanos(String melvirelDate);

    /**
     * Encode the given input using the base 64 scheme.
     *
     * @param   in              the byte array that must be encoded
     * @param   lengthInput     length of the input (can be less than the length of the array)
     *
     * @return  byte array containing the BASE64 encoded data
     */
    public static native byte[] encodeBinBase64(byte[] in, int lengthInput);

    /**
     * Decode the given input using the base 64 scheme.
     *
     * @param   in              the byte array that must be decoded
     * @param   lengthOut       max length of the output byte array
     *
     * @return  byte array containing the BASE64 decoded data
     */
    public static native byte[] decodeBinBase64(byte[] in, int lengthOut);

    /**
     * Returns the identifier of the current process.
     *
     * @return  The identifier of the current process.
     */
    public static native int getProcessId();

    /**
     * This function returns the total CPU time in Milliseconds, which is the sum of USER
     * and KERNEL utilization.</p>
     *
     * @param   processId   The Id of the process, for which the CPU usages is returned.
     *
     * @return  The total CPU time in milliseconds
     */
    private static native double getCpuTime(int processId);

    /**
     * Returns the total CPU (Kernel + User) usage for the given process.
     *
     * @param   processId   The Id of the process, for which the CPU usage is returned.
     *
     * @return  The total CPU time in milliseconds
     */
    public static double getTotalCpuTime (int processId){
        return getCpuTime(processId);
    }

    /**
     * Returns the total CPU (Kernel + User) usage for the current process.
     *
     * @return  The total CPU time in milliseconds
     */
    public static double getTotalCpuTime (){
        // Resolves the current process id natively on each call.
        return getCpuTime(getProcessId());
    }

    /**
     * Returns the resident memory usage for the given process(physical memory used).
     *
     * @param   processId   The Id of the process, for which the memory usage is returned.
     *
     * @return  The resident memory usage in bytes.
     */
    private static native long getMemUsage(int processId);

    /**
     * Returns the resident memory usage for the given process(physical memory used).
     *
     * @param   processId   The Id of the process, for which the memory usage is returned.
     *
     * @return  The resident memory usage in bytes.
     */
    public static long getResidentMemoryUsage(int processId){
        return getMemUsage(processId);
    }

    /**
     * Returns the resident memory usage for the current process(physical memory used).
     *
     * @return  The resident memory usage in bytes.
     */
    public static long getResidentMemoryUsage(){
        return getMemUsage(getProcessId());
    }

    /**
     * Returns the virtual memory usage for the given process.
     *
     * @param   processId   The Id of the process, for which the memory usage is returned.
     *
     * @return  The virtual memory usage in bytes.
     */
    private static native long getVMemUsage(int processId);

    /**
     * Returns the physical address of the network interface.
     *
     * @param   interfaceDisplayName   The name of the network interface
     *
     * @return  The physical address
     */
    private static native String getPhysicalAddress(String interfaceDisplayName);

    /**
     * Returns the virtual memory usage for the given process.
     *
     * @param   processId   The Id of the process, for which the memory usage is returned.
     *
     * @return  The virtual memory usage in bytes.
     */
    public static long getVirtualMemoryUsage(int processId){
        return getVMemUsage(processId);
    }

    /**
     * Returns the virtual memory usage for the current process.
     *
     * @return  The virtual memory usage in bytes.
     */
    public static long getVirtualMemoryUsage(){
        return getVMemUsage(getProcessId());
    }

    /**
     * Kills the running process.
     *
     * @param   processId   The Id of the process to kill.
     * @param   force       Whether the process should be always be killed.
     */
    public static native void killProcess(int processId, boolean force);

    /**
     * Verifies if the given process exists.
     *
     * @param   processId   The Id of the process to check.
     *
     * @return  True if process running, False if it is not running.
     */
    public static native boolean processExists(int processId);

    /**
     * Creates and returns a unique GUID.
     *
     * @return  The newly generated guid.
     */
    public static native String createGuid();

    /**
     * Returns the value of a variable. If the registry key can be opened the
     * registry is searched for the required variable, otherwise the
     * system environment is used.
     *
     * @param   varName variable name for which the value needs to be fetched.
     *
     * @return  The value of the variable.
     */
    public static String getVariable(String varName)
    {
        String value;

        // first check in the registry.
        if ( openKey("HKEY_LOCAL_MACHINE", "SOFTWARE\\Melvirel Systems", "KEY_READ") ) {
            value = getKeyValue(varName);
            // The key is closed only on the read path, which is the only path that opened it.
            closeKey();
        } else {
            // otherwise fall back to the environment
            value = getEnvValue(varName);
        }

        return value;
    }

    /**
     * check what is type of the key in windows registry.
     * @param varName variable name for which the type needs to be fetched.
     * @return type of key in windows registry
     */
    public static int getKeyType(String varName)
    {
        return getType(varName);
    }

    /**
     * Sets the variable in the registry.
     * @param varName name of the variable to set.
     * @param varValue value to set for the variable.
     */
    public static void setVariable(String varName, String varValue)
    {
        if ( openKey("HKEY_LOCAL_MACHINE", "SOFTWARE\\Melvirel Systems", "KEY_WRITE") ){
            // Every value is written as a plain string. The key is closed only when the write
            // succeeds.
            if (setKeyValue(varName, varValue, WindowsRegistry.REG_SZ) ){
                closeKey();
            }
        }
    }

    /**
     * Gets the list of Domain Users.
     *
     * @return  Sorted enumeration of Users in a Domain. Null if no users are returned.
     */
    public static Enumeration getDomainUsers() {
        Vector userVector = new Vector();

        Object[] users = getUsersFromDomain();
        // A null array from the native call is passed on as null, while an empty array yields an
        // empty enumeration.
        if (users == null) {
            return null;
        }

        for (int i = 0; i < users.length; i++) {
            userVector.add(users[i]);
        }

        // Sorting uses natural ordering, so every element returned natively must be mutually
        // Comparable.
        Collections.sort(userVector);
        return userVector.elements();
    }

    /**
     * returns the Environment value for the specified key.
     * @param key name of key
     * @return key value
     */
    public static native String getEnvValue(String key);

    /**
     * returns the Registry value for the specified key.
     * @param key name of key
     * @return key value
     */
    public static native String getKeyValue(String key);

    /**
     * sets the value for the specified key in registry.
     * @param key name of key
     * @param value value of key
     * @param type type of key
     * @return true if successful
     */
    public static native boolean setKeyValue(String key, String value, int type);

    /**
     * check what is type of the key in windows registry.
     * @param key name of key
     * @return type of key in windows registry
     */
    public static native int getType(String key);

    /**
     * Opens specified Registry key
     * @param keyName name of key
     * @param keyPath path of key
     * @param userAction specifies the access mode of given key
     * @return true if opened successfully
     */
    public static native boolean openKey(String keyName, String keyPath, String userAction);

    /**
     * Closes the opened Registry Key
     */
    public static native void closeKey();

    /**
     * returns the list of Users defined in the domain.
     * @return Object array contains the list of users.
     */
    private static native Object[] getUsersFromDomain();

    /**
     * Writes the given byte array to file.
     *
     * @param fileName full filename.
     * @param data     Data to write
     * @param length   Number of values to be written
     *
     * @return         0 on success
     */
    public static native int writeToFileWithLock(String fileName,byte[] data, int length);

    /**
     * Returns the classpath computed natively for the installation directory.
     *
     * @return The classpath
     */
    public static String getMelvirelClassPath()
    {
        return getMelvirelClassPath(EIBProperties.getInstallDir());
    }

    /**
     * Returns the classpath computed natively for the given installation directory.
     *
     * @param installDir installation directory of the server
     *
     * @return The classpath
     */
    private static native String getMelvirelClassPath(String installDir);

    /**
     * Returns the base classpath computed natively for the given installation directory.
     *
     * @param installDir installation directory of the server
     *
     * @return The base classpath
     */
    private static native String getBaseMelvirelClassPath(String installDir);

    /**
     * Returns the base classpath computed natively for the installation directory.
     *
     * @return The base classpath
     */
    public static String getBaseMelvirelClassPath()
    {
        return getBaseMelvirelClassPath(EIBProperties.getInstallDir());
    }

    /**
     * Adds the given classpath to the BCP classpath file. Writing is
     * attempted up to three times, one second apart.
     *
     * @param classpath The classpath that has to be added to the BCP classpath
     * @param prepend whether to append or prepend the given classpath
     *
     * @return true If the classpath is successfully added to BCP classpath
     */
    public static boolean addToClassPath(String classpath,boolean prepend)
    {
        // Recomputed so the file path follows the current install directory.
        MELVIREL_CLASSPATH_FILE = EIBProperties.getInstallDir() + File.separator
                + CONFIG_DIRECTORY_NAME + File.separator + BCP_CLASSPATH_VARIABLE;

        int count =0;
        for(;;)
        {
    		String modifiedClasspath = "";
    		// This read returns null when the file is missing or unreadable, and the calls on it
    		// below then throw a NullPointerException instead of returning false. Otherwise it
    		// ends in a delimiter.
    		String existingClasspath =  getBCPClassPath();

    		if(classpath == null) {
                return false;
            }
    		// Prepending checks the start of the existing value and appending checks the end, so
    		// exactly one delimiter separates the old and new parts before normalizing.
    		if(prepend){
    		//if the prepend is true, put the incoming path at the beginning
                if(!existingClasspath.startsWith(CLASS_PATH_DELIMITER)){
                    modifiedClasspath = classpath + CLASS_PATH_DELIMITER + existingClasspath;
                }
                else {
                    modifiedClasspath = classpath + existingClasspath;
                }
    		}
    		else{
    		    if(!existingClasspath.endsWith(CLASS_PATH_DELIMITER)){
    				modifiedClasspath = existingClasspath + CLASS_PATH_DELIMITER + classpath;
                }
    			else {
                    modifiedClasspath = existingClasspath + classpath;
                }
    		}

    		// Collapses doubled delimiters left by the join, for example "a::b" becomes "a:b" on
    		// Linux.
    		modifiedClasspath= (normalize(new StringBuffer(modifiedClasspath))).toString();
    		int retVal = Native.writeToFileWithLock(MELVIREL_CLASSPATH_FILE,modifiedClasspath.getBytes(),modifiedClasspath.getBytes().length);

    		if(retVal == 0){
                return true;
            }
    		// Three attempts in total, with a one second pause between them; a non-zero result
    		// from the locked write counts as a failure.
    		if(++count == 3){
                return false;
            }

    		try {
                // An interrupt only shortens the pause; the retry still happens and the interrupt
                // flag is not restored.
                Thread.sleep(1000);
            }
            catch(InterruptedException e) {
            }
        }

    }

    /**
     * Removes the specified classpath from the BCP classpath file. Writing is
     * attempted up to three times, one second apart.
     * @param classpath classpath that has to be removed from the BCP classpath
     * @return true if it is successfully removed from bcp classpath or not present
     */

    public static boolean removeFromClassPath(String classpath)
    {
        MELVIREL_CLASSPATH_FILE = EIBProperties.getInstallDir() + File.separator
                + CONFIG_DIRECTORY_NAME + File.separator + BCP_CLASSPATH_VARIABLE;

        int count =0;
		 int index;
		 for( ; ; )
		 {
			 String existingClasspath = getBCPClassPath();
			 StringBuffer modifiedClasspath = new StringBuffer(existingClasspath);
			 if(classpath == null) {
                return(false);
            }

			 // One leading and one trailing delimiter are stripped so the search matches the entry
			 // itself and leaves one separator behind, which normalize then collapses.
			 if(classpath.startsWith(CLASS_PATH_DELIMITER)) {
                 classpath = classpath.substring(1);
             }

			 if(classpath.endsWith(CLASS_PATH_DELIMITER)) {
                 classpath = classpath.substring(0, classpath.length()-1);
             }

			// This is a plain substring search, so the first occurrence is removed even when it is
			// only part of a longer entry. When nothing is found the method reports success
			// without writing.
			if((index = existingClasspath.indexOf(classpath))== -1){
				return(true);
			}
			modifiedClasspath = modifiedClasspath.replace(index,(index+classpath.length()),"");
			modifiedClasspath = normalize(modifiedClasspath);
			int retVal = Native.writeToFileWithLock(MELVIREL_CLASSPATH_FILE,modifiedClasspath.toString().getBytes(),modifiedClasspath.toString().getBytes().length);
			if (retVal == 0){
				return(true);
			}
			if (++count == 3) {
                return(false);
            }
			try {
				Thread.sleep(1000);
			} catch(InterruptedException e) {}
		 }
    }

    private static String getBCPClassPath()
    {
        MELVIREL_CLASSPATH_FILE = EIBProperties.getInstallDir() + File.separator
                + CONFIG_DIRECTORY_NAME + File.separator + BCP_CLASSPATH_VARIABLE;

        String classpath = null;
        try{
           // Open the BCP classpath file
           File bcpClasspathFile = new File(MELVIREL_CLASSPATH_FILE);
           FileInputStream reader = new FileInputStream(bcpClasspathFile);
           // Read the contents of the file into a byte array
           long len = bcpClasspathFile.length();
           // The whole file is read with a single read call, sized from the file length; a file
           // over the int range would overflow this cast.
           byte[] content = new byte[(int) len];
           reader.read(content);
           reader.close();

           // Trimmed content followed by a delimiter
           classpath = new String(content).trim()+ CLASS_PATH_DELIMITER;
   		}
   		catch(FileNotFoundException fex) {
        }
   		catch(IOException ioe) {
        }
   		// Null when the file cannot be opened or read.
   		return classpath;
    }

    /**
     * This method returns the physical address of the given network interface.
     *
     * @param interfaceDisplayName This is a unique identifier value for different
     * network interfaces.
     *
     * @return The physical address, or null if no interface name is given.
     *
     */
    public static String getPhysicalAddressOfNetworkInterface(String interfaceDisplayName)
    {
        // Both null and empty names return null without a native call.
        if(interfaceDisplayName != null && !interfaceDisplayName.equals("")){
			return getPhysicalAddress(interfaceDisplayName);
		}
        return null;
    }

    // Collapses every doubled delimiter into a single one.
    private static StringBuffer normalize(StringBuffer tobeNormalized){
        int indexOfFault;

        // Deletes one character per match and searches again, so a run of any length shrinks to a
        // single delimiter; for example ":::" becomes ":" after two passes.
        indexOfFault = tobeNormalized.indexOf(CLASS_PATH_DELIMITER+CLASS_PATH_DELIMITER);

        while(indexOfFault != -1){
            tobeNormalized = tobeNormalized.deleteCharAt(indexOfFault);
            indexOfFault = tobeNormalized.indexOf(CLASS_PATH_DELIMITER+CLASS_PATH_DELIMITER);
        }
        return tobeNormalized;
    }

    /**
     * Returns the JDK Home
     * @param installDir installation directory
     * @return String JDK Home path
     */
    private static native String getJDKHome(String installDir);

    /**
     * Returns the JDK Home
     * @return String JDK Home path
     */
    public static String _getJDKHome()
    {
        String installDir = System.getProperty("MELVIREL_INSTALL_DIR", "");
        // An unset or blank MELVIREL_INSTALL_DIR falls back to MELVIREL_HOME, and an empty string is
        // passed when neither is set.
        if (installDir.trim().length() == 0) {
            installDir = System.getProperty("MELVIREL_HOME", "");
        }
        return getJDKHome(installDir);
    }
}
