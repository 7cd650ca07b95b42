package com.valmeren.util.system;

import com.valmeren.util.system.information.AIXSystemInformation;
import com.valmeren.util.system.information.ISystemInformation;
import com.valmeren.util.system.information.LinuxSystemInformation;
import com.valmeren.util.system.information.SunOSSystemInformation;
import com.valmeren.util.system.information.WindowsSystemInformation;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class provides the system information like operating system , operating system
 * version , service pack version on Windows and memory usage , virtual memory ,physical memory,
 * cpu speed etc., for both windows and unix systems (solaris, aix, linux).
 */
public class SystemInformation {

    /** The static instance of the corresponding system on which the class is running. */
    private static ISystemInformation s_SystemInformation;
    
    /**
     * Initialize the class and then call the appropriate information class.
     */
    public SystemInformation() {
        /** Instantiate the system class matching the operating system name.
         */
        if (s_SystemInformation == null) {
            // Only the first construction chooses the implementation. On an operating system not
            // listed here it stays null, and every getter then throws a NullPointerException.
            String osName = System.getProperty("os.name");
            if(osName.startsWith("Windows")){
                    s_SystemInformation = new WindowsSystemInformation();                
            }else if(osName.startsWith("Linux")){
                    s_SystemInformation = new LinuxSystemInformation();               
            }else if(osName.startsWith("AIX")){
                    s_SystemInformation = new AIXSystemInformation();                
            }else if(osName.startsWith("SunOS")){
                    s_SystemInformation = new SunOSSystemInformation();               
            }
        }
    }
    
    /**
     * This is used to get the OS version of the operating system.
     * @return This returns the osVersion.
     */
    public String getOSVersion() {
        return s_SystemInformation.getOSVersion();
    }

    /**
     * This is used to get the service pack information of the operating system.
     * @return This returns the servicePack information.
     */
    public String getServicePack() {
        return s_SystemInformation.getServicePack();
    }

    /**
     * This is used to get the build information of the operating system.
     * @return This returns the build information.
     */
    public String getBuildNumber() {
        return s_SystemInformation.getBuildInfo();
    }

    /**
     * This is used to get the total processors information of the operating system.
     * @return This returns the total processors count.
     */
    public int getProcessorsCount() {
        return s_SystemInformation.getProcessorsCount();
    }

    /**
     * This is used to get the CPUSpeed information of the operating system.
     * @return This returns the CPU speed.
     */
    public String getCPUSpeed() {
        return s_SystemInformation.getCPUSpeed();
    }

    /**
     * This is used to get the processor type of the operating system.
     * @return This returns the processor type.
     */
    public String getProcessorType() {
        return s_SystemInformation.getProcessorType();
    }

    /**
     * This is used to get the processor architecture of the operating system.
     * @return This returns the processor architecture.
     */
    public String getProcessorArchitecture() {
        return s_SystemInformation.getProcessorArchitecture();
    }

    /**
     * This is used to get the totalPhysicalMemory installed of the operating system.
     * @return This returns the totalPhysicalMemory.
     */
    public long getTotalPhysicalMemory() {
        return s_SystemInformation.getTotalPhysicalMemory();
    }

    /**
     * This is used to get the availablePhysicalMemory  of the operating system.
     * @return This returns the availablePhysicalMemory.
     */
    public long getAvailablePhysicalMemory() {
        return s_SystemInformation.getAvailablePhysicalMemory();
    }

    /**
     * This is used to get the totalVirtualMemory of the operating system.
     * @return This returns the totalVirtualMemory.
     */
    public long getTotalVirtualMemory() {
        return s_SystemInformation.getTotalVirtualMemory();
    }

    /**
     * This is used to get the availableVirtualMemory of the operating system.
     * @return This returns the availableVirtualMemory.
     */
    public long getAvailableVirtualMemory() {
        return s_SystemInformation.getAvailableVirtualMemory();
    }

    /**
     * This is used to get the total page file space (swap space) of the operating system.
     * @return This returns the total page file space.
     */
    public long getTotalPageFileSpace() {
        return s_SystemInformation.getTotalPageFileSpace();
    }

    /**
     * This is used to get the available page file space (swap space) of the operating system.
     * @return This returns the available page file space.
     */
    public long getAvailablePageFileSpace() {
        return s_SystemInformation.getAvailablePageFileSpace();
    }

    /**
     * This is used to get the local host name, up to the first dot, of the system on which the JVM is running.
     * @return The host name, or "localhost" if it cannot be resolved.
     */
    public final static String getLocalHostName() {
        try {
            InetAddress localhost = InetAddress.getLocalHost();
            int firstDot = localhost.getHostName().indexOf('.');
            // Only the part before the first dot is kept; a name that starts with a dot is
            // returned whole.
            if (firstDot > 0) {
                return localhost.getHostName().substring(0, firstDot);
            } else {
                return localhost.getHostName();
            }
        } catch (UnknownHostException uhe) {
            return "localhost";
        }
    }
}
