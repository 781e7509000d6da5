/*
 * Maps a word-set tag to storage and fronts one IWordDownloadManager: each public call turns the
 * tag into the path STUDY_PATH_WORD + tag + "/" + hash of tag, which is both the key the download
 * manager tracks and the file the word JSON is saved to. Resource files go into the same
 * directory, each named by the hash of its URL. getDownloadUrl lists those URLs for download and
 * formatWordCard rewrites a card's URLs to the matching local paths, so both must keep the same
 * fields and naming. One shared instance is created on the first getInstance call.
 */
package com.norvetra.activity.word.download;

import android.text.TextUtils;

import com.norvetra.activity.picturebook.IPictureBookDirManager;
import com.norvetra.activity.word.WTemplateType;
import com.norvetra.activity.word.WordCard;
import com.norvetra.activity.word.WordDetails;
import com.norvetra.activity.word.WordItem;
import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;
import java.util.ArrayList;

public class WordManager implements IPictureBookDirManager {
    private static WordManager pictureBookManager;
    // 下载进度管理类
    private IWordDownloadManager mDownloadManager;


    private WordManager() {
        mDownloadManager = new IWordDownloadManager();
    }

    public static WordManager getInstance() {
        if (pictureBookManager == null) {
            pictureBookManager = new WordManager();
        }
        return pictureBookManager;
    }

    /**
     * Rewrites the card in place to local files; options are rewritten only for WORD_IMAGE cards,
     * matching which URLs getDownloadUrl queues. For tag "u1" a URL hashing to 12345 becomes
     * STUDY_PATH_WORD + "u1/12345".
     */
    public void formatWordCard(String tag, WordCard mWordCard) {
        String filePath = getFileDir(tag);
        if (mWordCard.getTemplateCode() == WTemplateType.WORD_IMAGE.value) {
            ArrayList<String> options = mWordCard.getOptionList();
            for (int i = 0; i < options.size(); i++) {
                options.set(i, getFileResPath(filePath, options.get(i)));
            }
        }
        mWordCard.setAudioUrl(getFileResPath(filePath, mWordCard.getAudioUrl()));
        WordDetails mWordDetials = mWordCard.getWordItem();
        mWordDetials.setExplainPicture(getFileResPath(filePath, mWordDetials.getExplainPicture()));

        mWordDetials.setTipsPicutre(getFileResPath(filePath, mWordDetials.getTipsPicutre()));

        WordItem example = mWordDetials.getExample();
        if (example != null) {
            example.setAudioUrl(getFileResPath(filePath, example.getAudioUrl()));
        }
        WordItem word = mWordDetials.getWord();
        if (word != null) {
            word.setAudioUrl(getFileResPath(filePath, word.getAudioUrl()));
        }
    }

    /**
     * Same name rule as the downloader uses, so the path points at the file the resource phase
     * wrote.
     */
    private String getFileResPath(String filePath, String fileName) {
        return new StringBuilder(filePath).append(getFileName(fileName)).toString();
    }


    /**
     * Returns the JSON file path, which is also the download key.
     */
    public String getTagUrl(String tag) {
        return getFilePath(tag);
    }

    /**
     * 判断是否正在下载
     *
     * @param tag
     * @return
     */
    public boolean isDownloading(String tag) {
        String filePath = getFilePath(tag);
        return mDownloadManager.isDownloading(filePath);
    }

    /**
     * 注册listener
     *
     * @param tag
     * @param listener
     */
    public void registerListener(String tag, IWordDownloadManager.WordDownloadListener listener) {
        String filePath = getFilePath(tag);
        mDownloadManager.registerListener(filePath, listener);
    }

    /**
     * 下载单词数据
     *
     * @param tag      标记
     * @param path     单词数据地址
     * @param listener 下载回调
     */
    public void startDownload(String tag, String path, IWordDownloadManager.WordDownloadListener listener) {
        // dir receives the resource files; filePath is both the download key and where the JSON
        // lands.
        String dir = getFileDir(tag);
        String filePath = getFilePath(tag);
        mDownloadManager.downloadWord(dir, filePath, path, listener);
    }

