/*
 * Reads, writes, lists and deletes files under a "kyee" folder. That folder sits on external
 * storage when it is mounted, and otherwise under the root returned by
 * LocalStatic.getDeviceRootURL(). Each path-taking method builds this base, appends the caller's
 * folder and name, and uses isInsideBase to confirm that the resolved result stays under the base
 * before touching the disk. createFile and readFile make the folder chain with createDirs first.
 * deleteDirectory walks a tree by calling deleteFile on files and itself on subfolders, and the
 * two share the static flag for their last success value.
 */
package com.quavalia.mobileoffice.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.quavalia.mobileoffice.statics.LocalStatic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.http.util.EncodingUtils;

/***********************************************************************
 * @Description: <files应用的所有文件数据的增删查改>
 ***********************************************************************/
@SuppressLint("SdCardPath")
public class FileUtil {
	/**************************************************************
	 * 字符编码类型
	 *************************************************************/
	public static final String ENCODING = "UTF-8";

	/**************************************************************
	 * 生成文件
	 * 
	 * @param fileFolder
	 *            文件夹名称（空字符串表示根目录）
	 * @param fileName
	 *            文件名称
	 * @param fileContent
	 *            文件内容
	 * @param isappend
	 *            写入方式（true：以文件尾部开始追加方式；false：以文件头开始覆盖方式）
	 * @return true：生成文件成功 false：生成文件失败
	 * @throws IOException
	 *             *************************************************************
	 */
	public static boolean createFile(String fileFolder,String fileName, String fileContent,boolean isappend) throws IOException {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String filePath = null;
		File sdCardDir = null;
		if (sdCardExist) {
			sdCardDir = Environment.getExternalStorageDirectory();
			filePath = sdCardDir.getCanonicalPath() +File.separator+"kyee";
		} else {
			filePath = LocalStatic.getDeviceRootURL()+File.separator+"kyee";
		}
		String basePath = filePath;
		//判断是不是项目文件还是根目录文件
		if(!"".equals(fileFolder)){
			filePath = filePath+File.separator+fileFolder;
		}
		String targetPath = filePath+File.separator+fileName;
		// Both the folder and the full target are checked, so a traversal in either part is
		// refused. For example, with base /mnt/sdcard/kyee and fileFolder "../other", the
		// canonical folder /mnt/sdcard/other fails the check and nothing is written.
		if(!isInsideBase(basePath, filePath) || !isInsideBase(basePath, targetPath)){
			return false;
		}
		// Missing parent folders are created before the file; if that fails, false is returned
		// without writing.
		if(!createDirs(filePath)){
			return false;
		}
		filePath = targetPath;
		File cfile = new File(filePath);
		if (cfile.exists()) {
			// isappend true adds content after the existing bytes, while false truncates the file
			// first.
			FileOutputStream fileStream = new FileOutputStream(cfile,isappend);
			PrintStream temstream = new PrintStream(fileStream);
			temstream.print(fileContent);
			fileStream.close();
			temstream.close();
		} else {
			// Only a missing file is created first; after that both branches write the content the
			// same way.
			cfile.createNewFile();
			FileOutputStream fileStream = new FileOutputStream(cfile,isappend);
			PrintStream temstream = new PrintStream(fileStream);
			temstream.print(fileContent);
			fileStream.close();
			temstream.close();
		}
		return true;
	}
	
