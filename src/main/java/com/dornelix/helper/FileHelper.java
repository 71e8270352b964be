/*
 * Static file helpers for writing text in a chosen encoding, copying files, reading a file or
 * stream into a string, saving a stream to a path, and guessing a charset. writeFile and
 * writeStreamToFile turn backslashes into slashes, collapse double slashes and create missing
 * parent folders before writing. readFile(String) reads the bytes, then opens the file again for
 * getCharset to choose the decoding. Apart from writeFile and getCharset, errors are thrown to the
 * caller.
 */
package com.dornelix.helper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileHelper {
	
	
	  public static void writeFile(String fileName, String text, String encode) {
		    if (encode == null)
		    {
		      encode = "UTF-8";
		    }
		    try {
		      // E.g. "dir\sub//f.txt" becomes "dir/sub/f.txt"; the folder part is everything up to
		      // and including the last slash.
		      fileName = fileName.replaceAll("\\\\", "/");
		      fileName = fileName.replaceAll("//", "/");
		      String filePath = fileName.substring(0, fileName.lastIndexOf("/") + 1);
		      if (!new File(filePath).exists()) {
		        new File(filePath).mkdirs();
		      }
		      // Any existing file is overwritten; a null encode falls back to UTF-8.
		      FileOutputStream fos = new FileOutputStream(fileName);
		      Writer out = new OutputStreamWriter(fos, encode);
		      out.write(text);
		      out.close();
		    } catch (IOException ex) {
		      System.out.println("" + fileName + "" + fileName + "" + 
		        ex.getMessage());
		      ex.printStackTrace();
		    }
		  }
	  
	  /**
	   * Copies in 1 KB chunks, overwriting destFilename, and returns that name.
	   */
	  public static String copyFile(String srcFilename, String destFilename) throws Exception
	  {
	    File srcFile = new File(srcFilename);
	    File destFile = new File(destFilename);

	    FileInputStream in = new FileInputStream(srcFile);
	    FileOutputStream out = new FileOutputStream(destFile);

	    byte[] bytes = new byte[1024];

	    while (true)
	    {
	      int c = in.read(bytes);
	      if (c == -1)
	      {
	        break;
	      }
	      out.write(bytes, 0, c);
	    }

	    in.close();
	    out.close();

	    return destFilename;
	  }
	  
	  
	  public static String readFile(String srcFilename) throws Exception
	  {
	    FileInputStream fis = new FileInputStream(srcFilename);
	    byte[] bytes = new byte[fis.available()];
	    byte[] blocks = new byte[1024];
	    int nowSize = 0;
	    int realRead;
	    while ((realRead = fis.read(blocks, 0, 1024)) != -1)
	    {
	      // Each chunk is appended at offset nowSize, which advances by the count actually read.
	      System.arraycopy(blocks, 0, bytes, nowSize, realRead);
	      blocks = new byte[1024];
	      nowSize += realRead;
	    }
	    fis.close();
	    // The charset check opens its own stream on the same file because fis has already been
	    // read to the end.
	    return new String(bytes, getCharset(new FileInputStream(srcFilename)));
	  }
	  
	  /**
	   * Each line gets "\n" appended whatever separator the input used; the stream is left open
	   * for the caller.
	   */
	  public static String readFile(InputStream input, String encode) throws Exception
	  {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(input, encode));

	    String fileString = "";
	    while (true)
	    {
	      String strLine = reader.readLine();
	      if (strLine == null)
	      {
	        break;
	      }
	      fileString += strLine+"\n";
	    }

	    return fileString;
	  }

	  public static String writeStreamToFile(InputStream input, String fileName) throws Exception
	  {
	    
	    // Same path normalising as writeFile; the normalised path is returned and input is left
	    // open.
	    String realName = fileName.replaceAll("\\\\", "/")
	      .replaceAll("//", "/");
	    String filePath = realName.substring(0, realName.lastIndexOf("/") + 1);
	    if (!new File(filePath).exists()) {
	      new File(filePath).mkdirs();
	    }
	    File destFile = new File(realName);
	    FileOutputStream out = new FileOutputStream(destFile);
	    byte[] bytes = new byte[1024];
	    while (true)
	    {
	      int c = input.read(bytes);
	      if (c == -1)
	      {
	        break;
	      }
	      out.write(bytes, 0, c);
	    }

	    out.close();

	    return realName;
	  }
	  /**
	   * A missing file is printed and gives null.
	   */
	  public static String getCharset(String filename) {
		    String charset = null;
		    try {
		      charset = getCharset(new FileInputStream(new File(filename)));
		    } catch (FileNotFoundException e) {
		      e.printStackTrace();
		    }
		    return charset;
		  }
		  /**
		   * Checks the first bytes for a byte order mark, then scans for a UTF-8 multi-byte
		   * sequence.
		   */
		  public static String getCharset(InputStream is) {
		    // Without a byte order mark or a UTF-8 sequence the text is taken as GBK.
		    String charset = "GBK";
		    byte[] first3Bytes = new byte[3];
		    try {
		      boolean checked = false;
		      BufferedInputStream bis = new BufferedInputStream(is);
		      // mark and reset return to the start so the scan below sees the first bytes again.
		      bis.mark(0);
		      int read = bis.read(first3Bytes, 0, 3);
		      if (read == -1)
		        return charset;
		      if ((first3Bytes[0] == -1) && (first3Bytes[1] == -2)) {
		        charset = "UTF-16LE";
		        checked = true;
		      }
		      else if ((first3Bytes[0] == -2) && (first3Bytes[1] == -1)) {
		        charset = "UTF-16BE";
		        checked = true;
		      }
		      else if ((first3Bytes[0] == -17) && (first3Bytes[1] == -69) && 
		        (first3Bytes[2] == -65)) {
		        charset = "UTF-8";
		        checked = true;
		      }
		      bis.reset();
		      // Bytes below 128 are skipped. A byte of 240 or more or a lone continuation byte
		      // (128-191) stops with GBK; a two-byte lead (192-223) followed by a continuation
		      // resumes the scan. A three-byte lead (224-239) ends the scan, choosing UTF-8 only
		      // when two continuation bytes follow. E.g. 228 184 173 gives UTF-8, 196 227 gives
		      // GBK, and pure ASCII stays GBK.
		      if (!checked) {
		        int loc = 0;
		        while (true) {
		          int read1 = bis.read();
		          if (read1 == -1) {
		            break;
		          }
		          loc++;

		          if (read1 >= 240)
		          {
		            break;
		          }
		          if ((128 <= read1) && (read1 <= 191))
		          {
		            break;
		          }
		          if ((192 <= read1) && (read1 <= 223)) {
		            read1 = bis.read();
		            if ((128 <= read1) && (read1 <= 191)) {
		            	continue;
		            }
		            break;
		          }
		          if ((224 <= read1) && (read1 <= 239)) {
		            read1 = bis.read();
		            if ((128 <= read1) && (read1 <= 191)) {
		              read1 = bis.read();
		              if ((128 <= read1) && (read1 <= 191)) {
		                charset = "UTF-8";
		              }
		            }
		        	break; 
		          }
		        }
		        bis.close();
		      }
		    } catch (Exception e) {
		      e.printStackTrace();
		      // A read error gives null instead of a charset.
		      return null;
		    }

		    return charset;
		  }

}
