/*
 * Answers the system information queries on SunOS. OS version, build, service pack and all memory
 * and page-file sizes come from native eib4java calls. Processor speed, type, architecture and
 * count come from running system commands and reading their output. Each processor query starts a
 * new process, keeps the first output line it needs, reads the rest, then destroys the process. An
 * IOException yields null, or -1 for the count.
 */
package com.valmeren.util.system.information;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class SunOSSystemInformation implements ISystemInformation
{
	private OSInfo m_osInfo;
	private ProcessorInfo m_processorInfo;
	private MemoryInfo m_memoryInfo;  
	
	static 
	{
		System.loadLibrary("eib4java");
	}
	
	public SunOSSystemInformation()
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
		return m_osInfo.getBuildNum();
	}

	@Override
	public int getProcessorsCount() 
	{
		return m_processorInfo.getCount();
	}

	@Override
	public String getCPUSpeed() 
	{
		return m_processorInfo.getSpeed();
	}

	@Override
	public String getProcessorType() 
	{
		return m_processorInfo.getType();
	}

	@Override
	public String getProcessorArchitecture() 
	{
		return m_processorInfo.getArchitecture();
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
		return m_memoryInfo.getAvailablePageFileMemory();
	}
	
	//Native Methods
	private native boolean GetVersion(); 
	private native String GetOSDetails();
	private native String  getBuild();
	private native String  getSP();
	private native int GetProcessorsCount();
	private native void GlobalMemoryInfo();
	private native long GetPhysicalMemory();
	private native long  GetAvailablePhysicalMemory();
	private native long GetVirtualMemory();
	private native long GetAvailableVirtualMemory();
	private native long  GetTotalPageFileSpace();
	private native long GetAvailablePageFileSpace();
	
	class OSInfo
	{
		private boolean FAILED;
		OSInfo()
		{
			// Stored once per object. getInfo returns details from the library only while this
			// stored result is false.
			FAILED = GetVersion();
		}
		
		String getInfo()
		{
			if (!FAILED)
			{
				return GetOSDetails();
			}
			return "Failed to read OS Information";
		}
		
		String getBuildNum()
		{
			return getBuild();
		}
		
		String getSPInstalled()
		{
			return getSP();
		}
	}
	
	class ProcessorInfo
	{
		private Properties cpuinfo;

		String getSpeed()
		{
			try 
			{ 
				// the pipeline needs a shell to be interpreted
				Process p = Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", "/usr/sbin/psrinfo -v 0 | grep operates | awk '{print $6}'"}); 
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String s = null;
				String speed = null;
				while ((s = stdInput.readLine()) != null) 
				{ 
					// Only the first line is kept, but the loop reads to the end, so all of the
					// process output has been consumed before destroy is called.
					if (null == speed)
					{
						speed = s;
					}
				}
				// Closes the process's streams once its output is read.
				p.destroy();
					
			return speed;
			}
			catch (IOException e) 
			{
			}
			return null;
		}
			
		String getType()
		{
			try 
			{ 
				// getType and getArchitecture run the same uname -p command, and both return its
				// first output line, or null when there is none.
				Process p = Runtime.getRuntime().exec("/sbin/uname -p"); 
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String s = null;
				String type = null;
				while ((s = stdInput.readLine()) != null) 
				{ 
				   if (type == null)
					type = s;
				}
				p.destroy();
						
				return type;
			}
			catch (IOException e) 
			{
			}
			  
			return null;
		}
		
		String getArchitecture()
		{
			try
			{ 
				Process p = Runtime.getRuntime().exec("/sbin/uname -p"); 
				BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String s = null;
				String type = null;
				while ((s = stdInput.readLine()) != null) 
				{ 
				   if (type == null)
					type = s;
				}
				p.destroy();
						
				return type;
			}
			catch (IOException e) 
			{
			}
			  
			return null;
		}
		
		int getCount()
		{
			try 
			{ 
				   // the pipeline needs a shell to be interpreted
				   Process p = Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", "/usr/sbin/psrinfo | wc -l"}); 
				   BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				   String s = null;
				   int procs = 0;
				   while ((s = stdInput.readLine()) != null) 
				   { 
				       if (procs == 0)
					   procs = Integer.parseInt(s.trim());
				   }
				   p.destroy();
				return procs;
			}
			catch (IOException e) 
			{
			}
			return -1;
		}

	}
	
	class MemoryInfo
	{
		long getPhysicalMemory()
		{
			// Every MemoryInfo getter uses the same pair of calls, GlobalMemoryInfo first and then
			// one native read. Each value is passed through as a long with no conversion.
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
