/*
 * Saves recorded picture books to local storage and reads them back. Saving first copies the
 * book's audio and photos into its directory as dot-prefixed files, then rewrites the book's paths
 * to those copies, and only then writes the book as JSON. The audio is moved after a size check,
 * while photos are copied and left in place. Each book lives in BasePath.STUDY_PATH_PICTURE_BOOK +
 * "RecordCache/" + url + "/", with the JSON named by url.hashCode(); for url "abc" that is
 * ".../RecordCache/abc/96354". One shared instance is created on the first getInstance call.
 */
package com.norvetra.activity.picturebook;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CachePictureBookManager implements IPictureBookDirManager {

	private static CachePictureBookManager pictureBookManager;

	public static CachePictureBookManager getInstance() {
		if (pictureBookManager == null) {
			pictureBookManager = new CachePictureBookManager();
		}
		return pictureBookManager;
	}

	private CachePictureBookManager() {
	}

	@Override
	public String getFileDir(String url) {
		StringBuilder sBuilder = new StringBuilder(
				BasePath.STUDY_PATH_PICTURE_BOOK);
		sBuilder.append("RecordCache/");
		sBuilder.append(url);
		sBuilder.append("/");
		return sBuilder.toString();
	}

	@Override
	public String getFileName(String url) {
		// Gives the decimal string of an int hash, which can carry a minus sign, for example
		// "-1234".
		return String.valueOf(url.hashCode());
	}

	public CPictureBook getPictureBook(String url) {
		String filePath = getFilePath(url);
		File file = new File(filePath);
		String string = FileManager.getInstance().fileToString(file);
		// When FileManager yields no text, null is returned instead of a parsed book.
		if(string == null){
			return null;
		}
		return new PictureJSON().parseJSONCPictureBook(string);
	}

	public boolean savePictureBook(String url, CPictureBook pictureBook) {
		String sDir = getFileDir(url);
		// Failing to create the directory or the .nomedia marker, which tells Android's media
		// scanner to skip the folder, is only printed; saving goes on.
		try {
			FileManager.getInstance().createDir(sDir);
			FileManager.getInstance().createFile(sDir + ".nomedia");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Helper.log("savePictrue after0:" + pictureBook.getAudioUrl()
				+ ", isExist:"
				+ FileManager.getInstance().isFileExist(pictureBook.getAudioUrl()));
		// Audio copy path: the directory, ".", the hash of the source audio path, then ".amr".
		StringBuilder sBuilder = new StringBuilder(sDir);
		sBuilder.append(".");
		sBuilder.append(getFileName(pictureBook.getAudioUrl()));
		sBuilder.append(".amr");
		File audioCopy = new File(sBuilder.toString());
		FileManager.getInstance().fileChannelCopy(new File(pictureBook.getAudioUrl()),
				audioCopy);
		// If the copy is missing or its size differs from the source, this returns false before
		// anything is deleted, so the source audio stays and no JSON is written.
		if (!audioCopy.isFile()
				|| audioCopy.length() != new File(pictureBook.getAudioUrl()).length()) {
			return false;
		}
		// The source audio is deleted only after the copy was checked, so this step acts as a
		// move.
		FileManager.getInstance().deleteSingleFile(pictureBook.getAudioUrl());
		Helper.log("savePictrue after1:" + pictureBook.getAudioUrl()
				+ ", isExist:"
				+ FileManager.getInstance().isFileExist(pictureBook.getAudioUrl()));
		// The caller's book object now points at the copy, so the saved JSON and the caller both
		// see the new path.
		pictureBook.setAudioUrl(sBuilder.toString());
		Helper.log("savePictrue after2:" + pictureBook.getAudioUrl()
				+ ", isExist:"
				+ FileManager.getInstance().isFileExist(pictureBook.getAudioUrl()));
		List<PictureItem> list = pictureBook.getContent();
		StringBuilder sBuilder2 = new StringBuilder();
		// Each photo is copied as "." + hash + ".jpg" and its path is rewritten. Unlike the audio,
		// there is no size check and the source photo is kept.
		for (PictureItem photo : list) {
			sBuilder2.delete(0, sBuilder2.length());
			sBuilder2.append(sDir);
			sBuilder2.append(".");
			sBuilder2.append(getFileName(photo.getPhoto()));
			sBuilder2.append(".jpg");
			FileManager.getInstance().fileChannelCopy(new File(photo.getPhoto()),
					new File(sBuilder2.toString()));
			photo.setPhoto(sBuilder2.toString());
		}
		String path = getFilePath(url);
		File file = new File(path);

		// save file
		String jsonString = new PictureJSON().parseToStringCustom(pictureBook);
		// The result reflects only the JSON write; the earlier photo copies are not checked.
		boolean flag = FileManager.getInstance().writeInputString(file, jsonString);
		return flag;
	}

	private String getFilePath(String url) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(getFileDir(url));
		sBuilder.append(getFileName(url));
		return sBuilder.toString();
	}

	public void deletePictureBook(String url) {
		String sDir = getFileDir(url);
		// Removes the whole book directory, including the copied audio and photos.
		FileManager.getInstance().deleteFile(sDir);
	}

}
