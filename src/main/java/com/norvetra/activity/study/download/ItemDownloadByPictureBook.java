/*
 * Handles picture books through the two-stage downloadResource path. PictureJSON parses the Result
 * JSON into page photos plus optional cover, video and audio URLs. Each file is saved in the
 * book's directory, which comes from StudyPictureBookManager. After the last file, downloadFinish
 * writes the Result JSON into that directory. alreadyDownload asks the manager whether it can
 * supply the book, and deleteRes removes the whole directory.
 */
package com.norvetra.activity.study.download;

import android.text.TextUtils;

import com.norvetra.activity.picturebook.PictureBook;
import com.norvetra.activity.picturebook.PictureItem;
import com.norvetra.activity.picturebook.PictureJSON;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.util.FileManager;

import java.io.File;
import java.util.ArrayList;

public class ItemDownloadByPictureBook extends IItemDownload {

    @Override
    public void startDownload(StudyItem studyItem, final IItemDownloadListener mlistener) {
        downloadResource(studyItem, mlistener);
    }

    @Override
    public String getFileName(String itemID) {
        // String hashCode written in decimal, so a name may begin with a minus sign. This one
        // function names both the image files (keyed by URL) and the JSON file (keyed by item id).
        return String.valueOf(itemID.hashCode());
    }

    @Override
    public String getFileDir(StudyItem studyItem) {
        return StudyPictureBookManager.getInstance().getFileDir(studyItem.getId());
    }

    @Override
    public String getTAG(StudyItem studyItem) {
        return StudyPictureBookManager.getInstance().getTagUrl(studyItem.getId());
    }

    @Override
    public ArrayList<String> getDownloadList(String info) {
        PictureBook mPictureBooke = new PictureJSON().parseJSONPictureBook(info);

        ArrayList<String> temp = new ArrayList<String>();
        // Page photos come first, in content order. The cover image, video and audio follow, each
        // only when non-empty.
        for (PictureItem item : mPictureBooke.getContent())
            temp.add(item.getPhoto());

        //将图片集的几个资产文件添加进来
        if (!TextUtils.isEmpty(mPictureBooke.getImgUrl()))
            temp.add(mPictureBooke.getImgUrl());

        if (!TextUtils.isEmpty(mPictureBooke.getVideoUrl()))
            temp.add(mPictureBooke.getVideoUrl());

        if (!TextUtils.isEmpty(mPictureBooke.getAudioUrl()))
            temp.add(mPictureBooke.getAudioUrl());

        return temp;
    }

    @Override
    public boolean alreadyDownload(StudyItem studyItem) {
        return (null != StudyPictureBookManager.getInstance().getPictureBook(studyItem.getId()));
    }

    @Override
    public void downloadFinish(String fileDir, RequestInfo mRequestInfo) {
        // resInfo is the Result JSON text that downloadResource stored.
        File file = new File(fileDir, getFileName(mRequestInfo.studyItemID));
        FileManager.getInstance().writeInputString(file, mRequestInfo.resInfo);
    }

    @Override
    public void deleteRes(StudyItem item) {
        FileManager.getInstance().deleteFile(getFileDir(item));
    }
}
