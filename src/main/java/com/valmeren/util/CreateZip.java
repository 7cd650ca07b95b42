package com.valmeren.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CreateZip {

	private static final String FILE_SEPARATOR = java.io.File.separator;
	
	/**
	 * generateZip utility defines the generateZip operation. It creates a
	 * zip for the folders provided.
	 *
	 * @param Files Indicates the folders which will be included in the
	 *           zip. 
	 * @param zipFileName Indicates the output zip file name. 
	 * @param zipfilePath Indicates the path to create zip files in.	 
	 * @return No value returned. If exception occurs, zip will not be
	 * returned.
	 */
    public static void generateZip(String Files[], String zipFileName, String zipfilePath)
    	throws IOException, FileNotFoundException
    {
    	generateZip(Files,zipFileName,zipfilePath,null);
    }
    
	 
	/**
	 * generateZip utility defines the generateZip operation. It creates a
	 * zip for the folders provided.
	 *
	 * @param Files Indicates the folders which will be included in the
	 *           zip. 
	 * @param zipFileName Indicates the output zip file name. 
	 * @param zipfilePath Indicates the path to create zip files in.	 
	 * @param baseDir Indicates the top level directory that will be 
	 * 		  removed while adding the entries to zip.
	 * @return No value returned. If exception occurs, zip will not be
	 * returned.
	 */
	private static void generateZip(String Files[], String zipFileName, String zipfilePath, String baseDir)
			throws IOException, FileNotFoundException
	{
	int i = 0;
	ZipOutputStream zos = null ;
	
	  // A missing name or path ends the method silently without creating a file.
	  if(zipFileName==null)  return;
	  if(zipfilePath==null) return;
	  zipFileName = zipfilePath + FILE_SEPARATOR + zipFileName;
	  try
	  {
		  // Any failure while adding files is passed on. The zip stream is still closed in
		  // finally, so a partial archive may remain on disk.
		  zos = new ZipOutputStream(new FileOutputStream(zipFileName));
		  i = 0;
		  while(i < Files.length)
		  {
			File file = new File(Files[i]);
			recurseFiles(file,zos,baseDir);
			i++;
	      }	
	  }
	  finally
	  {
			 if (zos != null)  { zos.close(); }
	  }
  }

  private static void recurseFiles(File file, ZipOutputStream zos, String baseDir)
  	throws IOException, FileNotFoundException
  {
   FileInputStream fin = null;
   BufferedInputStream in = null;
   int len = 0;
   
   if(file.isDirectory())
   {
   		File fileList[] = file.listFiles();
   		for(int i = 0 ; fileList != null && i < fileList.length; i++)
   			recurseFiles(fileList[i],zos,baseDir);
   		return;
   }
   
   try
   {
		  byte data[] = new byte[1024];
		  fin = new FileInputStream(file);
		  in = new BufferedInputStream(fin);
		  ZipEntry zipEntry = null;
		  String tokenValue = null;
		  
		  if(baseDir == null)
		  {
		  	// With no base directory, only the last path element becomes the entry name. Files
		  	// with the same name in different folders therefore produce duplicate entry names.
		  	StringTokenizer tok = new StringTokenizer(file.toString(), FILE_SEPARATOR);
			String fileName = "";
			int cnt = tok.countTokens();
			for (int i =0; i < cnt; i ++)
			{
				tokenValue = tok.nextToken();
				if (i == cnt -1)
				{
					fileName = tokenValue;
				}
			}
			zipEntry = new ZipEntry(fileName);
		  	zos.putNextEntry(zipEntry);
		  }
		  else
		  {
		  	String filePath = file.getPath();
		  	// The entry name is the path after the base directory's length. For example, base /a
		  	// and file /a/b/c.txt give "/b/c.txt".
		  	String relativePath = filePath.substring(baseDir.length());
		  	zipEntry = new ZipEntry(relativePath);
			zos.putNextEntry(zipEntry);
		  }
		  
		  while((len=in.read(data)) >= 0)
		  {
					 zos.write(data, 0, len);
		  }
	  }
	  finally
	  {
			 if (in != null)  { in.close(); }
			 if (fin != null) { fin.close(); }
			 // The entry is closed even after a read failure, so the next file can start a new
			 // entry.
			 if (zos != null) { zos.closeEntry(); }
	  }
   }
   
   /**
	 * generateZip utility defines the generateZip operation. It creates a
	 * zip for the folders provided.
	 *
	 * @param baseDir  Indicates absolute path of the base directory.
	 * @param relativeFileNames Indicates the files/folders relative to the baseDrectory  which will be included in the
	 *           zip. 
	 * @param zipFileName Indicates the output zip file name. 
	 * @param zipfilePath Indicates the path to create zip files in.	 
	 * @return No value returned. If exception occurs, zip will not be
	 * returned.
	 */
   
   public static void generateZip(String baseDir, String relativeFileNames[], String zipFileName, String zipfilePath)
   	   throws IOException, FileNotFoundException
   {
   	
   	if(zipFileName==null)  return;
	if(zipfilePath==null) return;
   	if( relativeFileNames == null || relativeFileNames.length == 0 ) return;
   	if( baseDir == null || baseDir.trim().length() == 0 ) return;
   	
   	String absoluteFiles[] = new String[relativeFileNames.length];
   	
   	for( int i=0;i<relativeFileNames.length;i++)
   	{
   		// Each name is joined to baseDir so that recurseFiles can strip baseDir back off when
   		// naming the entry.
   		absoluteFiles[i] = baseDir + FILE_SEPARATOR + relativeFileNames[i];	
   	}
   	generateZip(absoluteFiles,zipFileName,zipfilePath,baseDir);
	return;
   	
   }
   
   /**
	 * generateZip utility defines the generateZip operation. It creates a
	 * zip for the folders provided.
	 *
	 * @param baseDir  Indicates absolute path of the base directory. 
	 * @param zipFileName Indicates the output zip file name. 
	 * @param zipfilePath Indicates the path to create zip files in.	 
	 * @return No value returned. If exception occurs, zip will not be
	 * returned.
	 */
   
   public static void generateZip(String baseDir, String zipFileName, String zipfilePath)
   		  throws IOException, FileNotFoundException
   {
   	 if(zipFileName==null)  return;
	 if(zipfilePath==null) return;
   	 if( baseDir == null || baseDir.trim().length() == 0 ) return;
	 zipFileName = zipfilePath + FILE_SEPARATOR + zipFileName;
	 ZipOutputStream zos = null ;
	
	 try
	 {
	  	 zos = new ZipOutputStream(new FileOutputStream(zipFileName));
	  	 File f = new File(baseDir);
		 // Walks the whole tree below baseDir and adds each regular file.
		 _makeZipEntry(baseDir,f,zos);  
	 }
	 finally
	 {
		  	 if (zos != null)  { zos.close(); }
	 }
	 return;
	 
   }
   
   /* This function loops through the aboslute directory path
    * and appends each file in each directory to the zip output stream
    */
   
   private static void _makeZipEntry(String baseDir,File file,ZipOutputStream zos)
   		   throws FileNotFoundException,IOException
   {
   	   if(baseDir == null || file == null) return ;
   	   
   	   if(file.isDirectory())
   	   {
   	   		File fileList[] = file.listFiles();
   	   		
   	   		// Empty or unreadable directories add nothing, so they do not appear in the zip.
   	   		if(fileList == null || fileList.length <= 0) return ;
   	   		
   	   		for(int i = 0 ; i < fileList.length; i++)
   	   			_makeZipEntry(baseDir,fileList[i],zos);
   	   		
   	   }
   	   else
   	   {
   	   		recurseFiles(file,zos,baseDir);
   	   }
   	
   }
      
}
