/*
 * Contract implemented here by the AIX, Linux, SunOS and Windows classes. OS, build and processor
 * facts are returned as strings, processor count as an int, and memory and page-file sizes as
 * longs.
 */
package com.valmeren.util.system.information;

public interface ISystemInformation
{
	public abstract String getOSVersion();
	
	public abstract String getServicePack();
	
	public abstract String getBuildInfo();
	
	public abstract int getProcessorsCount();
	
	public abstract String getCPUSpeed();
	
	public abstract String getProcessorType();
	
	public abstract String getProcessorArchitecture();
	
	public abstract long getTotalPhysicalMemory();
	
	public abstract long getAvailablePhysicalMemory();
	
	public abstract long getTotalVirtualMemory();
	
	public abstract long getAvailableVirtualMemory();
	
	public abstract long getTotalPageFileSpace();
	
	public abstract long getAvailablePageFileSpace();
	
}
