/*
 * Provides filesystem operations on path strings: listing, renaming, classifying, creating,
 * writing, deleting, copying and moving files and folders. Most methods catch exceptions, print to
 * stdout and return false or null instead of throwing. Deletion is mutually recursive: delFolder
 * empties a folder through delAllFile, which in turn calls delFolder for each subfolder. moveFile
 * and moveFolder are a copy followed by a delete, so if the delete fails the data exists at both
 * paths. A static Context is shared by all instances and is read through getContex.
 */
package com.solvarex.play;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;

public class FileOperate {

	/**
	 * Shared by every instance; nothing in this class assigns it.
	 */
	public static Context contex;
	public Context getContex(){
		return contex;
	}
	
	/**
	 * Returns the absolute paths of the direct children in listFiles order; listFiles gives null
	 * for a missing or non-directory path, the length access then throws, and the method returns
	 * null.
	 */
	public String[] searchFolder(String folderPath){
		String[] paths = null;
		try {
			
			File myPath = new File(folderPath);
			File[] listFiles = myPath.listFiles();
			
			paths = new String[listFiles.length];
			
			for (int i = 0; i < listFiles.length; i++) {
				String absPath = listFiles[i].getAbsolutePath();
				paths[i] = absPath;
			}
			
		} catch (Exception e) {
			System.out.println(" create new folder failed");
			e.printStackTrace();
		}
		return paths;
		
	}
	/**
	 * Result of File.renameTo, which is false when the rename does not happen.
	 */
	public boolean renameFile(String oldFileName, String newFileName){
		try {
			return new File(oldFileName).renameTo(new File(newFileName));
			
		} catch (Exception e) {
			System.out.println("rename file failed");
			e.printStackTrace();
		}
		return false;
		
	}
	
	public  int getPathInfo(String path){//returns 0 neither, 1 file, 2 directory, 3 exception
		
		int returnStatus = 0;
		try {
			File file = new File(path);
			if (file.isFile()) {
				returnStatus = 1;
			}
			
			if (file.isDirectory()) {
				returnStatus = 2;
			}
		} catch (Exception e) {
			// For example, a null path makes new File throw, giving 3.
			returnStatus = 3;
		}
		return returnStatus;
	}
	
	   public  boolean newFolder(String folderPath) {
		   
		   
			try {
				 java.io.File myFilePath = new java.io.File(folderPath);
				// Any existing path counts as success, even a plain file; mkdir creates only the
				// last segment, so a missing parent gives false.
				if (myFilePath.exists()) {
					return true;
					
				}
				return myFilePath.mkdir();
			} catch (Exception e) {
				System.out.println("create new folder failed");
				e.printStackTrace();
				return  false;
			}
		    
	    }
	   
	   
	   public  boolean newFile(String filePathAndName, String fileContent){
		   try {
				java.io.File myFilePath = new java.io.File(filePathAndName);

			    if (!myFilePath.exists()){
			    	myFilePath.createNewFile();
			    }

		        // FileWriter truncates existing content, and println adds a line separator after
		        // fileContent; closing the FileWriter flushes what the PrintWriter passed to it.
		        FileWriter myFileWriter = new FileWriter(myFilePath);
		        PrintWriter myPrint = new PrintWriter(myFileWriter);
		        myPrint.println(fileContent);
		        myFileWriter.close();
				return true;
			} catch (Exception e) {
				System.out.println("\u95c1\u54c4\u5039\u5a62\u6a3c\u7d13\u93be\u7ed8\u510e\u6924\u65c7\u5050\u7ec9\u5757\u67df\u9368\ue1be\u0421\u7f02\u5d86\u68c3\u5b95\u6b0f\u00fa\u984f\u546e\ufffd?");
				e.printStackTrace();
				
			}
		   return false;
	    }
	   
	   
	   public  boolean delFile(String filePathAndName){
		 
			try {
				 java.io.File myFilePath = new java.io.File(filePathAndName);
			    // True when deleted or already absent, so deleting a missing path succeeds; a
			    // non-empty folder fails to delete, still exists, and gives false.
			    return myFilePath.delete() || !myFilePath.exists();
			} catch (Exception e) {
				System.out.println("delete file failed"+ filePathAndName) ;
				e.printStackTrace();
				
			}
			return false;
	    }
	   
	   public  boolean delFolder(String folderPath){
		 
			try {
				// Contents must go first because File.delete removes only empty folders.
				delAllFile(folderPath);
				 java.io.File myFilePath = new java.io.File(folderPath);
				 
			        return myFilePath.delete() || !myFilePath.exists();
			} catch (Exception e) {
				System.out.println("delete folder failed " + folderPath);
				e.printStackTrace();

			}
			return false;
	    }
	   
