/*
 * Answers the system information queries on Windows entirely through native eib4java methods,
 * without reading files or starting processes. Three inner helpers, built in the constructor, wrap
 * these natives. OSInfo records GetVersion's result once, ProcessorInfo calls GetSystemInfo once
 * before any processor getter can run, and MemoryInfo calls GlobalMemoryInfo before every memory
 * read. The public getters convert the int build number, CPU speed and processor type to decimal
 * strings with Integer.toString.
 */
package com.valmeren.util.system.information;

public class WindowsSystemInformation implements ISystemInformation
{
	
	private OSInfo m_osInfo;
	private ProcessorInfo m_processorInfo;
	private MemoryInfo m_memoryInfo; 
	
	static 
	{
		// Must load before any native call. An UnsatisfiedLinkError here fails class
		// initialization, so construction throws.
		System.loadLibrary("eib4java");
	}

	public WindowsSystemInformation()
	{
		m_osInfo = new OSInfo();
		m_processorInfo = new ProcessorInfo();
		m_memoryInfo = new MemoryInfo();
	}
	
	@Override
	public String getOSVersion()
	{
		return m_osInfo.getInfo();
	}
	
	@Override
	public String getServicePack()
	{
		return m_osInfo.getSPInstalled();
	}
		
	@Override
	public String getBuildInfo()
	{
		return Integer.toString(m_osInfo.getBuildNum());
	}
		
	@Override
	public int getProcessorsCount()
	{
		return m_processorInfo.getCount();
	}
			
	@Override
	public String getCPUSpeed()
	{
		return Integer.toString(m_processorInfo.getSpeed());
	}
		
	@Override
	public String getProcessorType()
	{
		return Integer.toString(m_processorInfo.getType());
	}
		
	@Override
	public String getProcessorArchitecture()
	{
		return  m_processorInfo.getArchitecture();
	}
		
	@Override
	public long getTotalPhysicalMemory()
	{
		return m_memoryInfo.getPhysicalMemory();
	}
		
	@Override
	public long getAvailablePhysicalMemory()
	{
		return m_memoryInfo.getFreePhysicalMemory();
	}
		
	@Override
	public long getTotalVirtualMemory()
	{
		return m_memoryInfo.getVirtualMemory();
	}
		
	@Override
	public long getAvailableVirtualMemory()
	{
		return m_memoryInfo.getFreeVirtualMemory();
	}
		
	@Override
	public long getTotalPageFileSpace()
	{
		return m_memoryInfo.getTotalPageFileMemory();		
	}
		
	@Override
	public long getAvailablePageFileSpace()
	{
		return  m_memoryInfo.getAvailablePageFileMemory();
	}
		
	private native boolean GetVersion(); 
	private native String GetOSDetails();
	private native int  getBuild();
	private native String  getSP();
	private native void GetSystemInfo();
	private native int GetProcessorsCount();
	private native int GetCPUSpeed();
	private native String GetProcessorArchitecture();
	private native int GetProcessorType();
	private native void GlobalMemoryInfo();
	private native long GetPhysicalMemory();
	private native long  GetAvailablePhysicalMemory();
	private native long GetVirtualMemory();
	private native long GetAvailableVirtualMemory();
	private native long  GetTotalPageFileSpace();
	private native long GetAvailablePageFileSpace();
	
	class ProcessorInfo
	{
		ProcessorInfo()
		{
			// GetSystemInfo runs only here, once per object, before the processor getters read
			// their values. GlobalMemoryInfo, by contrast, runs again before every memory read.
			GetSystemInfo();
		}
		
		int getCount()
		{
			 return GetProcessorsCount();
		}
		
		int getSpeed()
		{
			return GetCPUSpeed();
		}
		
		int getType()
		{
			return GetProcessorType();
		}
		
		String getArchitecture()
		{
			return GetProcessorArchitecture();
		}
	}
	
	class OSInfo
	{
		boolean SUCCEEDED;
		
		OSInfo()
		{
			SUCCEEDED = GetVersion();
		}
		
		String getInfo()
		{
			// SUCCEEDED is fixed at construction, so after a failed version call this object keeps
			// returning the fixed message for its whole lifetime.
			if (SUCCEEDED)
			{
				return  GetOSDetails();
			}
			return "Failed to read OS Information";
		}
		
		int getBuildNum()
		{
			return getBuild();
		}
		
		String getSPInstalled()
		{
			return getSP();
		}
	}
	
	class MemoryInfo
	{
		long getPhysicalMemory()
		{
			// Every memory getter repeats this order, calling GlobalMemoryInfo before its one
			// native read, so no figure is reused from an earlier query on the Java side.
			GlobalMemoryInfo();
			return GetPhysicalMemory();
		}
		
		long getFreePhysicalMemory()
		{
			GlobalMemoryInfo();
			return GetAvailablePhysicalMemory();
		}
		
		long getVirtualMemory()
		{
			GlobalMemoryInfo();
			return GetVirtualMemory();
		}
		
		long getFreeVirtualMemory()
		{
			GlobalMemoryInfo();
			return GetAvailableVirtualMemory();
		}
	
		long getTotalPageFileMemory()
		{
			GlobalMemoryInfo();
			return GetTotalPageFileSpace();
		}		
		
		long getAvailablePageFileMemory()
		{
			GlobalMemoryInfo();
			return GetAvailablePageFileSpace();
		}
	}
}
