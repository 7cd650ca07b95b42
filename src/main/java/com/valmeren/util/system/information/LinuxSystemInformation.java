/*
 * Answers the system information queries on Linux. OS version, build and service pack come from
 * native eib4java calls. Processor facts come from /proc/cpuinfo, read once when the object is
 * built, while memory figures come from /proc/meminfo, reread on every query. The processor count
 * is native, but it is reported as 0 when /proc/cpuinfo could not be read. The public memory
 * getters parse MemoryInfo's kB figures into longs and turn any exception into 0.
 */
package com.valmeren.util.system.information;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class LinuxSystemInformation implements ISystemInformation
{
	private OSInfo m_osInfo;
	private ProcessorInfo m_processorInfo;
	private MemoryInfo m_memoryInfo;   
	
	static 
	{
		System.loadLibrary("eib4java");
	}
	
	public LinuxSystemInformation()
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
		try
		{
			// Example: a MemTotal value of "16314180 kB" yields 16314180. If the key is absent
			// from /proc/meminfo, getProperty returns null, the substring call throws, and 0 is
			// returned.
			return Long.parseLong(m_memoryInfo.getPhysicalMemory());
		}
		catch(Exception exception)
		{
			return 0;
		}
	}

	@Override
	public long getAvailablePhysicalMemory() 
	{
		try
		{
			return Long.parseLong(m_memoryInfo.getFreePhysicalMemory());
		}
		catch(Exception exception)
		{
			return 0;
		}
		
	}

	@Override
	public long getTotalVirtualMemory() 
	{
		try
		{
			return Long.parseLong(m_memoryInfo.getVirtualMemory());
		}
		catch(Exception exception)
		{
			return 0;
		}
	}

	@Override
	public long getAvailableVirtualMemory() 
	{
		try
		{
			return Long.parseLong(m_memoryInfo.getFreeVirtualMemory());
		}
		catch(Exception exception)
		{
			return 0;
		}
	}

	@Override
	public long getTotalPageFileSpace() 
	{
		try
		{
			// getTotalPageFileMemory always returns "", so parseLong throws NumberFormatException
			// and this method always returns 0. The same holds for the available page-file space
			// below.
			return Long.parseLong(m_memoryInfo.getTotalPageFileMemory());
		}
		catch(Exception exception)
		{
			return 0;
		}
	}

	@Override
	public long getAvailablePageFileSpace() 
	{
		try
		{
			return Long.parseLong(m_memoryInfo.getAvailablePageFileMemory());
		}
		catch(Exception exception)
		{
			return 0;
		}
		
	}
	
	
	//Native Methods
	private native boolean GetVersion(); 
	private native String GetOSDetails();
	private native String  getBuild();
	private native String  getSP();
	private native int GetProcessorsCount();


	class OSInfo
	{
		private boolean FAILED;
				
		OSInfo()
		{
			// GetVersion's result is stored once. getInfo asks the library for details only while
			// this stored value is false, and otherwise returns the fixed message.
			FAILED = GetVersion();
		}
		
		String getInfo()
		{
			if (!FAILED)
			{
				return  GetOSDetails();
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
		ProcessorInfo()
		{
			try
			{
				// If the file cannot be opened, the IOException is swallowed and cpuinfo stays
				// null. Every getter checks for that before use.
				File file = new File("/proc/cpuinfo");
				try (FileInputStream fos =new FileInputStream(file))
				{
					// Each "key : value" line is split at its colon, as keys such as "cpu MHz" hold
					// spaces; duplicate keys such as one block per CPU keep only the last value.
					cpuinfo = new Properties();
					BufferedReader reader = new BufferedReader(new InputStreamReader(fos));
					for (String line; (line = reader.readLine()) != null;)
					{
						int colon = line.indexOf(':');
						if (colon > 0)
						{
							cpuinfo.setProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
						}
					}
				}
			}
			catch (IOException ie)
			{
			}
		}
		
		String getSpeed()
		{
			// Returns "" when /proc/cpuinfo was unreadable, and null when the key is absent, since
			// getProperty returns null for missing keys.
			return  (cpuinfo) != null ? cpuinfo.getProperty("cpu MHz"):"";
		}
		
		String getType()
		{
			return (cpuinfo) != null ? cpuinfo.getProperty("vendor_id"):"";
		}
		
		String getArchitecture()
		{
			return (cpuinfo) != null ? cpuinfo.getProperty("model"):"";
		}
		
		int getCount()
		{
			// The count itself comes from native code. /proc/cpuinfo only gates it, giving 0 when
			// that file could not be loaded.
			return (cpuinfo) !=null ? GetProcessorsCount():0;
		}
				
	}
	
	class MemoryInfo
	{
		private  Properties memoryInfo;
		
		void loadMemoryInfo() throws IOException
		{
			// The file is reloaded on every getter call. Properties.load ends the key at the colon
			// and skips the following spaces, so "MemTotal:   16314180 kB" is stored as key
			// MemTotal with value "16314180 kB".
			File file = new File("/proc/meminfo");
			try (FileInputStream fos =new FileInputStream(file))
			{
				memoryInfo = new Properties();
				memoryInfo.load(fos);
			}
		}
		
		String getPhysicalMemory() throws IOException
		{
			loadMemoryInfo();
			String physicalmemory = memoryInfo.getProperty("MemTotal");
			// Cuts the value at "kB" and trims it, leaving only the digits. A value without "kB"
			// makes indexOf return -1, and substring then throws for the caller to catch.
			return physicalmemory.substring(0, physicalmemory.indexOf("kB")).trim();
			
		}
		String getFreePhysicalMemory() throws IOException
		{
			loadMemoryInfo();
			String freememory =  memoryInfo.getProperty("MemFree");
			return freememory.substring(0,freememory.indexOf("kB")).trim();
			
		}
		
		String getVirtualMemory() throws IOException
		{
			loadMemoryInfo();
			String virmemeory = memoryInfo.getProperty("SwapTotal");
			return virmemeory.substring(0, virmemeory.indexOf("kB")).trim();
		}
		
		String getFreeVirtualMemory() throws IOException
		{
			loadMemoryInfo();
			String freevirmemory = memoryInfo.getProperty("SwapFree");
			return freevirmemory.substring(0, freevirmemory.indexOf("kB")).trim();
			
		}
		
		String getTotalPageFileMemory()
		{
			return "";
		}
		String getAvailablePageFileMemory()
		{
			return "";
		}
	}
}
