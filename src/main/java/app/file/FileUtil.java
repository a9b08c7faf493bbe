/*
 * Static helpers for local files, Uris, logs and HTTP downloads. Paths are used as plain strings
 * joined with separators. Downloads write to a temporary file and rename it into place when done.
 * The background download methods start their own thread and report to a Handler through numeric
 * what codes. Copy, delete and unzip work directly on java.io.File. The methods at the end forward
 * to the helpers above under other names.
 */
package app.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.raltarel.civetphone.app.AppContext;
import com.tencent.smtt.sdk.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.belnofen.ysng.GetPathFromUri4kitkat;

import app.model2.ChatMessage;

import app.util.SelranoUtil;
import util.DateUtil;
import util.FileTransformer;
import app.util.ImageUtils;
import util.StringUtil;

import selrano.config.AppConstant;

import logging.Logger;

import trace.ClickTracer;

public class FileUtil {
	/**
	 * Unit suffixes that formatFileSize appends straight after the number with no space, e.g.
	 * "1.5KB". They are public and not final, so assigning one changes every later result.
	 */
	public static String unitB = "B";// 单位B
	public static String unitKB = "KB";// 单位KB
	public static String unitMB = "MB";// 单位MB
	public static String unitGB = "GB";// 单位GB

	/**
	 * Returns the index of the first element of des equal to src, or -1 when des is null, empty or
	 * holds no match. src must be non-null because equals is called on it. listFiles reads -1 as
	 * "folder not excluded".
	 */
	public static int indexOf(String src, List<String> des) {
		if (des == null || des.size() == 0) {
			return -1;
		}

		int ii = 0;
		for (int i = 0, size = des.size(); i < size; i++) {
			String item = des.get(i);
			// A match breaks out of the loop, so ii keeps the first matching index. Every miss
			// sets ii to -1, so a full pass without a match ends at -1.
			if (src.equals(item)) {
				ii = i;
				break;
			} else {
				ii = -1;
			}
		}

		return ii;
	}

