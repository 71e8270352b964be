/*
 * Fetches an update archive over the network and extracts it into the app's private root
 * directory, and reports the installed version name. update runs downloadFile into the private
 * "zip" directory, then UnZip into GetRoot, and returns false if either step fails. Each step
 * catches its own exceptions and prints them instead of throwing.
 */
package com.dornelix.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dornelix.app.EvnetApplication;
import com.dornelix.config.SystemConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class VersionUpdateSerive 
{
	/**
	 * getDir creates the private directory if needed; the trailing "/" lets callers append a file
	 * name directly.
	 */
	private static String GetRoot()
	{
		return EvnetApplication.getContext().getDir(SystemConfig.ROOT_PATH, Context.MODE_PRIVATE).getAbsolutePath() + "/";
	}
	
	private static String GetZipDir()
	{
		return EvnetApplication.getContext().getDir("zip", Context.MODE_PRIVATE).getAbsolutePath() + "/";
	}

	public static String GetApkDir()
	{
        // Created on first use; the result of mkdirs is not checked.
        if(!new File("/sdcard/evnet/upgrade/").exists())
        {
        	new File("/sdcard/evnet/upgrade/").mkdirs();
        }

		return "/sdcard/evnet/upgrade/";
	}
	
    public static String getVersionName() throws Exception {            
            // 获取packagemanager的实例  
            PackageManager packageManager = EvnetApplication.getContext().getPackageManager();  
            // 按应用包名获取包信息  
            PackageInfo packInfo = packageManager.getPackageInfo(EvnetApplication.getContext().getPackageName(), 0);  
            return packInfo.versionName;
    }    
    
    
    public static Boolean update(String updateUrl)
    {
        // Always the same file name, so each download overwrites the previous archive; extraction
        // runs only after downloadFile returns true.
        return downloadFile(updateUrl,GetZipDir() + "update.zip").booleanValue()
                ?UnZip(GetZipDir() + "update.zip", GetRoot())
                : false;    	
    }
    
    public static Boolean UnZip(String zipFile, String targetDir)
    {
        int BUFFER = 1024;

        try
        {

            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

            while (true)
            {

                // A null entry marks the end of the archive.
                ZipEntry entry = zis.getNextEntry();
                if (entry == null)
                {
                    break;
                }

                byte data[] = new byte[BUFFER];
                String strEntry = entry.getName();

                if (entry.isDirectory())
                {
                    // Every entry name passes through entryTarget before any directory or file is
                    // created.
                    entryTarget(targetDir, strEntry).mkdirs();
                }
                else
                {

                    File entryFile = entryTarget(targetDir, strEntry);
                    // Parent directories are made here because an archive may list a file before
                    // its directory entry or omit it.
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists())
                    {
                        entryDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

                    int count = 0;
                    while (true)
                    {
                        // Returns -1 at the end of the current entry, not the whole archive.
                        count = zis.read(data, 0, BUFFER);
                        if (count == -1)
                        {
                            break;
                        }
                        dest.write(data, 0, count);
                    }

                    dest.flush();

                    dest.close();
                }
            }

            zis.close();

            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Any failure, including a rejected entry, returns false; entries already extracted stay
        // on disk.
        return false;
    }

    /**
     * Resolves targetDir + entryName to a canonical path, which removes ".." and symlinks, and
     * requires it to be the base directory or inside it. With targetDir "/a/root/", the entry
     * "../x" resolves to "/a/x" and is rejected. targetDir is concatenated directly, so it must
     * end with a separator, as GetRoot's value does.
     */
    private static File entryTarget(String targetDir, String entryName) throws IOException
    {
        String basePath = new File(targetDir).getCanonicalPath();
        // The trailing separator stops a sibling such as "/a/rootX" from matching base "/a/root".
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        File entryFile = new File(targetDir + entryName);
        String entryPath = entryFile.getCanonicalPath();
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix))
        {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return entryFile;
    }
  
   

	
	
    /**
     * Depth first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory.
     */
    @SuppressWarnings("unused")
	private static void delete(File file) {  
        if (file.isFile()) {  
            file.delete();  
            return;  
        }
        
        if(file.isDirectory()){  
            File[] childFiles = file.listFiles();              
            if (childFiles == null || childFiles.length == 0) {  
                file.delete();
                return;  
            }              
            for (int i = 0; i < childFiles.length; i++) {  
                delete(childFiles[i]);  
            }  
            file.delete();  
        }
    }
    

	/**
	 * Streams the body into filePathName, overwriting any existing file, and returns true only
	 * when the whole stream has been copied.
	 */
	public static Boolean downloadFile(String updateUrl,String filePathName) {
		InputStream input = null;
		FileOutputStream output = null;
		try {
			URL url = new URL(updateUrl);
			URLConnection conn = url.openConnection();			
			conn.connect();
			input = conn.getInputStream();
			int fileSize = conn.getContentLength();
			// An unknown length (-1) or zero returns false before the output file is created.
			if (fileSize <= 0) {				
				return false;
			}

			if (input == null) {				
				return false;
			}
			output = new FileOutputStream(filePathName);

			byte[] buf = new byte[1024];
			int numread = 0;
			while ((numread = input.read(buf)) != -1) {
				output.write(buf, 0, numread);
			}
			input.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}

			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}
		}

	}	
}
