/*
 * A lazy singleton of file helpers built on java.io: making folders and files, deleting single
 * files or whole trees, copying through a FileChannel, measuring sizes and formatting them, and
 * reading or writing a file as UTF-8 text. The only state it keeps is the instance, so its methods
 * can be called in any order. Most failures are printed and returned as false or an empty string;
 * createFile instead throws IOException.
 */
package com.norvetra.util;

import com.norvetra.base.BasePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

/**
 * 文件管理
 */
public class FileManager {
    private static FileManager instance;

    private FileManager() {
    }

    /**
     * synchronized, so two threads making the first call cannot create two instances.
     */
    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * An existing file is returned as it is; otherwise missing parent folders are made first,
     * because createNewFile fails without them.
     */
    public File createFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return file;
    }

    /**
     * Returns false for a folder or a missing path, since only a plain file is deleted.
     */
    public boolean deleteSingleFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public void deleteFile(String path) {
        deleteFile(new File(path));
    }

    /**
     * A folder is emptied before it is deleted, because File.delete removes only empty folders.
     * deleteFile and deleteFileChildren call each other to clear a whole tree, and a failed delete
     * is ignored.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            deleteFileChildren(file.getPath());
        }
        file.delete();
    }

    public void deleteFileChildren(String dir) {
        File[] children = new File(dir).listFiles();
        // listFiles returns null when dir is not a folder or cannot be read, and then nothing is
        // deleted.
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    public boolean fileChannelCopy(File src, File dst) {
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
            FileChannel input = in.getChannel();
            // Asks transferTo to copy from position 0 for the source's full size into dst, which
            // FileOutputStream creates or truncates.
            input.transferTo(0, input.size(), out.getChannel());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Picks the unit by thresholds that grow by a factor of 1024 each step. For example, 1000
     * gives "1000B" and 1536 gives 1536 / 1024.0 = 1.5, which formats as "1.50K".
     */
    public String formatFileSize(long bytes) {
        DecimalFormat format = new DecimalFormat("#.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024.0) + "K";
        } else if (bytes < 1024 * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "M";
        }
        return format.format(bytes / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * A plain file gives its length, and a missing path gives 0 from File.length. A folder gives
     * the recursive sum of everything in it.
     */
    public long getFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public long getFileSizes(String path) {
        return getFileSize(new File(path));
    }

    /**
     * Where a study item (by its URL or id) is kept once downloaded.
     */
    public String getStudyFilePath(String urlOrId) {
        // The file name is MD5.encrypt of the input, appended directly to BasePath.STUDY_PATH; no
        // separator is added here.
        return BasePath.STUDY_PATH + MD5.encrypt(urlOrId);
    }

    public boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public boolean isHttpFile(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    public String fileToString(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer holds exactly file.length() bytes, and the loop runs because a single
            // read may return fewer bytes than requested.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean writeInputString(File file, String text) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any existing content is overwritten, because the FileOutputStream is opened without
            // append.
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
