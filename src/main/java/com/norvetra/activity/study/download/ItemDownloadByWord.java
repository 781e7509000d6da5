/*
 * Handles word lists through the two-stage downloadResource path. WordParse turns the Result JSON
 * into WordCards, and WordManager turns those into the URLs fetched into the list's directory. On
 * completion the Result JSON goes to WordManager.saveInfoByID under a file name derived from the
 * item id. alreadyDownload treats a non-empty stored word entry as downloaded.
 */
package com.norvetra.activity.study.download;

import android.text.TextUtils;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.word.WordCard;
import com.norvetra.activity.word.WordParse;
import com.norvetra.activity.word.download.WordManager;
import com.norvetra.util.FileManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDownloadByWord extends IItemDownload {

    @Override
    public void startDownload(StudyItem studyItem, final IItemDownloadListener mlistener) {
        downloadResource(studyItem, mlistener);
    }

    @Override
    public String getFileName(String itemID) {
        return String.valueOf(itemID.hashCode());
    }

    @Override
    public String getFileDir(StudyItem studyItem) {
        return WordManager.getInstance().getFileDir(studyItem.getId());
    }

    @Override
    public String getTAG(StudyItem studyItem) {
        return WordManager.getInstance().getTagUrl(studyItem.getId());
    }

    @Override
    public ArrayList<String> getDownloadList(String info) {
        // A JSON parse failure returns null, which downloadResourceList reports as
        // "ResourceParseError".
        try {
            ArrayList<WordCard> wordCards = WordParse.parseWordList(new JSONObject(info));
            return WordManager.getInstance().formatWordCardToString(wordCards);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean alreadyDownload(StudyItem studyItem) {
        return !TextUtils.isEmpty(WordManager.getInstance().getWordByID(studyItem.getId()));
    }

    @Override
    public void downloadFinish(String fileDir, RequestInfo mRequestInfo) {
        // Directory and name are joined with no separator, so WordManager's directory string must
        // end with one.
        String filePath = fileDir + getFileName(mRequestInfo.studyItemID);
        WordManager.getInstance().saveInfoByID(filePath,mRequestInfo.resInfo);
    }

    @Override
    public void deleteRes(StudyItem item) {
        FileManager.getInstance().deleteFile(getFileDir(item));
    }
}