    /**
     * 取消下载
     *
     * @param tag
     */
    public void cancel(String tag) {
        String filePath = getFilePath(tag);
        mDownloadManager.cancel(filePath);
    }

    @Override
    public String getFileDir(String bookTag) {
        return new StringBuilder(BasePath.STUDY_PATH_WORD)
                .append(bookTag).append("/").toString();
    }

    @Override
    public String getFileName(String bookUrl) {
        // Equal URLs always give the same name; hashCode may be negative, giving a name such as
        // "-12345".
        return String.valueOf(bookUrl.hashCode());
    }

    /**
     * 获取已经下载的单词数据
     *
     * @param tag 单词tag
     * @return 单词数据
     */

    public String getWordByID(String tag) {
        // Reads the JSON saved by a finished download and returns what fileToString gives, logging
        // the read time.
        long start = System.currentTimeMillis();
        File file = new File(getFilePath(tag));
        String data = FileManager.getInstance().fileToString(file);
        if (data == null) {
            Helper.log("getPictureBookTime null :" + (System.currentTimeMillis() - start));
        } else {
            Helper.log("getPictureBookTime:" + (System.currentTimeMillis() - start));
        }
        return data;
    }

    /**
     * 格式化单词卡
     *
     * @param wordList
     */
    public ArrayList<String> formatWordCardToString(ArrayList<WordCard> wordList) {
        // Concatenates the cards' URLs in card order; a URL repeated across cards stays in the
        // list and is fetched again to the same file name.
        ArrayList<String> list = new ArrayList<String>();

        for (WordCard card : wordList) {
            list.addAll(getDownloadUrl(card));
        }
        return list;
    }

    private ArrayList<String> getDownloadUrl(WordCard mWordCard) {
        WordDetails mWordDetials = mWordCard.getWordItem();
        ArrayList<String> list = new ArrayList<String>();
        // Order per card: options, word audio, example audio, explain picture, tips picture;
        // downloads run in this order.
        if (mWordCard.getTemplateCode() == WTemplateType.WORD_IMAGE.value) {
            ArrayList<String> options = mWordCard.getOptionList();
            list.addAll(options);
        }
        // The word audio is added without the empty check the other entries get.
        list.add(mWordDetials.getWord().getAudioUrl());

        if (mWordDetials.getExample() != null && !TextUtils.isEmpty(mWordDetials.getExample().getAudioUrl())) {
            list.add(mWordDetials.getExample().getAudioUrl());
        }

        if (!TextUtils.isEmpty(mWordDetials.getExplainPicture())) {
            list.add(mWordDetials.getExplainPicture());
        }
        if (!TextUtils.isEmpty(mWordDetials.getTipsPicutre())) {
            list.add(mWordDetials.getTipsPicutre());
        }

        return list;
    }

    /**
     * 保存数据到文件
     *
     * @param filePath
     * @param info
     */
    public boolean saveInfoByID(String filePath, String info) {
        // Takes a full file path, not a tag; the downloader passes its tag, which is already
        // getFilePath(tag).
        File file = new File(filePath);
        return FileManager.getInstance().writeInputString(file, info);
    }

    /**
     * 通过标签获取路径
     *
     * @param tag
     * @return
     */
    private String getFilePath(String tag) {
        String fileDir = getFileDir(tag);
        // Name is the hash of the tag, kept in the tag's own directory next to the resources.
        return fileDir + getFileName(tag);
    }


    public void deleteInfoByID(String tag) {
        String fileDir = getFileDir(tag);
        // Passes the tag's whole directory, which holds both the JSON and its resource files.
        FileManager.getInstance().deleteFile(fileDir);
    }
}
