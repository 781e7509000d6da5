/*
 * Callback base whose empty methods let a listener override only the JSON, file, progress, cancel
 * or finish events it needs.
 */
package com.norvetra.http;

import java.io.File;

import org.json.JSONObject;

public class RequestInterface {
	public void onSuccess(int statusCode, JSONObject json){}
	
	public void onFailure(String string){}
	
	public void onSuccess(File file){}

	public void onFailure(File file){}
	
	public void onProgress(int progress){}
	
	public void onCancel(){}
	
	public void onFinish(){}
	
}
