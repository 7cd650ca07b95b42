/*
 * Answers the system information queries on AIX by drawing on three sources. OS version, service
 * pack and build come from native methods in the eib4java library. Processor facts come from
 * running AIX commands and parsing what they print to standard output. Memory figures come from
 * native calls. The constructor builds three inner helpers once, and the public getters only
 * delegate to them, turning int results into decimal strings. The helpers are inner classes, not
 * static ones, so they can call the outer object's private native methods.
 */
package com.valmeren.util.system.information;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AIXSystemInformation implements  ISystemInformation
{
	private OSInfo m_osInfo;
	private ProcessorInfo m_processorInfo;
	private MemoryInfo m_memoryInfo; 
	
	static 
	{
		// Runs once, when the class is initialized. If the library cannot be found, loadLibrary
		// throws UnsatisfiedLinkError and no instance can be created.
		System.loadLibrary("eib4java");
	}
	
	 public AIXSystemInformation()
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
	public String getBuildInfo() {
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
	
	//Native methods
	private native boolean GetVersion(); 
	private native String GetOSDetails();
	private native int  getBuild();
	private native String  getSP();
	/**
	 * MemoryInfo calls each of the memory readers below right after this method, never on its own.
	 */
	private native void GlobalMemoryInfo();
	private native long GetPhysicalMemory();
	private native long  GetAvailablePhysicalMemory();
	private native long GetVirtualMemory();
	private native long GetAvailableVirtualMemory();
	private native long  GetTotalPageFileSpace();
	private native long GetAvailablePageFileSpace();
	
	class ProcessorInfo
	{
		int getCount()
		{
		   try
		   { 
			   // Each output line of lsdev is counted as one processor device, so an empty listing
			   // yields 0. A result of -1 means an IOException occurred while starting the command
			   // or reading its output.
			   Process p = Runtime.getRuntime().exec("lsdev -Cc processor"); 
			   BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			   int procs = 0;
			   String s = null;
			   while ((s = stdInput.readLine()) != null) 
			   { 
			       procs++;
			   }
			   return procs;
		   }
		   catch (IOException e) 
		   {
		   }
		  return -1;
		}
		
		int  getSpeed()
		{
			 try { 
				   Process p = Runtime.getRuntime().exec("lsattr -El proc0 -a frequency -F value"); 
				   BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				   String s = null;
				   int speed = 0;
				   while ((s = stdInput.readLine()) != null) 
				   { 
					   // Only the first nonzero result is kept, and later lines are read but
					   // ignored. For example, "1648000000" becomes 1648.0 after the division and
					   // then 1648 MHz. A value below one million truncates to 0, so the next line
					   // is tried.
					   if (0 == speed)
					   {
						   // frequency is reported in Hz, convert to MHz
						   Double d = Double.valueOf(s);
						   d = d/1000000;
						   speed = d.intValue();
					   }
				   }
				   return speed;
			   }
			   catch (IOException e) 
			   {
			   }
			  return -1;
		}
		
		int  getType()
		{
			 try { 
				   Process p = Runtime.getRuntime().exec("getsystype -y"); 
				   BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				   String s = null;
				   int type = 0;
				   while ((s = stdInput.readLine()) != null) 
				   { 
					   // The first line that parses to a nonzero int wins. A line that parses to 0
					   // lets the next one be tried.
					   if (0 == type)
					   {
						   type = Integer.parseInt(s);
					   }
				   }
				   return type;
			   }
			   catch (IOException e) 
			   {
			   }
			  return -1;
		}
		
		String getArchitecture()
		{
			 try { 
				   Process p = Runtime.getRuntime().exec("lsattr -El proc0"); 
				   BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				   String s = null;
				   String arch = null;
				   while ((s = stdInput.readLine()) != null) 
				   { 
					   // The last line starting with "type" wins. Its text from index 5 up to the
					   // first "Processor" is trimmed, so "type PowerPC_POWER8 Processor type
					   // True" gives "PowerPC_POWER8". The method returns null when no line
					   // matches.
					   if (s.startsWith("type"))
					   {
						   arch = s.substring(5, s.indexOf("Processor")).trim();
					   }
				   }
				   return arch;
			   }
			   catch (IOException e) 
			   {
			   }
			  return null;
		}
	}
	
	class OSInfo
	{
		boolean SUCCEEDED;
		
		OSInfo()
		{
			// The version call is made only here, so its result decides for the object's whole
			// lifetime whether getInfo asks the library for details or returns the fixed message.
			SUCCEEDED = GetVersion();
		}
		
		String getInfo()
		{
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
			// Every MemoryInfo getter calls GlobalMemoryInfo right before its single native read.
			// Nothing is kept on the Java side between calls.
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