	public static String getMimeType(String path) {
		String type = "";
		// Spaces, colons, '=', '&' and ',' are stripped and the rest is URL-encoded before the
		// extension lookup. For example, "/sd/a b.pdf" becomes "%2Fsd%2Fab.pdf", which still ends
		// in ".pdf".
		String dd = path.replace(" ", "");
		dd = dd.replace(":", "");
		dd = dd.replace("=", "");
		dd = dd.replace("&", "");
		dd = dd.replace(",", "");
		try {
			// UTF-8 is always available in Java, so this catch only satisfies the checked
			// exception. If it ran, dd would stay unencoded.
			dd = URLEncoder.encode(dd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.log(Log.DEBUG, "do===FileUtil.getMimeType.type = " + dd);

		String suffix = MimeTypeMap.getFileExtensionFromUrl(dd);
		
		// A null extension skips the lookup and leaves type as "". A null from the lookup is
		// turned into "" at the return, so callers never get null.
		if(suffix!=null){
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
		}
		
		Logger.log(Log.DEBUG, "do===FileUtil.getMimeType.type = " + type);

		return type != null ? type : "";
	}

	public static String readTextFile(String filePath) throws Exception {
		// Reads the whole file as text in the charset picked by detectCharset. The file is
		// therefore read once per charset tried, then once more here. Line endings come back as
		// "\n" through readStream.
		File f = new File(filePath);
		FileInputStream inputStream = new FileInputStream(f);
		String result = readStream(inputStream, detectCharset(f));
		inputStream.close();
		return result;
	}
	
	
	/**
     * 得到文件的uri
     */
    public static Uri getFileUri(Context context, String filePath) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果是7.0以上的机型,用fileProvider的方式处理uri
        	imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(filePath));
        } else {
            imageUri = Uri.fromFile(new File(filePath));
        }
        return imageUri;
    }
    
    public static boolean fileExists(String filePath){
    	return new File(filePath).exists();
    }
	
	public static boolean isValidEncoding(byte[] data, CharsetDecoder decoder) {
        // Returns true only if the whole array decodes without a CharacterCodingException.
        // Decoders made by Charset.newDecoder report malformed or unmappable input by default, and
        // that is what makes this a test. An empty array decodes and gives true.
        try {
            decoder.decode(ByteBuffer.wrap(data));
            return true;
        } catch (CharacterCodingException ex) {
            return false;
        }
    }
	
	/**
	 * 移动文件
	 * @return boolean 移动文件是否成功
	 */
	public static boolean moveFile(File src,File dst){
		// Copies through copyFileChannel and deletes src only after the copy succeeds, so on any
		// copy failure the source stays put. The result is the outcome of that delete: a good copy
		// with a failed delete returns false and leaves both files.
		boolean moveFlag = false;
		boolean copyResult = false;
		try {
			copyResult = copyFileChannel(src, dst);
			if(copyResult){
				moveFlag = src.delete();
			}
		} catch (IOException e) {
			Logger.log(Log.DEBUG, "zlt -----------moveFile  "+e.getLocalizedMessage());
			e.printStackTrace();
		}
		return moveFlag;
	}
	
	public static String saveFileByUri(Uri uri, Context context, String path)
			throws IOException {
		if (context == null || uri == null) {
			return null;
		}
		File file = new File(path);
		// path is treated as a folder and created with its parents. The copy target is
		// path/displayName.
		if (!file.exists()) {
			file.mkdirs();
		}
		File saveFile = null;
		if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
			saveFile = new File(uri.getPath());
		} else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			// 通过content://样式的Uri读取文件

			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			try {
			// Only the first row is read. An empty cursor skips the copy and leads to a null
			// result.
			if (cursor.moveToFirst()) {
				String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
				// A blank name, or one containing "/", cannot serve as a file name inside path.
				// The last segment of the path from GetPathFromUri4kitkat is tried first, then the
				// part of the display name after its last "/". For example, "a/b.jpg" with no
				// resolved path becomes "b.jpg".
				if(StringUtil.isBlank(displayName) || displayName.contains("/")){
					String tempPath = new GetPathFromUri4kitkat().getPath(context,uri);
					Logger.log(Log.DEBUG, "saveFileByUri======tempPath:" + tempPath);
					if(StringUtil.hasValue(tempPath)){
						displayName =tempPath.substring(tempPath.lastIndexOf("/")+1);
					} else if (displayName != null) {
						displayName = displayName.substring(displayName.lastIndexOf("/") + 1);
					}
				}
				Logger.log(Log.DEBUG, "saveFileByUri======path:" + path + " displayName:"
						+ displayName);
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = cr.openInputStream(uri);
					saveFile = new File(path, displayName);
					// An existing file of the same name is reused, and FileOutputStream truncates
					// it, so an earlier copy is overwritten.
					if (!saveFile.exists()) {
						Logger.log(Log.DEBUG, "saveFileByUri======createNewFile:");
						saveFile.createNewFile();
					}
					fos = new FileOutputStream(saveFile.getAbsoluteFile());
					byte[] bs = new byte[1024];
					int len;
					while ((len = is.read(bs)) > 0) {
						fos.write(bs, 0, len);
					}
				} catch (IOException e) {
					Logger.log(Log.DEBUG, "saveFileByUri======IOException:"
							+ e.toString());
					e.printStackTrace();
					return null;
				} finally {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				}
			}
			} finally {
				// The cursor is closed even when the copy returns null from inside the inner try.
				cursor.close();
			}
		}
		if (saveFile == null) {
			return null;
		}
		Logger.log(Log.DEBUG,
				"saveFileByUri======return path:"
						+ saveFile.getAbsolutePath());
		return saveFile.getAbsolutePath();
	}
	
	public static String writeLog(String action, String id) {
		// Appends a block of action, time and msg lines plus a rule of "=" to <userId>.log in
		// AppConstant.logFolderPath. Returns that file name, or null when opening or writing
		// fails. The id argument is written as the msg line. The user id comes from the saved
		// login config, so one user's entries share a file.
		StringBuffer sb = new StringBuffer();
		String time = DateUtil.currentTime("yyyy-MM-dd-HH-mm-ss");
		sb.append("action : " + action + "\n");
		sb.append("time : " + time + "\n");
		sb.append("msg : " + id + "\n");
		// The rule ends without a newline, so in the file the next block's action line follows it
		// on the same line.
		sb.append("================================================================");
		String logname = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId() + ".log";

		File folder = new File(AppConstant.logFolderPath);
		if (!folder.exists())
			folder.mkdirs();

		File ff = new File(folder, logname);
		File loc = ff;
		FileOutputStream f;
		try {
			// Append mode keeps earlier entries. getBytes uses the platform default charset.
			f = new FileOutputStream(loc, true);
			f.write(sb.toString().getBytes());
			f.close();
			return logname;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a failure. The buffer is emptied before null is returned.
		sb.setLength(0);
		return null;
	}

	public static void logException(String action, Throwable t) {
		// Writes t's stack trace through writeLog under action, with the whole trace as the msg
		// field. Any Throwable raised while doing this is swallowed, so logging never throws into
		// the caller.
		try {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			t.printStackTrace(printWriter);
			// printStackTrace already lists the cause chain under "Caused by", so each cause's
			// trace appears a second time after the main trace.
			for (Throwable cause = t.getCause(); cause != null; cause = cause
					.getCause()) {
				cause.printStackTrace(printWriter);
			}
			String string = writer.toString();
			printWriter.close();
			writer.close();
			FileUtil.writeLog(action, string);
		} catch (Throwable ignored) {
		}
	}

	public static void ignore(String action, String msg) {
		// do nothing
	}

	/**
	 * 解压表情包，其中的xml文件解压到/.SELRANO/emoji文件夹
	 * 
	 * @param emojipackage
	 *            表情包名字，表情包ID
	 * @throws Exception
	 */
	public static void unzipEmojiPackage(Context context, String emojipackage)
			throws Exception {
		// Extracts <appFilesPath>/<emojiDir>/<emojipackage>.zip. A file entry whose name ends with
		// the latest directory name plus ".xml" goes to filesDir/.SELRANO/emoji/<dir>.xml. Every
		// other file keeps its relative name under the emoji folder. For example, entries
		// "smile/", "smile/smile.xml" and "smile/a.png" give filePath/smile, emoji/smile.xml and
		// filePath/smile/a.png. dirName holds only the most recent directory entry, so the XML
		// rule depends on that entry coming before its files.
		String unzip_xmlpath = context.getFilesDir().getAbsolutePath()
				+ File.separator + ".SELRANO" + File.separator + "emoji";
		String filePath = AppConstant.appFilesPath + File.separator
				+ ImageUtils.emojiDir;
		String zipfile = filePath + File.separator + emojipackage + ".zip";
		int size;
		byte[] buffer = new byte[1024];
		// An IOException while opening the zip propagates before the try is entered.
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipfile));
		ZipEntry ze = null;
		String name = "";
		// 最近一个目录项的名字（去掉末尾的/）
		String dirName = "";
		int index = 0;
		try {
		while ((ze = zis.getNextEntry()) != null) {
			name = ze.getName();
			if (ze.isDirectory()) {
				// Directory entry names end with "/", which is cut off here: "smile/" gives
				// "smile".
				dirName = name.substring(0, name.length() - 1);
				File fmd = new File(filePath + File.separator + dirName);
				// An entry such as "../x/" that resolves outside the target aborts the whole
				// extraction with an IOException. Files already written stay.
				if (!isInsideFolder(new File(filePath), fmd)) {
					zis.close();
					throw new IOException("Zip entry outside target folder: " + name);
				}
				fmd.mkdirs();
				if (index == 0) {
					fmd.toString();
				}
				index++;
				continue;
			} else {
				File f = null;
				// Any path ending in "<dirName>.xml" matches, so both "smile/smile.xml" and
				// "x/smile.xml" land at emoji/smile.xml.
				if (name.endsWith(dirName + ".xml")) {
					f = new File(unzip_xmlpath + File.separator + dirName
							+ ".xml");
					if (!isInsideFolder(new File(unzip_xmlpath), f)) {
						zis.close();
						throw new IOException("Zip entry outside target folder: " + name);
					}
					File parentFile = f.getParentFile();
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
				} else {
					f = new File(filePath + File.separator + name);
					if (!isInsideFolder(new File(filePath), f)) {
						zis.close();
						throw new IOException("Zip entry outside target folder: " + name);
					}
				}
				// For files outside the XML rule, the parent folder must already exist from an
				// earlier directory entry, or createNewFile throws an IOException. An existing
				// file is truncated by FileOutputStream, so a repeated extraction overwrites
				// earlier output.
				f.createNewFile();
				FileOutputStream fout = new FileOutputStream(f);
				try {
					// zis.read returns -1 at the end of the current entry, not the whole archive,
					// so each file receives only its own bytes.
					while ((size = zis.read(buffer)) != -1) {
						fout.write(buffer, 0, size);
						fout.flush();
					}
				} finally {
					fout.close();
				}
			}
		}
		} finally {
			zis.close();
		}

	}

	private static boolean isInsideFolder(File base, File target) throws IOException {
		// Compares canonical paths, which resolve "..", "." and symbolic links, so the check
		// applies to where the file actually lands. The separator added to the base keeps a
		// sibling such as /data/emoji2 from passing for base /data/emoji. A target equal to the
		// base passes.
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	/**
	 * 将多个文件压缩为一个包
	 */
	public static void zipFiles(String[] inFilenames, String zipFileName) {
		// Writes each listed file into zipFileName as a flat entry named after its last "/"
		// segment, so folder structure is dropped. A failure is only printed, and the caller gets
		// no result while a partial archive may remain. Failures include a missing input, or two
		// inputs with the same name, since putNextEntry rejects a duplicate entry with a
		// ZipException.
		FileOutputStream os = null;
		ZipOutputStream zipOutputStream = null;
		try {
			os = new FileOutputStream(zipFileName);
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(os));

			BufferedInputStream mBufferedInputStream;

			byte[] data = new byte[2048];
			int origin;
			for (int index = 0, length = inFilenames.length; index < length; index++) {
				FileInputStream entries;

				entries = new FileInputStream(inFilenames[index]);
				mBufferedInputStream = new BufferedInputStream(entries, 2048);
				try {
				ZipEntry entry = new ZipEntry(inFilenames[index]
						.substring(inFilenames[index].lastIndexOf("/") + 1));
				zipOutputStream.putNextEntry(entry);

				while ((origin = mBufferedInputStream.read(data, 0, 2048)) != -1) {
					zipOutputStream.write(data, 0, origin);
				}
				} finally {
					mBufferedInputStream.close();
				}
			}
			// Closing the ZipOutputStream writes the central directory, and the archive cannot be
			// read without it. The finally block closes again. It also closes os when the failure
			// came before the zip stream existed.
			zipOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipOutputStream != null) zipOutputStream.close();
			} catch (IOException ignored) {
			}
			try {
				if (os != null) os.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static String readStream(InputStream in, Charset charset)
			throws Exception {
		// Reads line by line and appends "\n" after every line. As a result "\r\n" becomes "\n",
		// and a non-empty result always ends with "\n": "a\r\nb" gives "a\nb\n". Closing the
		// reader also closes in.
		BufferedReader br = new BufferedReader(new InputStreamReader(in,
				charset));
		StringBuilder long_string = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			long_string.append(line);
			long_string.append("\n");
		}
		br.close();
		String result = long_string.toString();
		return result;
	}

	/**
	 * 文件系统级别的复制
	 * 
	 * @param srcFile
	 *            源文件
	 * @param dstFile
	 *            目标文件
	 */
	public static boolean copyFileChannel(File srcFile, File dstFile)
			throws IOException {
		// Copies srcFile to dstFile with FileChannel.transferTo after creating dst's parent
		// folders. An existing dst is truncated. Returns true or throws, never false. An empty
		// source gives an empty dst.
		File parentFile = dstFile.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		FileChannel inChannel = new FileInputStream(srcFile).getChannel();
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(dstFile).getChannel();
			long size = inChannel.size();
			long position = 0;
			// transferTo may move fewer bytes than asked, so the copy loops from position until
			// size. A count of zero or less means the source shrank during the copy; without the
			// throw, position would stop advancing and the loop would never end.
			while (position < size) {
				long count = inChannel.transferTo(position, size - position, outChannel);
				if (count <= 0) {
					throw new IOException("Source file ended before copy completed");
				}
				position += count;
			}
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
		return true;
	}

	public static boolean copyFolder(String oldPath, String newPath) {
		// Copies the contents of oldPath into newPath and recurses into sub-folders. Returns false
		// when newPath cannot be created, when oldPath lists nothing (an empty folder, a plain
		// file or a missing path), when a file is unreadable, or on any exception. A sub-folder's
		// own result is ignored, so an empty sub-folder does not fail its parent. Existing target
		// files are overwritten.
		try {
			File newFile = new File(newPath);
			if (!newFile.exists()) {
				if (!newFile.mkdirs()) {
					Logger.log(Log.DEBUG, "copyFolder: cannot create directory.");
					return false;
				}
			}
			File oldDir = new File(oldPath);
			String[] file = oldDir.list();
			File temp = null;
			if (file == null || file.length <= 0) {
				return false;
			}
			for (int i = 0; i < file.length; i++) {
				// This avoids a doubled separator when oldPath already ends with one. The
				// recursive call and the target name always join with "/".
				if (oldPath.endsWith(File.separator)) {
					temp = new File(oldPath + file[i]);
				} else {
					temp = new File(oldPath + File.separator + file[i]);
				}
				if (temp.isDirectory()) { // 如果是子文件夹
					copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
				} else {
					if (!temp.exists()) {
						Logger.log(Log.DEBUG, "copyFolder:  oldFile not exist.");
						return false;
					} else if (!temp.isFile()) {
						Logger.log(Log.DEBUG, "copyFolder:  oldFile not file.");
						return false;
					} else if (!temp.canRead()) {
						Logger.log(Log.DEBUG, "copyFolder:  oldFile cannot read.");
						return false;
					} else {
						FileInputStream fileInputStream = new FileInputStream(
								temp);
						FileOutputStream fileOutputStream = new FileOutputStream(
								newPath + "/" + (temp.getName()).toString());
						byte[] buffer = new byte[1024 * 5];
						int byteread = 0;
						while ((byteread = fileInputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, byteread);
						}
						fileInputStream.close();
						fileOutputStream.flush();
						fileOutputStream.close();
					}
				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(Log.DEBUG, "copyFolder:  exception:" + e.toString());
		}
		return false;
	}

	public static boolean copyFileBytes(File src, File dst) {
		// Copies src to dst through a 1 KB buffer after creating dst's parent folders. Returns
		// false for any IOException, such as a missing src. An existing dst is overwritten.
		try {
			if (!dst.getParentFile().exists()) {
				dst.getParentFile().mkdirs();
			}
			InputStream in = new FileInputStream(src);
			OutputStream out = null;
			try {
				out = new FileOutputStream(dst);

				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean copyFileTo(String fileInApp, File output) {
		return copyFileBytes(new File(fileInApp), output);
	}
	
	public static boolean copyFileByPath(String fileInApp, String out) {
		return copyFileBytes(new File(fileInApp), new File(out));
	}

	/**
	 * 删除超过时限的文件，时限为0时全部删除
	 */
	public static void deleteOldFiles(List<File> files, TimeUnit tu,
			int until) {
		// Deletes each file whose age in tu, from its last-modified time to now, is at least
		// until. timeDiff truncates, so with DAYS and until 7 a file 8 days old is deleted, while
		// one 6.9 days old counts as 6 and stays. Failed deletes are ignored.
		long nowTime = System.currentTimeMillis();
		for (File file : files) {
			String dateTime = DateUtil.formatMillis(file.lastModified(),
									"yyyy-MM-dd HH:mm:ss");
			Logger.log(Log.DEBUG, "zeng0000====diff====" + timeDiff(nowTime, file.lastModified(), tu) + "==limit===" + until + "====filename===" + file.getName() + "====lastModyTime====" + dateTime + "=====nowTime====="+DateUtil.formatMillis(nowTime,
					"yyyy-MM-dd HH:mm:ss"));
			// timeDiff takes the absolute difference, so a file stamped in the future is judged by
			// its distance from now too.
			if (until == 0 || timeDiff(nowTime, file.lastModified(), tu) >= until) {
				file.delete();
			}
		}
	}

	/**
	 * 递归删除文件夹下面的文件（文件夹本身不删除）
	 */
	public static void deleteRecursively(File dir) {
		// Only files are removed. Sub-folders are emptied by the recursion but kept, so a tree
		// a/b/c.txt ends as an empty a/b. Given a plain file, it deletes that file; a missing path
		// does nothing.
		if (dir.exists()) {
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();

				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							deleteRecursively(files[i]);
						} else {
							files[i].delete();
						}
					}
				}
			} else {
				dir.delete();
			}
		}
	}

	/**
	 * 删除文件夹
	 */
	public static boolean deleteDirectory(String dirPath) {
		// Removes dirPath and everything below it, depth first. Returns false when dirPath is not
		// an existing directory or when any delete fails. It stops at the first failed child, so
		// items after that child stay.
		File dirFile = null;
		boolean flag = false;
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		dirFile = new File(dirPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		File[] filess = dirFile.listFiles();
		if (filess != null && filess.length > 0) {
			for (int i = 0; i < filess.length; i++) {
				// 删除子文件
				if (filess[i].isFile()) {
					flag = filess[i].delete();
					if (!flag) {
						break;
					}
				} // 删除子目录
				else {
					flag = deleteDirectory(filess[i].getAbsolutePath());
					if (!flag) {
						break;
					}
				}
			}
		}

		if (!flag) {
			return false;
		}
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void deleteFile(String filepath){
		File mfile = new File(filepath);
		mfile.delete();
	}
	
	//清除目录下的所有文件（不保护子目录）
	public static void clearDirectory(File file){
		// Removes every file below file but keeps all folders; sub-folders are emptied through
		// deleteRecursively. A plain file or a missing path is left untouched.
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();

				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							deleteRecursively(files[i]);
						} else {
							files[i].delete();
						}
					}
				}
			}
		}
	}

	public static void deleteFiles(String... filenames) {
		// For each name that is an existing directory, deletes its contents, using deleteDirectory
		// for sub-folders, and then the directory itself. Names of plain files or missing paths
		// are skipped, not deleted. Failures are ignored, and the final delete quietly fails if
		// anything inside remains.
		for (String filename : filenames) {
			File f = new File(filename);
			if (!f.exists() || !f.isDirectory()) {
				continue;
			}
			File[] filess = f.listFiles();
			if (filess != null && filess.length > 0) {
				for (int i = 0; i < filess.length; i++) {
					// 删除子目录
					if (filess[i].isDirectory()) {
						deleteDirectory(filess[i].getAbsolutePath());
					}
					// 删除子文件
					else {
						filess[i].delete();
					}
				}
			}
			f.delete();
		}
	}
	
	/**
	 * *************** 字节单位转换,8bit为1byte，1024byte为1k，1024k为1m，1024m为1g
	 * *****************
	 */
	/**
	 * 格式化文件的大小
	 */
	public static String formatFileSize(long size) {
		// Picks the unit by thresholds of 100 B, 100 KB and 100 MB, dividing by 1024 per step and
		// keeping one decimal. For example, 99 gives "99B", 1536 gives "1.5KB", 5242880 gives
		// "5.0MB" and 157286400 gives "0.1GB". Negative sizes fall into the first branch.
		// String.format uses the default locale, so the decimal mark may be a comma.
		String str;
		String unit;

		if (size < 100) {// 小于100字节时，直接显示N个字节
			unit = unitB;
			str = String.valueOf(size);
		} else if (size < 100 * 1024) {// 小于100K时，保留1位小数
			unit = unitKB;
			str = String.format("%.1f", size / 1024f);
		} else if (size < 100 * 1024 << 10) {// 小于100M时，保留1位小数
			unit = unitMB;
			str = String.format("%.1f", size / 1024f / 1024f);
		} else if (size < 0) {
			unit = unitGB;
			str = String.format("%.1f", size / 1024f / 1024f / 1024f);
		} else {
			unit = unitGB;
			str = String.format("%.1f", size / 1024f / 1024f / 1024f);
		}
		return str + unit;
	}

	/**
	 * 返回 两个时间 之间的 差值
	 * 
	 * @param startTime
	 * @param endTime
	 * @param dateUnit
	 *            -- 单位
	 */
	public static long timeDiff(long startTime, long endTime, TimeUnit dateUnit) {
		// Returns |endTime - startTime| converted from milliseconds into dateUnit. convert
		// truncates toward zero, so 90000 ms in MINUTES is 1. The order of the two arguments does
		// not matter.
		final long timethen = startTime;
		final long timenow = endTime;

		long durationInMillis = Math.abs(timenow - timethen);
		return dateUnit.convert(durationInMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * 获得目录下所有文件
	 */
	public static ArrayList<File> listFiles(String filePath, boolean recursive,
			ArrayList<File> fileList, List<String> excludedFolder) {
		// Collects plain files under filePath into fileList, creating the list when it is null,
		// and returns it. A file path is added itself. With recursive false, sub-folders are
		// skipped. Sub-folders whose name is exactly in excludedFolder are skipped too; the check
		// is on names, not paths, and never on filePath itself. A missing path returns the list
		// unchanged.
		File folder = new File(filePath);
		if (fileList == null)
			fileList = new ArrayList<File>();
		if (folder.isFile()) {
			fileList.add(folder);
		} else {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory() && recursive
							&& indexOf(file.getName(), excludedFolder) == -1) {
						listFiles(file.getPath(), recursive, fileList, excludedFolder);
					} else if (file.isFile()) {
						fileList.add(file);
					}
				}
			}
		}
		return fileList;
	}

	public static String getFileName(Uri uri) {
		String url = Uri.decode(uri.toString());
		url = url.substring(url.lastIndexOf("/") + 1);
		return url;
	}
	
	
	/*检测文件编码*/
	public static Charset detectCharset(File f) {
		// Tries the listed charsets in order and returns the first that decodes the whole file
		// without error. Returns null when none does or the file cannot be read. The order decides
		// ambiguous files: pure ASCII text decodes under big5 and is reported as big5. Each
		// attempt reads the full file again.
		String[] charsets = { "big5", "gbk", "gb18030", "UTF-8","windows-1253","ISO-8859-7" };

		Charset charset = null;

		for (String charsetName : charsets) {
			charset = checkCharset(f, Charset.forName(charsetName));
			if (charset != null) {
				break;
			}
		}

		return charset;
	}
	
	public static Charset checkCharset(File f, Charset charset) {
		// Reads all of f into memory and returns charset if isValidEncoding accepts the bytes,
		// otherwise null. Any exception, such as a missing file, also gives null.
		try {
			BufferedInputStream input = new BufferedInputStream(
					new FileInputStream(f));

			CharsetDecoder decoder = charset.newDecoder();
			decoder.reset();

			byte[] buffer = new byte[512];
			boolean identified = false;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int len;
			while ((len = input.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			if (isValidEncoding(data.toByteArray(), decoder)) {
				identified = true;
			}

			input.close();

			if (identified) {
				return charset;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void downloadFile(final String path, final String filename, final Handler handler) {
		// With a null folder, filename is the full target path. The body is written to filename +
		// ".tmp" on a background thread and renamed to filename. handler receives the codes
		// described in downloadMediaToCache.
		FileUtil.downloadMediaToCache(path, null, filename, null,null, handler);
	}
	
	public static void downloadSelranoFile(String path, String localfolderpath, final String localfilepath,
										 final Handler handler) {
		// Downloads on the calling thread, so it cannot run on Android's main thread, where
		// network access is refused. The body goes to filesDir/.SELRANO/<localfilepath>.tmp and is
		// renamed without the suffix. It is then passed through FileTransformer into
		// localfolderpath + localfilepath and deleted. handler gets 1 at the end. A non-200
		// response sends nothing.
		try {
			String pp = AppContext.getAppContext().getFilesDir().toString();
			final String unzip_xmlpath = pp + File.separator
					+ ".SELRANO" + File.separator;

			StringBuffer filePathBuffer = new StringBuffer(path);
			int startIndex = filePathBuffer.lastIndexOf("/") + 1;
			int endIndex = filePathBuffer.length();
			// Only the last path segment is URL-encoded; the rest of path is used as given. For
			// example, the segment "a b é.zip" encodes to "a+b+%C3%A9.zip" and, after the replace
			// below, becomes "a b %C3%A9.zip".
			String sub = filePathBuffer.substring(startIndex, endIndex);
			//对文件名做url编码
			String subC = null;
			try {
				subC = URLEncoder.encode(sub, "UTF-8");
				subC = subC.replaceAll("\\+" , " "); //把编码后的+还原为空格
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				subC = null;
			}
			int point = filePathBuffer.lastIndexOf("/") + 1;
			path = filePathBuffer.substring(0, point) + subC;
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			ClickTracer.track(conn);
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestProperty("User-Agent", AppConstant.rootFolderName);
			int responseCode = ClickTracer.getResponseCode(httpConn);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				int fileLength = httpConn.getContentLength();
				
				InputStream inStream = ClickTracer.getInputStream(httpConn);
				
				File localdir=new File(localfolderpath);
				if(!localdir.exists()){
					localdir.mkdir();
				}
				String unziptemppath=unzip_xmlpath + localfilepath; 
				File aa = new File(unziptemppath + ".tmp");
				
				FileOutputStream fout = new FileOutputStream(unziptemppath
						+ ".tmp");
				// 长度未知时用固定大小的缓冲区
				byte tempData[] = new byte[fileLength > 0 ? fileLength : 1024];
				int currentLen = -1;
				// read can return fewer bytes than the buffer holds, so each pass writes only
				// currentLen bytes.
				while ((currentLen = inStream.read(tempData)) != -1) {
					fout.write(tempData, 0, currentLen);
				}
				fout.close();
				inStream.close();
				File bb = new File(unziptemppath + ".tmp");
				// Writing under a .tmp name first keeps a partial download from appearing under
				// the final name.
				bb.renameTo(new File(unziptemppath));
				// The paths are plain concatenations, so localfolderpath must end with a separator
				// or localfilepath must start with one.
				String localfilepath2 = localfolderpath + localfilepath;
				File localfile = new File(localfilepath2);
				File localfoldex = localfile.getParentFile();
				if (!localfoldex.exists()) {
					localfoldex.mkdirs();
				}
				if (!localfile.exists()) {
					try {
						localfile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileTransformer transformer = new FileTransformer();
				transformer.transform(1, unziptemppath, localfilepath2, "selrano");

				FileUtil.deleteFile(unziptemppath); // 删除下载的原文件
				if(handler!=null){
					handler.sendEmptyMessage(1);
				}
			}
			httpConn.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void downloadToFile(final String path, final String localfolderpath, final String localfilepath,
			final Handler handler) {
		// Follows the same flow without the transformation. It runs on the calling thread, writes
		// localfolderpath + localfilepath + ".tmp", renames it to the final name and sends 1 to a
		// non-null handler. Only a 200 response is saved; other codes send nothing, and I/O errors
		// are only printed.
		try {
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			ClickTracer.track(conn);
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestProperty("User-Agent", AppConstant.rootFolderName);
			int responseCode = ClickTracer.getResponseCode(httpConn);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				int fileLength = httpConn.getContentLength();
				
				InputStream inStream = ClickTracer.getInputStream(httpConn);
				
				File localdir=new File(localfolderpath);
				if(!localdir.exists()){
					// mkdir creates just the last level. If a higher folder is missing, the
					// FileOutputStream below throws FileNotFoundException, which is caught at the
					// end.
					localdir.mkdir();
				}
				String unziptemppath=localfolderpath + localfilepath; 
				File aa = new File(unziptemppath + ".tmp");
				
				FileOutputStream fout = new FileOutputStream(unziptemppath
						+ ".tmp");
				// 长度未知时用固定大小的缓冲区
				byte tempData[] = new byte[fileLength > 0 ? fileLength : 1024];
				int currentLen = -1;
				while ((currentLen = inStream.read(tempData)) != -1) {
					fout.write(tempData, 0, currentLen);
				}
				fout.close();
				inStream.close();
				File bb = new File(unziptemppath + ".tmp");
				bb.renameTo(new File(unziptemppath));
				if(handler!=null){
					handler.sendEmptyMessage(1);
				}
			}
			httpConn.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载网络文件
	 * */
	public static void downloadNetFile(final String url,final String localFile,final Handler callBack,	final Message msg) {

		// Fetches url on a new thread into localFile. The url is first trimmed and passed through
		// SelranoUtil.compressImagePath. On success the caller's msg is sent with what set to 0. A
		// 404 sends -1, and other codes or any exception send -2. getId here is the download
		// thread's own id.
		new Thread() {
			@Override
			public void run() {
				try {
					String newurl = SelranoUtil.compressImagePath(url.trim(),
							false);
					URL myUrl = new URL(newurl);
					URLConnection conn = myUrl.openConnection();
					ClickTracer.track(conn);
					HttpURLConnection httpconn = (HttpURLConnection) conn;
					httpconn.setRequestMethod("GET");// 设置请求方式为GET（必须为大写）
					// "identity" asks for the body without content coding, so the bytes written
					// are the file itself.
					httpconn.setRequestProperty("Accept-Encoding", "identity");
					httpconn.setRequestProperty("User-Agent", AppConstant.rootFolderName);
					httpconn.connect();
					
					Logger.log(Log.DEBUG,"sz---downloadNetFile--------007-----------HttpURLConnection.HTTP_OK"+HttpURLConnection.HTTP_OK);
					Logger.log(Log.DEBUG,"sz---downloadNetFile--------007-----------"+myUrl);
					
					if (200==ClickTracer.getResponseCode(httpconn)) {
						// 处理下载
						Logger.log(Log.DEBUG, "do===http200111");
						long cLength = httpconn.getContentLength();
						Logger.log(Log.DEBUG, "do===11111+" + cLength);
						InputStream iStream = ClickTracer.getInputStream(httpconn);
						File saveFile = new File(localFile + "." + getId() + ".tmp"); // this download's own: another may fetch the same file
						Logger.log(Log.DEBUG, "do===22222");
						File fff = saveFile.getParentFile();
						if (!fff.exists()) {
							fff.mkdirs();
						}
						Logger.log(Log.DEBUG, "do===33333");
						FileOutputStream fout = new FileOutputStream(saveFile);
						byte btbuff[] = new byte[1024];
						Logger.log(Log.DEBUG, "do===44444");
						int len = -1;
						while ((len = iStream.read(btbuff)) != -1) {
							Logger.log(Log.DEBUG, "do===55555");
							fout.write(btbuff, 0, len);
						}
						iStream.close();
						fout.flush();
						fout.close();
						if (saveFile.exists()) {
							// The rename happens only after both streams are closed, so localFile
							// appears complete or not at all.
							saveFile.renameTo(new File(localFile));
							if (callBack != null) {
								msg.what = 0;
								callBack.sendMessage(msg);
							}
						}
					} else {
						if(callBack!=null && 404==ClickTracer.getResponseCode(httpconn)){
							callBack.sendEmptyMessage(-1);
						}else{
							callBack.sendEmptyMessage(-2);
							Logger.log(Log.DEBUG, "do 地一个-2");
						}
						
					}
				} catch (Exception e) {
					
					if (callBack != null) {
						callBack.sendEmptyMessage(-2);
					}
					Logger.log(Log.DEBUG, "do eeeee" + e.toString());

				}
			}
		}.start();

	}
	
	public static void downloadWithName(final String path, final String folderpath, final String filename, final String fileEndName,
								 final Handler handler) {
		FileUtil.downloadMediaToCache(path, folderpath, filename, fileEndName, null, handler);
	}
	
	/**
	 * 下载媒体文件
	 *
	 * @param url 地址
	 * @param folderPath 文件夹地址
	 * @param filePath 文件地址
	 * @param splitFormat 分割:.png .jpg .gif
	 * @param message 消息
	 * @param handler 进度与结果回调
	 */
	public static void downloadMediaToCache(final String url, final String folderPath, final String filePath, final String splitFormat, final ChatMessage message,
								 final Handler handler) {

		// Downloads url on a new thread and reports to handler. While reading it sends what 0 with
		// arg1 as a percent. Once the file is renamed into place it sends 1, with obj set to the
		// given ChatMessage and data "url" holding url as passed in. A 404 sends -1, and other
		// codes or any exception send -2. With folderPath, the file goes under
		// AppConstant.appFilesPath/folderPath; without it, filePath is the full target.
		new Thread() {
			@Override
			public void run() {
				try {
					String newurl = SelranoUtil.compressImagePath(url.trim(),
							false);
					URL myUrl = new URL(newurl);
					URLConnection conn = myUrl.openConnection();
					ClickTracer.track(conn);
					HttpURLConnection httpconn = (HttpURLConnection) conn;
					httpconn.setRequestMethod("GET");// 设置请求方式为GET（必须为大写）
					httpconn.setRequestProperty("Accept-Encoding", "identity");
					httpconn.setRequestProperty("User-Agent", AppConstant.rootFolderName);
					httpconn.connect();
					
					Logger.log(Log.DEBUG,"sz---downloadNetFile--------007-----------HttpURLConnection.HTTP_OK"+HttpURLConnection.HTTP_OK);
					Logger.log(Log.DEBUG,"sz---downloadNetFile--------007-----------"+myUrl);
					
					if (HttpURLConnection.HTTP_OK == ClickTracer.getResponseCode(httpconn)) {
						// 处理下载
						Logger.log(Log.DEBUG, "do===http200111");
						long cLength = httpconn.getContentLength();
						Logger.log(Log.DEBUG, "do===11111+" + cLength);
						InputStream iStream = ClickTracer.getInputStream(httpconn);
						File saveFile = null;
						String fileName = null;
						String fileFolderPath = null;

						if (folderPath != null) {
							fileFolderPath = AppConstant.appFilesPath + File.separator + folderPath;
							if (filePath.contains(".")) {
								fileName = filePath.substring(0, filePath.lastIndexOf('.'));
							} else {
								fileName = filePath;
							}
							// For example, folderPath "img", filePath "a.jpg" and splitFormat
							// ".png" write img/a_tmp.png and rename it to img/a.png. The original
							// extension is replaced by splitFormat.
							saveFile = new File(fileFolderPath, fileName + "_tmp" + splitFormat);
						} else {
							saveFile = new File(filePath + ".tmp");
						}
						Logger.log(Log.DEBUG, "do===22222");
						File fff = saveFile.getParentFile();
						if (!fff.exists()) {
							fff.mkdirs();
						}
						Logger.log(Log.DEBUG, "do===33333");
						FileOutputStream fout = new FileOutputStream(saveFile);
						byte btbuff[] = new byte[1024];
						Logger.log(Log.DEBUG, "do===44444");
						int len = -1;
						int percent = 0;
						int fileSize = 0;
						try {
						while ((len = iStream.read(btbuff)) != -1) {
							Logger.log(Log.DEBUG, "do===55555");
							fout.write(btbuff, 0, len);
							fileSize = fileSize + len;
							if (handler != null) {
								Logger.log(Log.DEBUG, "do===handler 不为空");
								// Progress is bytes read over Content-Length: with 2048 expected,
								// 1024 read gives 50. A message is sent only when the whole-number
								// percent changes, so there is at most one per percent step.
								int temp = (int) (fileSize * 1.0 / cLength * 100);
								Logger.log(Log.DEBUG, "do===用了fileSize");
								if (percent != temp) { // 如果百分比没有变化不再发通知在调用界面

									Message m = handler.obtainMessage();
									m.arg1 = temp;
									m.what = 0;
									handler.sendMessage(m);
									percent = temp;
									
								}
							}
						}
						} catch (Exception e) {
							// On a read failure the streams and connection are closed and the
							// exception is rethrown to the outer catch, which sends -2. The temp
							// file stays on disk.
							fout.close();
							iStream.close();
							httpconn.disconnect();
							throw e;
						}
						iStream.close();
						// isGif is true when android.graphics.Movie can decode the temp file. It
						// decides below whether a still frame is made.
						Boolean isGif = android.graphics.Movie
								.decodeFile(saveFile
										.getAbsolutePath()) != null;

						fout.flush();
						fout.close();
						boolean f = false;
						if (fileFolderPath != null) {
							f = saveFile.renameTo(new File(fileFolderPath, fileName + splitFormat));
						} else {
							f = saveFile.renameTo(new File(filePath));
						}

						// Without folderPath, a .gif that decodes as a Movie, and any .jpg or
						// .jpeg, also gets a .png next to it. The first frame from
						// ImageUtils.decodeMovieFrame is saved, or the file is copied under the
						// .png name if decoding fails. For example, externalFilesPath/chat/x.gif
						// gives folder "chat" and name "x.png".
						if (fileFolderPath == null) {
							// filePath must contain a "." here, because lastIndexOf returning -1
							// makes substring throw, and that is reported as -2.
							String fileEndName = filePath.substring(filePath
									.lastIndexOf("."));
							Logger.log(Log.DEBUG,
									"dnd=================   fileEndName     "
											+ fileEndName);
							if (fileEndName.equalsIgnoreCase(".gif") && isGif) {
								Logger.log(Log.DEBUG,
										"dnd=================   IMAGE_FORMAT_GIF    ");
								Bitmap bitmp = ImageUtils.decodeMovieFrame(filePath);
								String folder = filePath.replace(
										AppConstant.externalFilesPath
												+ File.separator, "");
								folder = folder.substring(0,
										folder.lastIndexOf(File.separator));
								String name = filePath.substring(filePath
										.lastIndexOf(File.separator) + 1);
								name = name.replace(".gif",
										"");
								if (bitmp != null) {
									ImageUtils.saveBitmapToFolder(folder, bitmp,
											name + ".png", null);
								} else {
									FileUtil.copyFileByPath(filePath, filePath.replace(".gif", ".png"));
								}
							} else if (fileEndName.equalsIgnoreCase(".jpg")) {
								Logger.log(Log.DEBUG, "dnd=================   IMAGE_FORMAT_JPG     " + filePath);
								Bitmap bitmp = ImageUtils.decodeMovieFrame(filePath);
								String folder = filePath.replace(
										AppConstant.externalFilesPath
												+ File.separator, "");
								folder = folder.substring(0,
										folder.lastIndexOf(File.separator));
								String name = filePath.substring(filePath
										.lastIndexOf(File.separator) + 1);
								name = name.replace(".jpg",
										"");
								if (bitmp != null) {
									ImageUtils.saveBitmapToFolder(folder, bitmp,
											name + ".png", null);
								} else {
									FileUtil.copyFileByPath(filePath, filePath.replace(".jpg", ".png"));
								}
							} else if (fileEndName.equalsIgnoreCase(".jpeg")) {
								Logger.log(Log.DEBUG, "dnd=================   IMAGE_FORMAT_JPEG     " + filePath);
								Bitmap bitmp = ImageUtils.decodeMovieFrame(filePath);
								String folder = filePath.replace(
										AppConstant.externalFilesPath
												+ File.separator, "");
								folder = folder.substring(0,
										folder.lastIndexOf(File.separator));
								String name = filePath.substring(filePath
										.lastIndexOf(File.separator) + 1);
								name = name.replace(".jpeg",
										"");
								if (bitmp != null) {
									ImageUtils.saveBitmapToFolder(folder, bitmp,
											name + ".png", null);
								} else {
									FileUtil.copyFileByPath(filePath, filePath.replace(".jpeg", ".png"));
								}
							}
						} else if (splitFormat.equals(".gif") || isGif) {
							Bitmap bitmap = ImageUtils.decodeMovieFrame(fileFolderPath + File.separator + fileName + splitFormat);
							String folder = folderPath + File.separator + fileName + splitFormat;
							folder = folder.substring(0, folder.lastIndexOf(File.separator));
							String name = fileName.substring(fileName.lastIndexOf(File.separator) + 1) + splitFormat;
							if (bitmap != null) {
								ImageUtils.saveBitmapToFolder(folder, bitmap, name, null);
							}
						}
						// The success message is sent only when the rename worked, so a failed
						// rename sends no message at all. handler must be non-null at this point.
						if (f) {
							Message m = handler.obtainMessage();
							m.what = 1;
							if (message != null) {
								m.obj = message;
							}
							Bundle bd = new Bundle();
							bd.putString("url", url);
							m.setData(bd);
							handler.sendMessage(m);
						}
					} else {
						if(handler!=null && 404==ClickTracer.getResponseCode(httpconn)){
							handler.sendEmptyMessage(-1);
						}else{
							handler.sendEmptyMessage(-2);
							Logger.log(Log.DEBUG, "do 地一个-2");
						}
						
					}
				} catch (Exception e) {
					if (handler != null) {
						handler.sendEmptyMessage(-2);
					}
					Logger.log(Log.DEBUG, "do eeeee" + e.toString());

				}
			}
		}.start();

	}
	
	/**
	 * 下載媒體文件到存儲
	 *
	 * @param url 地址
	 * @param folderPath 文件夾地址
	 * @param filePath 文件地址
	 * @param splitFormat 分割:.png .jpg .gif
	 * @param handler 進度與結果回調
	 */
	public static void downloadMediaSimple(final String url, final String folderPath, final String filePath, final String splitFormat,
									 final Handler handler) {
		// Same as downloadMediaToStorage with no ChatMessage, so success messages carry no obj.
		FileUtil.downloadMediaToStorage(url, folderPath, filePath, splitFormat, null, handler);
	}
	
	/**
	 * 下載媒體文件到存儲
	 *
	 * @param url 地址
	 * @param folderPath 文件夾地址
	 * @param filePath 文件地址
	 * @param splitFormat 分割:.png .jpg .gif
	 * @param message 消息
	 * @param handler 進度與結果回調
	 */
	public static void downloadMediaToStorage(final String url, final String folderPath, final String filePath, final String splitFormat, final ChatMessage message,
								 final Handler handler) {

		// Uses the same flow and message codes as downloadMediaToCache, with three differences.
		// The folderPath form saves under AppConstant.externalFilesPath. Without folderPath, only
		// .gif targets get a still frame. A read error goes straight to the outer catch, which
		// sends -2.
		new Thread() {
			@Override
			public void run() {
				try {
					String newurl = SelranoUtil.compressImagePath(url.trim(),
							false);
					URL myUrl = new URL(newurl);
					URLConnection conn = myUrl.openConnection();
					ClickTracer.track(conn);
					HttpURLConnection httpconn = (HttpURLConnection) conn;
					httpconn.setRequestMethod("GET");// 设置请求方式为GET（必须为大写）
					httpconn.setRequestProperty("Accept-Encoding", "identity");
					httpconn.setRequestProperty("User-Agent", AppConstant.rootFolderName);
					httpconn.connect();
					
					Logger.log(Log.DEBUG,"sz---downloadNetFile--------007-----------"+myUrl);
					
					if (HttpURLConnection.HTTP_OK == ClickTracer.getResponseCode(httpconn)) {
						// 处理下载
						Logger.log(Log.DEBUG, "do===http200111");
						long cLength = httpconn.getContentLength();
						Logger.log(Log.DEBUG, "do===11111+" + cLength);
						InputStream iStream = ClickTracer.getInputStream(httpconn);
						File saveFile = null;
						String fileName = null;
						String fileFolderPath = null;

						if (folderPath != null) {
							fileFolderPath = AppConstant.externalFilesPath + File.separator + folderPath;
							if (filePath.contains(".")) {
								fileName = filePath.substring(0, filePath.lastIndexOf('.'));
							}
							saveFile = new File(fileFolderPath, fileName + "_tmp" + splitFormat);
						} else {
							saveFile = new File(filePath + ".tmp");
						}
						Logger.log(Log.DEBUG, "do===22222");
						File fff = saveFile.getParentFile();
						if (!fff.exists()) {
							fff.mkdirs();
						}
						Logger.log(Log.DEBUG, "do===33333");
						FileOutputStream fout = new FileOutputStream(saveFile);
						byte btbuff[] = new byte[1024];
						Logger.log(Log.DEBUG, "do===44444");
						int len = -1;
						int percent = 0;
						int fileSize = 0;
						while ((len = iStream.read(btbuff)) != -1) {
							Logger.log(Log.DEBUG, "do===55555");
							fout.write(btbuff, 0, len);
							fileSize = fileSize + len;
							if (handler != null) {
								Logger.log(Log.DEBUG, "do===handler 不为空");
								int temp = (int) (fileSize * 1.0 / cLength * 100);
								Logger.log(Log.DEBUG, "do===用了fileSize");
								if (percent != temp) { // 如果百分比没有变化不再发通知在调用界面

									Message m = handler.obtainMessage();
									m.arg1 = temp;
									m.what = 0;
									handler.sendMessage(m);
									percent = temp;
									
								}
							}
						}
						iStream.close();
						Boolean isGif = android.graphics.Movie
								.decodeFile(saveFile
										.getAbsolutePath()) != null;

						fout.flush();
						fout.close();
						boolean f = false;
						if (fileFolderPath != null) {
							f = saveFile.renameTo(new File(fileFolderPath, fileName + splitFormat));
						} else {
							f = saveFile.renameTo(new File(filePath));
						}

						if (fileFolderPath == null) {
							// endsWith is case-sensitive here, so a name ending in ".GIF" gets no
							// still frame from this branch.
							if (filePath.endsWith(".gif") && isGif) {
								Logger.log(Log.DEBUG,
										"lij=================   filename2222     "
												+ filePath);
								Bitmap bitmp = ImageUtils.decodeMovieFrame(filePath);
								String folder = filePath.replace(
										AppConstant.externalFilesPath
												+ File.separator, "");
								folder = folder.substring(0,
										folder.lastIndexOf(File.separator));
								String name = filePath.substring(filePath
										.lastIndexOf(File.separator) + 1);
								name = name.replace(".gif",
										"");
								if (bitmp != null) {
									ImageUtils.saveBitmapToFolder(folder, bitmp,
											name + ".png", null);
								} else {
									FileUtil.copyFileByPath(filePath, filePath.replace(".gif", ".png"));
								}
							}
						} else if (splitFormat.equals(".gif") || isGif) {
							Bitmap bitmap = ImageUtils.decodeMovieFrame(fileFolderPath + File.separator + fileName + splitFormat);
							String folder = folderPath + File.separator + fileName + splitFormat;
							folder = folder.substring(0, folder.lastIndexOf(File.separator));
							String name = fileName.substring(fileName.lastIndexOf(File.separator) + 1) + splitFormat;
							if (bitmap != null) {
								ImageUtils.saveBitmapToFolder(folder, bitmap, name, null);
							}
						}
						if (f) {
							Message m = handler.obtainMessage();
							m.what = 1;
							if (message != null) {
								m.obj = message;
							}
							Bundle bd = new Bundle();
							bd.putString("url", url);
							m.setData(bd);
							handler.sendMessage(m);
						}
					} else {
						if(handler!=null && 404==ClickTracer.getResponseCode(httpconn)){
							handler.sendEmptyMessage(-1);
						}else{
							handler.sendEmptyMessage(-2);
							Logger.log(Log.DEBUG, "do 地一个-2");
						}
						
					}
				} catch (Exception e) {
					if (handler != null) {
						handler.sendEmptyMessage(-2);
					}
					Logger.log(Log.DEBUG, "do eeeee" + e.toString());

				}
			}
		}.start();

	}
	

	/** Folders under their callers' names (relative ones below AppConstant.appFilesPath). */
	public static final String VIDEO_DIR = ImageUtils.videoDir, imageDir = ImageUtils.imageDir, headFolder = ImageUtils.accountImgDir,
			iconDir = ImageUtils.gameImgDir;
	/**
	 * These values are read once, when FileUtil is initialized, from ImageUtils and AppConstant.
	 */
	public static final String imageRootPath = ImageUtils.joinPath(ImageUtils.chatImgDir),
			defaultSavePath = AppConstant.externalStoragePath + File.separator + "Pictures/Believe";

	/** The user's own folder below dir, created when missing. */
	public static String getUserDir(String dir, String account) {
		// mkdirs's result is ignored, so the path is returned even if the folder could not be
		// made. An existing folder is kept.
		File f = new File(ImageUtils.joinPath(dir, account));
		f.mkdirs();
		return f.getAbsolutePath();
	}

	/** The folder for a chat room's files, created when missing. */
	public static void ensureRoomDir(Context context, String roomId) {
		// The folder is chatImgDir joined with StringUtil.getUserPart(roomId).
		new File(ImageUtils.joinPath(ImageUtils.chatImgDir, StringUtil.getUserPart(roomId))).mkdirs();
	}

	/**
	 * The methods from here to the end each forward to a helper above and behave the same as it.
	 */
	public static boolean exists(String path) {
		return fileExists(path);
	}

	public static void delete(String path) {
		deleteFile(path);
	}

	public static boolean copyFile(File src, File dst) {
		return copyFileBytes(src, dst);
	}

	public static boolean copyFile(String src, String dst) {
		return copyFileByPath(src, dst);
	}

	public static boolean copyToFile(String src, File dst) {
		return copyFileTo(src, dst);
	}

	public static Uri getUriForFile(Context context, String path) {
		return getFileUri(context, path);
	}

	public static String logToFile(String action, String msg) {
		return writeLog(action, msg);
	}

	public static void unzipEmoji(Context context, String emojiPackage) throws Exception {
		unzipEmojiPackage(context, emojiPackage);
	}

	public static void download(String url, String localFile, Handler handler, Message msg) {
		downloadNetFile(url, localFile, handler, msg);
	}

	/** Downloads url into folder as name + extension (see downloadWithName). */
	public static void downloadImage(String name, String folder, String url, String extension, Handler handler) {
		// The arguments are reordered: url moves first and name becomes filePath. The file lands
		// at appFilesPath/folder/ as name without its own extension plus extension.
		downloadWithName(url, folder, name, extension, handler);
	}

	public static void downloadGroupImage(String name, String folder, String url, String extension, Handler handler) {
		// Forwards exactly as downloadImage does.
		downloadWithName(url, folder, name, extension, handler);
	}
}
