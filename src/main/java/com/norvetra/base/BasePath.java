/*
 * Holds the app's fixed directory paths on external storage, built from
 * Environment.getExternalStorageDirectory() when the class loads. createFileDirectory recreates
 * those folders while storage is mounted and places a .nomedia marker in MicroMsg. Every constant
 * nests under BASE_PATH except MEDIA_PATH, which points at the device's DCIM/Camera folder.
 */
package com.norvetra.base;

import android.os.Environment;

import com.norvetra.util.FileManager;

import java.io.IOException;

/**
 * 文件路径
 */
public class BasePath {

    /**
     * Resolved once, at class load; later changes to the storage root are not picked up by any of
     * these constants.
     */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/"
            + "bwqs" + "/";
    private static final String MICRO_MSG = BASE_PATH + "MicroMsg" + "/";
    private static final String HIDE_FILE = MICRO_MSG + ".nomedia";
    public static final String STUDY_PATH = MICRO_MSG + "study" + "/";// 磨耳朵，绘本
    public static final String STUDY_PATH_PICTURE_BOOK = MICRO_MSG + "PictureBookRes" + "/";// 绘本
    public static final String STUDY_PATH_WORD = STUDY_PATH + "WordRes" + "/";// 单词资源
    public static final String CACHE_PATH = MICRO_MSG + "cache" + "/";// 缓存文件
    /**
     * Not final, so it can be reassigned; createFileDirectory then creates whatever the field
     * holds at call time.
     */
    public static String RESOURCE_PATH = BASE_PATH + "DownLoadRes" + "/";// 已下载的文件
    public static String MEDIA_PATH = Environment.getExternalStorageDirectory() + "/"
            + Environment.DIRECTORY_DCIM + "/Camera" + "/"; // 相机路径
    // 聊天QQ气泡
    public static final String CHAT_PATH = MICRO_MSG + "chat" + "/";
    /**
     * 创建文件所在主目录（如果被用户删除了，就重新创建）
     */
    public static void createFileDirectory() {
        // With storage unmounted or read-only, the method returns without creating anything and
        // without reporting the fact.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileManager fileManager = FileManager.getInstance();
            // Each parent comes before its children: BASE_PATH, then MICRO_MSG, then the
            // subfolders.
            fileManager.createDir(BASE_PATH); // /sdcard/bwqs/
            fileManager.createDir(MICRO_MSG); // /sdcard/bwqs/MicroMsg/
            fileManager.createDir(CACHE_PATH);// /sdcard/bwqs/MicroMsg/cache/
            fileManager.createDir(STUDY_PATH);// /sdcard/bwqs/MicroMsg/study/
            fileManager.createDir(RESOURCE_PATH);// /sdcard/bwqs/DownLoadRes/
            fileManager.createDir(STUDY_PATH_WORD);// /sdcard/bwqs/MicroMsg/study/WordRes/
            fileManager.createDir(CHAT_PATH);// /sdcard/bwqs/MicroMsg/chat/
            fileManager.createDir(MEDIA_PATH); //手机存储相机路径
            try {
                // The .nomedia file tells the Android media scanner to skip MicroMsg and its
                // subfolders. A failure to create it is only printed, so the directories made
                // above remain.
                fileManager.createFile(HIDE_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
