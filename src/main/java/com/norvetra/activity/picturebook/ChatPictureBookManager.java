/*
 * Manages picture books used in chat under BasePath.STUDY_PATH_PICTURE_BOOK + "Chat/" + key + "/",
 * with the JSON file named by the key's hashCode. Downloads run through one
 * IPictureBookDownloadManager keyed by that JSON path. startDownload builds the key from bookid,
 * so isDownloading, registerListener and cancel match it only when they receive the same bookid as
 * their url argument. formatPictureBook rewrites a book's remote audio and photo urls to paths
 * inside the same directory, and savePictureBook then writes the book as JSON without copying any
 * media.
 */
package com.norvetra.activity.picturebook;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;

import java.io.File;
import java.util.List;

public class ChatPictureBookManager implements IPictureBookDirManager {

	private static ChatPictureBookManager pictureBookManager;

	/**
	 * One download manager per instance, so every download state for chat books is tracked here.
	 */
	private IPictureBookDownloadManager mDownloadManager = new IPictureBookDownloadManager();

	public static ChatPictureBookManager getInstance() {
		if (pictureBookManager == null) {
			pictureBookManager = new ChatPictureBookManager();
		}
		return pictureBookManager;
	}

	private ChatPictureBookManager() {
	}

	public boolean isDownloading(String url) {
		String filePath = getFilePath(url);
		if (mDownloadManager.isDownloading(filePath)) {
			return true;
		} else {
			return false;
		}
	}

	public void registerListener(String url,
			IPictureBookDownloadManager.PictureBookDownloadListener pictureBookDownloadListener) {
		String filePath = getFilePath(url);
		mDownloadManager.registerListener(filePath, pictureBookDownloadListener);
	}

	public void startDownload(String bookid, String url,
			IPictureBookDownloadManager.PictureBookDownloadListener pictureBookDownloadListener) {
		String sDir = getFileDir(bookid);
		String fileName = getFilePath(bookid);
		// Only the directory and JSON path come from bookid; url is just the download source.
		mDownloadManager.downloadPictureBook(sDir, fileName, fileName, url, pictureBookDownloadListener);
	}

	public void cancel(String url) {
		String filePath = getFilePath(url);
		mDownloadManager.cancel(filePath);
	}

	@Override
	public String getFileDir(String url) {
		StringBuilder sBuilder = new StringBuilder(BasePath.STUDY_PATH_PICTURE_BOOK);
		sBuilder.append("Chat/");
		sBuilder.append(url);
		sBuilder.append("/");
		return sBuilder.toString();
	}

	@Override
	public String getFileName(String url) {
		return String.valueOf(url.hashCode());
	}

	public PictureBook getPictureBook(String url) {
		String filePath = getFilePath(url);
		File file = new File(filePath);
		String string = FileManager.getInstance().fileToString(file);
		// When FileManager yields no text, null is returned.
		if (string == null) {
			return null;
		}
		return new PictureJSON().parseJSONPictureBook(string);
	}

	public boolean savePictureBook(String url, PictureBook pictureBook) {
		String path = getFilePath(url);
		File file = new File(path);

		// save file
		String jsonString = new PictureJSON().parseToString(pictureBook);
		boolean flag = FileManager.getInstance().writeInputString(file, jsonString);
		return flag;
	}

	public void deletePictureBook(String url) {
		String sDir = getFileDir(url);
		FileManager.getInstance().deleteFile(sDir);
	}

	// point the audio and photo urls at their local copies in the book's directory
	public void formatPictureBook(String id, PictureBook pictureBook) {
		// Each local path is the book directory for id plus the hash of the original url, with no
		// dot prefix or extension. The book is changed in place and not saved, so savePictureBook
		// must be called to keep the change.
		String audioUrl = pictureBook.getAudioUrl();
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(getFileDir(id));
		sBuilder.append(getFileName(audioUrl));
		pictureBook.setAudioUrl(sBuilder.toString());
		List<PictureItem> list = pictureBook.getContent();
		for (PictureItem photo : list) {
			// The builder is cleared and reused for each photo so that paths do not pile up.
			sBuilder.delete(0, sBuilder.length());
			sBuilder.append(getFileDir(id));
			sBuilder.append(getFileName(photo.getPhoto()));
			photo.setPhoto(sBuilder.toString());
		}
	}

	private String getFilePath(String url) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(getFileDir(url));
		sBuilder.append(getFileName(url));
		return sBuilder.toString();
	}
}