	   /**
	    * Returns false for a missing path or a non-folder, otherwise true even if some deletes
	    * inside fail.
	    */
	   public  boolean delAllFile(String path){
		    boolean flag = false;
		       File file = new File(path);
		       if (!file.exists()) {
		           return flag;
		       }
		       if (!file.isDirectory()) {
		           return flag;
		       }
		       String[] tempList = file.list();
		       File temp = null;
		       for (int i = 0; i < tempList.length; i++) {
		           // Avoids a doubled separator: "a/" + "x" and "a" + "/" + "x" both give "a/x".
		           if (path.endsWith(File.separator)) {
		               temp = new File(path + tempList[i]);
		           } else {
		               temp = new File(path + File.separator + tempList[i]);
		           }
		           if (temp.isFile()) {
		               temp.delete();
		           }
		           if (temp.isDirectory()) {
		               // Subfolders are emptied recursively and then removed by delFolder, which
		               // runs delAllFile once more on the now-empty folder.
		               delAllFile(path+"/"+ tempList[i]);//delete the files inside the folder
		               delFolder(path+"/"+ tempList[i]);//delete the folder itself
		           }
		       }
		       return true;
		   }
	   
	   
	   /**
	    * Overwrites the destination and returns false when the source is missing or any I/O step
	    * throws; both streams are closed by the try-with-resources.
	    */
	   public boolean copyFile(String oldPathName, String newPathName){
		   
		   try {
		        File oldFile = new File(oldPathName);
		        if (!oldFile.exists()) {
		        	return false; 
		        } 
		        try (InputStream inStream = new FileInputStream(oldPathName); //read file
		             FileOutputStream fileOutputStream = new FileOutputStream(newPathName)) {
		        int length;
		        byte[] buffer = new byte[1444];
		        int bytesum = 0;
		        while ( (length = inStream.read(buffer)) != -1) {
		           // The running total is used only for printing; with full reads, a 3000-byte
		           // file prints 1444, 2888, then 3000.
		           bytesum += length; // bytes copied so far
		           System.out.println(bytesum);
		           fileOutputStream.write(buffer, 0, length);
		        }
		        }
		        return true;
		    } catch (Exception e) { 
		       System.out.println("copy folder failed "+ oldPathName);
		       e.printStackTrace();
		    }
		   return false;
	   }
	   
	   public  boolean copyFolder(String oldFolderPath, String newFolderPath){
		   try {
			   File newCopyFolder = new File(newFolderPath);
		       // mkdirs creates every missing parent of the destination.
		       newCopyFolder.mkdirs();

		       File oldFolder = new File(oldFolderPath);

		       // list() returns null for a missing source folder, and the loop then throws, so the
		       // method returns false.
		       String[] fileList = oldFolder.list();
		       File temp = null;

		       for (int i = 0; i < fileList.length; i++) {
		           if (oldFolderPath.endsWith(File.separator)) {
		        	   temp = new File(oldFolderPath + fileList[i]);
		           } else {
		        	   temp = new File(oldFolderPath + File.separator + fileList[i]);
		           }

		           if (temp.isFile()) {
		               try (FileInputStream input = new FileInputStream(temp);
		                    FileOutputStream output = new FileOutputStream(newFolderPath+"/" + temp.getName())) {
		               byte[] b = new byte[1024 * 5];
		               int len;
		               while ( (len = input.read(b)) != -1) {
		                   output.write(b, 0, len);
		               }
		               output.flush();
		               }
		           }
		           if (temp.isDirectory()) {//subfolder: copy recursively
		               // Each subfolder is copied by a recursive call into a same-named folder
		               // under the destination.
		               copyFolder(oldFolderPath+ "/" + fileList[i],newFolderPath+ "/" + fileList[i]);
		           }
		       }
		       return true;
		   } catch (Exception e) {
		       System.out.println("copy folder failed "+ oldFolderPath);
		       e.printStackTrace();
		   }
		   return  false;
	   
	   }
	   
	   
	   
	   /**
	    * Deletes the source only after a successful copy; a failed delete returns false with the
	    * copy already in place.
	    */
	   public boolean moveFile(String oldPath, String newPath) {
			
			if(copyFile(oldPath, newPath) == false){
				return false;
			}
			
			if(delFile(oldPath) == false){
				return false;
			}
			return true;
			
			
		}
	 
		  /**
		   * Same copy-then-delete order as moveFile, applied to whole folders.
		   */
		  public boolean moveFolder(String oldPath, String newPath) {
			
			if(copyFolder(oldPath, newPath) == false){
				return false;
			}
			
			if(delFolder(oldPath) == false){
				return false;
			}
			return true;
	}
	
}
