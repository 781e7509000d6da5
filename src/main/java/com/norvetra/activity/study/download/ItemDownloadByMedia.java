/*
 * Handles audio and video items by saving the item's URL straight to one file through the base
 * class's direct path, with no metadata request. Whether that file exists is the whole of the
 * downloaded state. alreadyDownload, deleteRes and getFilePath each rebuild the path as fileDir
 * plus getFileName(id). That path must match the one downloadMediaResource writes.
 */
package com.norvetra.activity.study.download;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.MD5;

import java.io.File;
import java.util.ArrayList;

/**
 * Audio and video: one file per item at BasePath.STUDY_PATH plus the MD5 of the item id, where
 * MusicPlayer and StudyCacheActivity look for it. The id also serves as the tag.
 */
public class ItemDownloadByMedia extends IItemDownload {

    @Override
    public void startDownload(StudyItem studyItem, final IItemDownloadListener mlistener) {
        downloadMediaResource(studyItem, mlistener);
    }

    @Override
    public String getFileDir(StudyItem studyItem) {
        return BasePath.STUDY_PATH;
    }

    /**
     * Nothing to finish: the single file is already at its final path, and this path sets no
     * resInfo.
     */
    @Override
    public void downloadFinish(String fileDir, RequestInfo mRequestInfo) {}

    @Override
    public String getFileName(String itemID) {
        // Receives the item id, since downloadMediaResource builds the fixed path from it.
        return MD5.encrypt(itemID);
    }

    @Override
    public String getTAG(StudyItem studyItem) {
        return studyItem.getId();
    }

    @Override
    public boolean alreadyDownload(StudyItem studyItem) {
        String fileDir = getFileDir(studyItem);
        String itemID = studyItem.getId();
        String filePath = fileDir + getFileName(itemID);

        File mediaFile = new File(filePath);
        return mediaFile.exists();
    }

    @Override
    public ArrayList<String> getDownloadList(String info) {
        // The info string is the item URL itself, so the list holds just that one URL.
        ArrayList<String> temp = new ArrayList<String>();
        temp.add(info);
        return temp;
    }

    @Override
    public void deleteRes(StudyItem item) {
        String fileDir = getFileDir(item);
        String itemID = item.getId();
        String filePath = fileDir + getFileName(itemID);
        FileManager.getInstance().deleteSingleFile(filePath);
    }

    public String getFilePath(StudyItem item) {
        String fileDir = getFileDir(item);
        String itemID = item.getId();
        String filePath = fileDir + getFileName(itemID);
        return filePath;
    }
}
