/*
 * Routes each study item to one of three downloaders by getFileType2. VIDEO and AUDIO go to the
 * media downloader, and PICTURE_BOOK and WORD each go to their own. The single instance holds all
 * three downloaders, so a listener added through register reaches a download begun through
 * startDownload on the same tag. getStudyItemState and isDownloading treat any other type as not
 * downloaded. getItemTAG and the action methods send other types to the media downloader.
 */
package com.norvetra.activity.study.download;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemType;

public class ItemDownloadManager {

    private IItemDownload downloadMedia = new ItemDownloadByMedia();
    private IItemDownload downloadPicture = new ItemDownloadByPictureBook();
    private IItemDownload downloadWord = new ItemDownloadByWord();

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ItemDownloadManager mItemDownloadManager = null;

    public static ItemDownloadManager getInstance() {
        if (null == mItemDownloadManager)
            mItemDownloadManager = new ItemDownloadManager();
        return mItemDownloadManager;
    }

    private ItemDownloadManager() {
    }

    /**
     * Unknown types report UN_DOWNLOAD without asking any downloader.
     */
    public IItemDownload.DownloadState getStudyItemState(StudyItem studyItem) {
        StudyItemType itemType = studyItem.getFileType2();
        if (itemType == StudyItemType.VIDEO || itemType == StudyItemType.AUDIO) {
            return downloadMedia.getStudyState(studyItem);
        } else if (itemType == StudyItemType.PICTURE_BOOK) {
            return downloadPicture.getStudyState(studyItem);
        }else if(itemType == StudyItemType.WORD){
            return downloadWord.getStudyState(studyItem);
        }
        return IItemDownload.DownloadState.UN_DOWNLOAD;
    }

    public boolean isDownloading(StudyItem studyItem) {
        StudyItemType itemType = studyItem.getFileType2();
        if (itemType == StudyItemType.VIDEO || itemType == StudyItemType.AUDIO) {
            return downloadMedia.isDownloading(getItemTAG(studyItem));
        } else if (itemType == StudyItemType.PICTURE_BOOK) {
            return downloadPicture.isDownloading(getItemTAG(studyItem));
        }else if(itemType == StudyItemType.WORD){
            return downloadWord.isDownloading(getItemTAG(studyItem));
        }
        return false;
    }

    /**
     * The default branch covers VIDEO, AUDIO and every other type, and the media downloader uses
     * the item id as the tag.
     */
    public String getItemTAG(StudyItem studyItem) {
        StudyItemType itemType = studyItem.getFileType2();
        if (itemType == StudyItemType.PICTURE_BOOK) {
            return downloadPicture.getTAG(studyItem);
        }else if(itemType == StudyItemType.WORD){
            return downloadWord.getTAG(studyItem);
        }
        return downloadMedia.getTAG(studyItem);
    }

    /**
     * Starts a fresh download. If the tag already has a call, it only adds the listener.
     */
    public void startDownload(StudyItem studyItem, final IItemDownloadListener mlistener) {
        StudyItemType itemType = studyItem.getFileType2();
        if (itemType == StudyItemType.PICTURE_BOOK) {
            downloadPicture.startDownload(studyItem, mlistener);
        }else if(itemType == StudyItemType.WORD){
            downloadWord.startDownload(studyItem, mlistener);
        } else {
            downloadMedia.startDownload(studyItem, mlistener);
        }
    }

    /**
     * With nothing running, the listener is stored and receives events from a later start under
     * the same tag.
     */
    public void register(StudyItem studyItem, final IItemDownloadListener mlistener) {
        StudyItemType itemType = studyItem.getFileType2();
        if (itemType == StudyItemType.PICTURE_BOOK) {
            downloadPicture.registerListener(getItemTAG(studyItem), mlistener);
        }else if(itemType == StudyItemType.WORD){
            downloadWord.registerListener(getItemTAG(studyItem), mlistener);
        }else {
            downloadMedia.registerListener(getItemTAG(studyItem), mlistener);
        }
    }

    /**
     * Uses the same tag as startDownload, so it reaches the call that method stored.
     */
    public void cancel(StudyItem studyItem) {
        StudyItemType itemType = studyItem.getFileType2();
        if (itemType == StudyItemType.PICTURE_BOOK) {
            downloadPicture.cancel(getItemTAG(studyItem));
        }else if(itemType == StudyItemType.WORD){
            downloadWord.cancel(getItemTAG(studyItem));
        }else {
            downloadMedia.cancel(getItemTAG(studyItem));
        }
    }

    /**
     * Deletes files only. A download running under the same tag is not stopped.
     */
    public void deleteResource(StudyItem studyItem) {
        StudyItemType itemType = studyItem.getFileType2();
        if (itemType == StudyItemType.PICTURE_BOOK) {
            downloadPicture.deleteRes(studyItem);
        }else if(itemType == StudyItemType.WORD){
            downloadWord.deleteRes(studyItem);
        }else {
            downloadMedia.deleteRes(studyItem);
        }
    }
}
