/*
 * No-op callback base; subclasses override only the events they need.
 */
package com.norvetra.util.download;

public class PridaZaDownloadListener {

	public void onSuccess(String filePath) {
	}

	public void onFailure(String errInfo) {

	}

	public void onProgress(float progress) {

	}

	public void onStart() {

	}

	public void onCancel() {

	}
	public void onFailure() {

	}
}
