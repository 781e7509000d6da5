/*
 * Maps a picture-book URL to a local storage directory and file, and drives downloads, JSON
 * loading and saving, and deletion of that data. Every method derives the same path from the URL
 * through getFileDir plus getFileName. The download manager is keyed by that full path, so
 * isDownloading, registerListener, startDownload and cancel only match one another when they are
 * given the same URL.
 */
package com.norvetra.activity.picturebook;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;

public class StudyPictureBookManager implements IPictureBookDirManager {

	/**
	 * Created on the first call to getInstance, then reused by every later call.
	 */
	private static StudyPictureBookManager pictureBookManager = null;

	private IPictureBookDownloadManager mDownloadManager = null;

	private StudyPictureBookManager() {
		mDownloadManager = new IPictureBookDownloadManager();
	}

	public static StudyPictureBookManager getInstance() {
		if (null == pictureBookManager) {
			pictureBookManager = new StudyPictureBookManager();
		}
		return pictureBookManager;
	}

	public String getTagUrl(String url) {
		return getFilePath(url);
	}

	public boolean isDownloading(String url) {
		String key = getFilePath(url);
		return mDownloadManager.isDownloading(key);
	}

	public void registerListener(String url, IPictureBookDownloadManager.PictureBookDownloadListener listener) {
		String key = getFilePath(url);
		mDownloadManager.registerListener(key, listener);
	}

	/**
	 * The manager's key and the destination file are the same path, and the working directory is
	 * the book's own folder. For example, url "42" gives the key STUDY_PATH_PICTURE_BOOK +
	 * "Study/42/1662".
	 */
	public void startDownload(String url, String srcUrl, IPictureBookDownloadManager.PictureBookDownloadListener listener) {
		String tempPath = getFileDir(url);
		String key = getFilePath(url);
		String filePath = key;
		mDownloadManager.downloadPictureBook(tempPath, key, filePath, srcUrl, listener);
	}

	public void cancel(String url) {
		String key = getFilePath(url);
		mDownloadManager.cancel(key);
	}

	@Override
	public String getFileDir(String url) {
		StringBuilder builder = new StringBuilder(BasePath.STUDY_PATH_PICTURE_BOOK);
		builder.append("Study").append("/");
		builder.append(url).append("/");
		return builder.toString();
	}

	@Override
	public String getFileName(String url) {
		// Uses the URL's String hash as the file name. For "42" this is '4'*31 + '2' = 52*31 + 50
		// = 1662. The hash can be negative, which gives a name such as "-123".
		return String.valueOf(url.hashCode());
	}

	/**
	 * Returns null when fileToString yields null for the stored file. Otherwise the JSON is parsed
	 * into a PictureBook, and the elapsed milliseconds are logged on both paths.
	 */
	public PictureBook getPictureBook(String url) {
		long time = System.currentTimeMillis();
		String p = getFilePath(url);
		File file = new File(p);
		String inputString = FileManager.getInstance().fileToString(file);
		if (inputString == null) {
			Helper.log("getPictureBookTime null :" + (System.currentTimeMillis() - time));
			return null;
		}
		PictureJSON json = new PictureJSON();
		Helper.log("getPictureBookTime:" + (System.currentTimeMillis() - time));
		return json.parseJSONPictureBook(inputString);
	}

	/**
	 * Serializes the book to JSON and returns whether FileManager managed to write it to the URL's
	 * file path.
	 */
	public boolean savePictureBook(String url, PictureBook book) {
		String p = getFilePath(url);
		File file = new File(p);
		PictureJSON json = new PictureJSON();
		String inputString = json.parseToString(book);
		return FileManager.getInstance().writeInputString(file, inputString);
	}

	/**
	 * Removes the whole per-URL directory, including media stored beside the JSON file.
	 */
	public void deletePictureBook(String url) {
		String pictureDir = getFileDir(url);
		FileManager.getInstance().deleteFile(pictureDir);
	}

	/**
	 * Rewrites the audio URL and every photo URL in place into local paths: the book's directory
	 * plus the hash of each resource URL. Resources therefore have to be stored under those hashed
	 * names. No URL may be null, because getFileName calls hashCode on it.
	 */
	public void formatPictureBook(String url, PictureBook book) {
		// 格式资源路径
		String audioUrl = book.getAudioUrl();
		StringBuilder builder = new StringBuilder();
		builder.append(getFileDir(url));
		builder.append(getFileName(audioUrl));
		book.setAudioUrl(builder.toString());
		for (PictureItem item : book.getContent()) {
			// The builder is reused, so it is emptied before each photo path is built.
			builder.delete(0, builder.length());
			String img = item.getPhoto();
			builder.append(getFileDir(url));
			builder.append(getFileName(img));
			item.setPhoto(builder.toString());
		}
	}

	private String getFilePath(String url) {
		return getFileDir(url) + getFileName(url);
	}

}
