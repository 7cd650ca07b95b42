/*
 * Packs a directory tree into a deflated zip archive and unpacks archives, either whole or by
 * entry-name prefix. compress stores the source directory in basePath and walks it recursively, so
 * each file becomes an entry named by its path relative to that directory. The extracting methods
 * convert entry separators to the platform's, pass every destination through ensureWithinTarget
 * before writing, and stream data through copyFile, which sets isCreated. The String overloads of
 * extractEntry reject empty arguments before delegating to the File overloads, and the overload
 * taking a node handle also records each written file through Node.
 */
package com.valmeren.util;

import com.valmeren.xml.nom.Node;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
  /**
   * Set by compress and read by compressFile to cut each file path down to an archive-relative
   * name; because it is instance state, two compressions running at once on one instance would
   * share it.
   */
  private String basePath = null;
  private final String FILE_SEPARATOR =
  System.getProperty("file.separator");
  private final String OS_NAME = System.getProperty("os.name");
  /**
   * Set to true by the first completed copyFile and never reset, so it stays true for every later
   * extraction by the same instance.
   */
  private boolean isCreated = false;

  public void compress(String pfile, String poutputFileName)
  throws ZipException, IOException
  {
    File zipFile = new File(pfile);
    compress(zipFile, poutputFileName);
  }

  public void compress(File pdirectory, String poutputFileName)
  throws IOException, ZipException
  {
    ZipOutputStream zipoutputstream = null;
    FileOutputStream fileOutputStream = null;
    try {
      // A name with no dot, or whose first dot is at index 0, gets ".zip" appended: "backup"
      // becomes "backup.zip", while "backup.tar" is kept as given.
      if (poutputFileName.indexOf(".") <= 0) {
        poutputFileName = poutputFileName + ".zip";
      }
      // Missing parent directories of the output file are created before FileOutputStream opens
      // it.
      if (poutputFileName.lastIndexOf(FILE_SEPARATOR) != -1) {
        new File(poutputFileName.substring(0,poutputFileName.
                                           lastIndexOf(FILE_SEPARATOR))).mkdirs();
      }
      fileOutputStream = new FileOutputStream(poutputFileName);
      zipoutputstream = new ZipOutputStream(fileOutputStream);
      zipoutputstream.setMethod(ZipEntry.DEFLATED);
      basePath = pdirectory.getPath();
      compressDir(pdirectory, zipoutputstream);
    } finally {
      if (zipoutputstream != null) zipoutputstream.close();
      if (fileOutputStream != null) fileOutputStream.close();
    }
  }

  /**
   * Recurses depth-first. A path that is not a directory adds nothing, and empty directories
   * produce no entries because only files are written.
   */
  private void compressDir(File pdirectory, ZipOutputStream pzipoutputstream)
  throws IOException
  {
    if (pdirectory.isDirectory()){
      File aFiles[] = pdirectory.listFiles();
      for (int i = 0; i < aFiles.length; i++)
      {
          // Anything that is neither a directory nor a regular file matches neither test and is
          // skipped.
          if (aFiles[i].isDirectory()) {
            compressDir(aFiles[i],pzipoutputstream);
          }
          if (aFiles[i].isFile()) {
            compressFile(aFiles[i],pzipoutputstream);
          }
      }
    }
  }

  private void compressFile(File pfile, ZipOutputStream pzipoutputstream)
  throws IOException
  {
    if(pfile.isDirectory()) return;
    FileInputStream fileinputstream = null;
    try {
      // The entry name is the path after basePath and one separator: with basePath "/data/in",
      // "/data/in/a/b.txt" becomes "a/b.txt", keeping the platform separator.
      ZipEntry zipentry = new
      ZipEntry(pfile.getPath().substring(basePath.length()+1));
      byte buffer[] = new byte[1024];
      // The CRC comes from a full read of the file before the entry is written, so each file is
      // read twice.
      CRC32 crc32 = computeCheckSum(pfile);
      zipentry.setSize(pfile.length());
      zipentry.setTime(pfile.lastModified());
      zipentry.setCrc(crc32.getValue());
      pzipoutputstream.putNextEntry(zipentry);
      fileinputstream = new FileInputStream(pfile);
      for(int n; (n = fileinputstream.read(buffer)) > -1;) {
        pzipoutputstream.write(buffer, 0, n);
      }
    } finally {
      if (fileinputstream != null) fileinputstream.close();
    }
  }

  public void uncompress(String pzipFileName, String ptargetLocation)
  throws IOException,IllegalArgumentException
  {
    File zipFile = new File(pzipFileName);
    // Anything that is not an existing regular file is rejected before extraction starts.
    if(zipFile.isFile()){
      uncompress(zipFile, ptargetLocation);
    } else {
      throw new IllegalArgumentException("Not a valid archive file");
    }
  }

  public void uncompress(File pfile, String targetLocation)
  throws IOException, IllegalArgumentException
  {
    // Drops one trailing separator so later joins add exactly one; an empty target throws
    // StringIndexOutOfBoundsException here.
    if (targetLocation.substring(targetLocation.length()-1).
        equals(FILE_SEPARATOR)) {
      targetLocation=targetLocation.substring(0,targetLocation.length()-1);
    }
    ZipFile zipFile = null;
    OutputStream boStream = null;
    CheckedInputStream checkedInputStream=null;
    FileOutputStream outputStream = null;
    try {
      zipFile = new ZipFile(pfile.getAbsolutePath());
      Enumeration entries = zipFile.entries();
      while(entries.hasMoreElements()) {
          ZipEntry entry = (ZipEntry)entries.nextElement();
          String fqName = entry.getName();
          String directoryTree="";
          // Separators are switched to the platform's only when the first foreign one lies past
          // index 0; on Unix, "dir\f.txt" becomes "dir/f.txt".
          if (fqName.indexOf('\\') > 0 && FILE_SEPARATOR.charAt(0) == '/' ){
            fqName = fqName.replace('\\', '/');
          } else if (fqName.indexOf('/') > 0 && FILE_SEPARATOR.charAt(0) == '\\'){
            fqName = fqName.replace('/', '\\');
          }
          // Directory entries are skipped, because their directories are created from the paths of
          // the file entries below.
          if (fqName.endsWith(FILE_SEPARATOR)) continue;
          if (fqName.lastIndexOf(FILE_SEPARATOR) > 0){
            directoryTree = new StringBuffer(targetLocation).
            append(FILE_SEPARATOR).append(fqName.
            substring(0,fqName.lastIndexOf(FILE_SEPARATOR))).toString();
          } else directoryTree = targetLocation;
          // This check runs before any directory or file is made for the entry, so a name such as
          // "../x" stops the whole extraction with IOException, while earlier entries stay
          // written.
          ensureWithinTarget(targetLocation, new StringBuffer(targetLocation).
          append(FILE_SEPARATOR).append(fqName).toString());
          if(!("".equals(directoryTree))){
            File dir = new File(directoryTree);
            if (!dir.exists()) dir.mkdirs();
          }
          String absFileName = new StringBuffer(targetLocation).
          append(FILE_SEPARATOR).append(fqName).toString();
          outputStream = new FileOutputStream(absFileName);
          boStream = new BufferedOutputStream(outputStream);
          CRC32 crc32 = computeCheckSum(pfile);
          checkedInputStream = new
          CheckedInputStream(zipFile.getInputStream(entry),crc32);
          copyFile(checkedInputStream, boStream);
          boStream.close();
          checkedInputStream.close();
          File extractedFile = new File(absFileName);
          // Gives the extracted file the modification time stored in the entry.
          extractedFile.setLastModified(entry.getTime());
      }
    } finally {
      if (zipFile != null) zipFile.close();
      if (boStream != null) boStream.close();
      if (outputStream != null) outputStream.close();
      if (checkedInputStream != null) checkedInputStream.close();
    }
  }

  private void copyFile(InputStream inputStream, OutputStream outputStream)
  throws IOException
  {
    byte[] buffer = new byte[1024];
    int len;
    // Reads until end of stream (-1); a zero-length read writes nothing and loops again.
    while ((len = inputStream.read(buffer)) >= 0)
    outputStream.write(buffer, 0, len);
    isCreated = true;
  }

  private void ensureWithinTarget(String targetLocation, String absFileName)
  throws IOException
  {
    // Both paths are canonicalised so that ".." segments and links are resolved before comparing.
    // The trailing separator keeps "/out" from matching a sibling such as "/outside/x".
    String base = new File(targetLocation + FILE_SEPARATOR).getCanonicalPath();
    if (!base.endsWith(File.separator)) base = base + File.separator;
    String dest = new File(absFileName).getCanonicalPath();
    if (!dest.startsWith(base)) {
      throw new IOException("Entry is outside of the target location: " + absFileName);
    }
  }

  private CRC32 computeCheckSum(File pfile) throws IOException
  {
    CRC32 crc32 = new CRC32();
    byte[] buffer = new byte[1024];
    FileInputStream fileinputstream = null;
    try {
      fileinputstream = new FileInputStream(pfile);
      for(int n; (n = fileinputstream.read(buffer)) > -1;) {
        crc32.update(buffer, 0, n);
      }
    } finally {
      if (fileinputstream != null) fileinputstream.close();
    }
    return crc32;
  }

  public void extractFile(String pzipFileName, String pZipEntryName,
                          String ptargetLocation) throws IOException {
    // Goes through the String overload of extractEntry, so empty arguments are rejected.
    extractEntry(pzipFileName,pZipEntryName,ptargetLocation);
  }

  public void extractFile(File pzipFile, String pZipEntryName,
                          String ptargetLocation) throws ZipException,
                                                         IOException,
                                                         IllegalArgumentException
  {
    // Calls the File overload directly, so no empty-argument check is made.
    extractEntry(pzipFile,pZipEntryName, ptargetLocation);
  }

  public void extractEntry(String pzipFileName, String pZipEntryName,
                           String ptargetLocation) throws IOException {
      File zipFile = new File(pzipFileName);
      if ("".equals(ptargetLocation))
          throw new IllegalArgumentException("Invalid Target location");
      if ("".equals(pZipEntryName))
          throw new IllegalArgumentException("Invalid Entry");
      extractEntry(zipFile, pZipEntryName, ptargetLocation);
  }

  public void extractEntry(File pzipFile, String pEntry,
                           String ptargetLocation) throws ZipException,
                                                          IOException,
                                             IllegalArgumentException {
    if (ptargetLocation.substring(ptargetLocation.length()-1).
        equals(FILE_SEPARATOR)) {
      ptargetLocation=ptargetLocation.substring(0,ptargetLocation.length()-1);
    }
    ZipFile zipFile = new ZipFile(pzipFile);
    ZipEntry entry = null;
    Enumeration entries = zipFile.entries();
    String entryName = null;
    OutputStream boStream = null;
    InputStream inputStream = null;
    FileOutputStream outputStream = null;

    try {
      while(entries.hasMoreElements()) {
        entry = (ZipEntry)entries.nextElement();
        entryName = entry.getName();
        // Unlike uncompress, every foreign separator is replaced, and then one leading separator
        // is removed so names compare from the archive root.
        if (FILE_SEPARATOR.charAt(0) == '/' ){
          entryName =
          entryName.replace(("\\").charAt(0),FILE_SEPARATOR.charAt(0));
        } else if (FILE_SEPARATOR.charAt(0) == '\\'){
          entryName =
          entryName.replace(("/").charAt(0),FILE_SEPARATOR.charAt(0));
        }
        if (entryName.indexOf(FILE_SEPARATOR)==0) entryName =
        entryName.substring(1,entryName.length());
        // Selection is a prefix match on the converted name, case-insensitive when the OS name
        // contains "windows": "conf" matches "conf/a.xml" and also "config.txt".
        if (OS_NAME.toLowerCase().indexOf("windows")>=0) {
          if (entryName.toLowerCase().indexOf(pEntry.toLowerCase()) != 0) continue;
        } else if (entryName.indexOf(pEntry) != 0) continue;
        if (entryName.endsWith(FILE_SEPARATOR)) continue;
        // The matched entry keeps its full archive path under the target: entry "conf/a.xml" with
        // target "/out" goes to "/out/conf/a.xml".
        String absFileName =
        new StringBuffer(ptargetLocation).
        append(FILE_SEPARATOR).append(entryName).toString();
        ensureWithinTarget(ptargetLocation, absFileName);
        // A last separator is always present because the target and the entry name were joined
        // with one.
        String dirTree =
        absFileName.substring(0,absFileName.lastIndexOf(FILE_SEPARATOR));
        File dir = new File(dirTree);
        if(!dir.exists()) dir.mkdirs();
        outputStream = new FileOutputStream(absFileName);
        boStream = new BufferedOutputStream(outputStream);
        inputStream = zipFile.getInputStream(entry);
        copyFile(inputStream, boStream);
        boStream.close();
        inputStream.close();
      }
    }finally{
      // Any exception raised by these closes is discarded.
      try{
        if (boStream != null) boStream.close();
        if (inputStream != null) inputStream.close();
        zipFile.close();
        if (outputStream != null) outputStream.close();
      }catch (Exception ex){}
    }
  }


  public void extractEntry(String pzipFileName, String pZipEntryName,
                           String ptargetLocation, int logContentNode) throws IOException {
    // Empty target or entry arguments are rejected here before the archive is opened.
    File zipFile = new File(pzipFileName);
    if ("".equals(ptargetLocation))
      throw new IllegalArgumentException("Invalid Target location");
    if ("".equals(pZipEntryName))
      throw new IllegalArgumentException("Invalid Entry");
    extractEntry(zipFile, pZipEntryName, ptargetLocation, logContentNode);
  }

  public void extractEntry(File pzipFile, String pEntry,
                           String ptargetLocation, int logContentNode) throws ZipException,
                                                          IOException,
                                             IllegalArgumentException {
    if (ptargetLocation.substring(ptargetLocation.length()-1).
            equals(FILE_SEPARATOR)) {
      ptargetLocation=ptargetLocation.substring(0,ptargetLocation.length()-1);
    }

     // One leading separator of either kind is removed so that pEntry lines up with entry names,
     // which lose their leading separator below.
     if ((pEntry.startsWith("\\"))||(pEntry.startsWith("/")))
      pEntry = pEntry.substring(1);

    ZipFile zipFile = new ZipFile(pzipFile);
    ZipEntry entry = null;
    Enumeration entries = zipFile.entries();
    String entryName = null;
    OutputStream boStream = null;
    InputStream inputStream = null;
    FileOutputStream outputStream = null;

    boolean extractFile = false;

    try {
      while(entries.hasMoreElements()) {
        entry = (ZipEntry)entries.nextElement();
        entryName = entry.getName();
        if (FILE_SEPARATOR.charAt(0) == '/' ){
          entryName = entryName.replace(("\\").charAt(0),FILE_SEPARATOR.charAt(0));
          // pEntry is converted the same way as each entry name, so mixed separators in the
          // argument still match.
          pEntry = pEntry.replace(("\\").charAt(0),FILE_SEPARATOR.charAt(0));
        } else if (FILE_SEPARATOR.charAt(0) == '\\'){
          entryName = entryName.replace(("/").charAt(0),FILE_SEPARATOR.charAt(0));
          pEntry = pEntry.replace(("/").charAt(0),FILE_SEPARATOR.charAt(0));
        }

        if (entryName.indexOf(FILE_SEPARATOR)==0) entryName =
                entryName.substring(1,entryName.length());

        if (OS_NAME.toLowerCase().indexOf("windows")>=0) {
          if (entryName.toLowerCase().indexOf(pEntry.toLowerCase()) != 0) continue;
        } else if (entryName.indexOf(pEntry) != 0) continue;
        if (entryName.endsWith(FILE_SEPARATOR)) continue;

        String absFileName;
        // An exact match is written flat into the target under its last name component:
        // "conf/a.xml" with target "/out" becomes "/out/a.xml".
        if ((pEntry.compareTo(entryName)==0 ) &&
              (!entryName.endsWith(FILE_SEPARATOR)))  {
          if (entryName.indexOf(FILE_SEPARATOR) != -1)
            absFileName =  new StringBuffer(ptargetLocation).append(entryName.substring(entryName.lastIndexOf(FILE_SEPARATOR))).toString();
          else
            absFileName =  new StringBuffer(ptargetLocation).append(FILE_SEPARATOR).append(entryName).toString();

          extractFile = true;
        } else {
          // A prefix match keeps the remainder below pEntry, with a separator forced in front:
          // pEntry "conf" and entry "conf/sub/b.xml" give "/out/sub/b.xml", and pEntry "conf/"
          // with entry "conf/b.xml" gives "/out/b.xml".
          String localPath = entryName.substring(pEntry.length());
          if (!localPath.startsWith(FILE_SEPARATOR)) localPath = new StringBuffer(FILE_SEPARATOR).append(localPath).toString();

          absFileName = new StringBuffer(ptargetLocation).append(localPath).toString();
        }
        ensureWithinTarget(ptargetLocation, absFileName);

        String dirTree =
                absFileName.substring(0,absFileName.lastIndexOf(FILE_SEPARATOR));
        File dir = new File(dirTree);
        if(!dir.exists()) dir.mkdirs();

        File fileToCopy  = new File(absFileName);
        boolean alreadyExists = false;
        // An existing file is deleted first and remembered, so the log can mark it with overwrite
        // "true".
        if (fileToCopy.exists())   {
          alreadyExists = true;
          fileToCopy.delete();
        }
        outputStream = new FileOutputStream(absFileName);
        boStream = new BufferedOutputStream(outputStream);
        inputStream = zipFile.getInputStream(entry);
        copyFile(inputStream, boStream);
        boStream.close();
        inputStream.close();
        // Logging needs a non-zero node handle. Node.createElement is called with the tag "file"
        // and that handle, and the returned handle gets the canonical path and the last-modified
        // time in milliseconds.
        if ((isCreated) && (logContentNode != 0)){
          fileToCopy  = new File(absFileName.trim());
          int logFileNode = Node.createElement("file", logContentNode);
          Node.setAttribute(logFileNode, "path", fileToCopy.getCanonicalPath());
          Node.setAttribute(logFileNode, "timestamp", Long.toString(fileToCopy.lastModified()));
          if (alreadyExists) Node.setAttribute(logFileNode, "overwrite", "true");
        }
        // Once an exact match is written the method returns, so later entries with the same prefix
        // are not extracted; the finally block still runs.
        if (extractFile) return;
      }
    }finally{
      // Exceptions raised while closing are printed, not rethrown.
      try{
        zipFile.close();
        outputStream.close();
      }catch (Exception ex){
        ex.printStackTrace();
      }
    }
  }
}