	public static String readFile(String fileFolder,String fileName) throws IOException {
		String fileContent = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String filePath = null;
		File sdCardDir = null;
		if (sdCardExist) {
			sdCardDir = Environment.getExternalStorageDirectory();
			filePath = sdCardDir.getCanonicalPath() +File.separator+"kyee";
		} else {
			filePath = LocalStatic.getDeviceRootURL()+File.separator+"kyee";
		}
		String basePath = filePath;
		if(!"".equals(fileFolder)){
			filePath = filePath+File.separator+fileFolder;
		}
		String targetPath = filePath+File.separator+fileName;
		// If a check fails, the method returns the empty string unchanged. Note that createDirs
		// runs even for a read, so a missing folder gets created.
		if(!isInsideBase(basePath, filePath) || !isInsideBase(basePath, targetPath) || !createDirs(filePath)){
			
		}else{
			filePath = targetPath;
			FileInputStream fin = new FileInputStream(filePath);
			// The buffer is sized from available() and filled with a single read, then decoded as
			// UTF-8.
			int lenght = fin.available();
			byte[] buffer = new byte[lenght];
			fin.read(buffer);
			fileContent = EncodingUtils.getString(buffer, ENCODING);
			fin.close();
		}
		return fileContent;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
	 * stops a sibling with a shared prefix from matching: with base /x/kyee, the path /x/kyee2
	 * fails. An IOException counts as outside.
	 */
	private static boolean isInsideBase(String basePath, String filePath) {
		try {
			String base = new File(basePath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Creates only the last path element, so the parent must already exist. An existing path
	 * returns true even if it is a file.
	 */
	public static boolean createDir(String filePath){
		File path = new File(filePath);
		if(path.exists()){
			return true;
		}else{
			if(path.mkdir()){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Unlike createDir, this also creates every missing parent folder. An existing path, file or
	 * folder, returns true.
	 */
	public static boolean createDirs(String filePath){
		File path = new File(filePath);
		if(path.exists()){
			return true;
		}else{
			if(path.mkdirs()){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Takes a full path with no base check and returns the raw bytes without decoding.
	 */
	public static byte[] readFile(String filePath) throws IOException {
		FileInputStream fin = new FileInputStream(filePath);
		int lenght = fin.available();
		byte[] buffer = new byte[lenght];
		fin.read(buffer);
		fin.close();
		return buffer;
	}
	
	/**************************************************************
	 * 指定路径下的所有文件名称
	 * @throws IOException 
	 *************************************************************/
	public static String[] getFilesName(String fileFolder) throws IOException {
		// Returns null for an empty folder name, a path outside the base, or a missing folder.
		// Otherwise it returns File.list() names.
		String[] str = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String filePath = null;
		File sdCardDir = null;
		if (sdCardExist) {
			sdCardDir = Environment.getExternalStorageDirectory();
			filePath = sdCardDir.getCanonicalPath() +File.separator+"kyee";
		} else {
			filePath = LocalStatic.getDeviceRootURL()+File.separator+"kyee";
		}
		String basePath = filePath;
		if(!"".equals(fileFolder)){
			filePath = filePath+File.separator+fileFolder;
		}else{
			return str;
		}
		if(!isInsideBase(basePath, filePath)){
			return str;
		}
		filePath = filePath+File.separator;
		File root = new File(filePath);
		if (root.exists()) {
			str = root.list();
		}
		return str;
	}

	/**
	 * Shared by deleteDirectory and deleteFile: deleteFile resets it to false, and deleteDirectory
	 * reads it after each child.
	 */
	private static boolean flag = false;
	
	
	/**
	 * 删除文件夹
	 * @param dirPath 相对于kyee目录的文件夹路径
	 * @return
	 */
	public static boolean deleteDirectory(String dirPath) {
		// The path relative to the base is kept, because the recursive call expects a relative
		// path, not an absolute one.
		String relativePath = dirPath;
		// The root is chosen as in createFile: external storage when it is mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String dirUrl = (sdCardExist ? Environment.getExternalStorageDirectory().getAbsolutePath() : LocalStatic.getDeviceRootURL())+File.separator+"kyee";
		dirPath = dirUrl + File.separator + dirPath;
		if (!isInsideBase(dirUrl, dirPath)) {
			return false;
		}
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		File dirFile = new File(dirPath);
		// A missing path or a plain file gives false without deleting anything.
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}else{
			// Set to true first so that an empty folder skips the loop and goes straight to
			// deletion.
			flag = true;
			File[] files = dirFile.listFiles();
			// The loop stops at the first child that cannot be deleted, leaving the rest in place.
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag)
						break;
				} // 删除子目录
				else {
					flag = deleteDirectory(relativePath + File.separator + files[i].getName());
					if (!flag)
						break;
				}
			}
			if (!flag)
				return false;
			// 删除当前目录
			else {
				// A folder can only be deleted once empty, which is why its children are removed
				// first.
				if (dirFile.delete()) {
					return true;
				} else {
					return false;
				}
			}	
		}
	}
	
	/**
	 * 删除文件
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath) {  
        // Returns true only when a regular file existed and was deleted.
        flag = false;  
        File file = new File(filePath);  
        if (file.isFile() && file.exists()) {  
            flag = file.delete();  
        }  
        return flag;  
    } 
}
