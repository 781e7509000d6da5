/*
 * Turns media-work JSON responses into model objects. Each public method stores ResultCode, fills
 * the model from Result when it is 1, copies ErrorInfo when it is 0, and returns null if any
 * exception escapes. Private helpers build constraint scenes, work items with audio, image and
 * video lists, scores and student lists. parseMediaWorkItem and parseScore call each other, since
 * a score holds a nested corrected work item.
 */
package com.norvetra.http;

import android.util.SparseArray;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkListModel;
import com.norvetra.homework.model.MediaWorkScene;
import com.norvetra.homework.model.MediaWorkSingleModel;
import com.norvetra.homework.model.ScoreItem;
import com.norvetra.homework.model.WPerson;
import com.norvetra.homework.model.WStudent;
import com.norvetra.homework.model.WStudentClassInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaWorkParse {
	
	public static MediaWorkScene parseWorkScene(JSONObject obj) {
		MediaWorkScene mediaWorkScene = null;
		try {
			mediaWorkScene = new MediaWorkScene();
			int code = obj.optInt("ResultCode");
			mediaWorkScene.setCode(code);
			// optInt gives 0 for a missing ResultCode, so such a response takes the error branch;
			// a code such as 2 returns a model holding only the code.
			if(code == 1) {
				JSONObject resultJSON = obj.optJSONObject("Result");
				// A missing Result throws inside the helper, and the catch below turns the whole
				// result into null.
				parseMediaWorkScene(mediaWorkScene, resultJSON);
			}else if(code == 0) {
				mediaWorkScene.setErrorInfo(obj.optString("ErrorInfo"));
			}
			return mediaWorkScene;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static MediaWorkSingleModel parseSingleMediaWorkList(JSONObject obj) {
		MediaWorkSingleModel mediaWorkSingleModel = null;
		try {
			mediaWorkSingleModel = new MediaWorkSingleModel();
			int code = obj.optInt("ResultCode");
			mediaWorkSingleModel.setCode(code);
			if(code == 1) {
				JSONObject resultJSON = obj.optJSONObject("Result");
				//约束条件
				JSONObject constraintJSON = resultJSON.optJSONObject("CorrectConstraint");
				// CorrectConstraint is read without a null check, so a response lacking it parses
				// to null; the work fields themselves sit directly on Result.
				MediaWorkScene mediaWorkScene = new MediaWorkScene();
				parseMediaWorkScene(mediaWorkScene, constraintJSON);
				mediaWorkSingleModel.setMediaWorkScene(mediaWorkScene);
				//MediaWorkItem
				MediaWorkItem mediaWorkItem = parseMediaWorkItem(resultJSON);
				mediaWorkSingleModel.setMediaWorkItem(mediaWorkItem);
			}else if(code == 0) {
				mediaWorkSingleModel.setErrorInfo(obj.optString("ErrorInfo"));
			}
			return mediaWorkSingleModel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static MediaWorkListModel parseMediaWorkList(JSONObject obj) {
		MediaWorkListModel mediaWorkListModel = null;
		try {
			mediaWorkListModel = new MediaWorkListModel();
			int code = obj.optInt("ResultCode");
			mediaWorkListModel.setCode(code);
			if(code == 1) {
				JSONObject resultJSON = obj.optJSONObject("Result");
				// A missing MediaWorkInfo leaves the item null rather than failing, because
				// parseMediaWorkItem catches its own errors.
				MediaWorkItem targetItem = parseMediaWorkItem(resultJSON.optJSONObject("MediaWorkInfo"));
				mediaWorkListModel.setMediaWorkItem(targetItem);
				
				JSONObject studentJSON = resultJSON.optJSONObject("StudentInfo");
				if(studentJSON != null) {
					WStudentClassInfo studentClassInfo = new WStudentClassInfo();
					// Score is optional and becomes null, but both lists must be present, since a
					// missing list throws and the whole response parses to null.
					ScoreItem score = parseScore(studentJSON,"Score");
					ArrayList<WStudent> studentList = parseStudentClass(studentJSON, "StudentList");
					ArrayList<WStudent> undoneList = parseStudentClass(studentJSON, "UndoneList");
					studentClassInfo.setScore(score);
					studentClassInfo.setStudentList(studentList);
					studentClassInfo.setUndoneList(undoneList);
					mediaWorkListModel.setClassInfo(studentClassInfo);
				}
				
				JSONObject constraintJSON = resultJSON.optJSONObject("AnswerConstraint");
				if(constraintJSON != null) {
					MediaWorkScene mediaWorkScene = parseMediaWorkScene(constraintJSON);
					mediaWorkListModel.setMediaWorkScene(mediaWorkScene);
				}
				
				JSONObject answerJSON = resultJSON.optJSONObject("Answer");
				if(answerJSON != null) {
					MediaWorkItem answerItem = parseMediaWorkItem(answerJSON);
					mediaWorkListModel.setAnswerItem(answerItem);
				}
			}else if(code == 0) {
				mediaWorkListModel.setErrorInfo(obj.optString("ErrorInfo"));
			}
			return mediaWorkListModel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static MediaWorkScene parseMediaWorkScene(JSONObject constraintJSON) {
		MediaWorkScene mediaWorkScene = new MediaWorkScene();
		parseMediaWorkScene(mediaWorkScene, constraintJSON);
		return mediaWorkScene;
	}
	
	/**
	 * Absent limits read as 0, so they cannot be told apart from an explicit zero. The scene is
	 * filled in place, so parseWorkScene returns the same object whose code it already set.
	 */
	private static void parseMediaWorkScene(MediaWorkScene mediaWorkScene,JSONObject constraintJSON) {
		mediaWorkScene.setTextMaxLength(constraintJSON.optInt("TextLength"));
		mediaWorkScene.setAudioMaxNum(constraintJSON.optInt("AudioNum"));
		mediaWorkScene.setImageMaxNum(constraintJSON.optInt("ImageNum"));
		mediaWorkScene.setVideoMaxNum(constraintJSON.optInt("VideoNum"));
		mediaWorkScene.setAudioDuration(constraintJSON.optInt("AudioDuration"));
		mediaWorkScene.setVideoDuration(constraintJSON.optInt("VideoDuration"));
	}
	
	/**
	 * The catch covers the whole body, so a null object or a missing AudioFile, ImageFile or
	 * VideoFile array nulls only this item instead of aborting the enclosing parse.
	 */
	private static MediaWorkItem parseMediaWorkItem(JSONObject JSON) {
		try {
			MediaWorkItem item = new MediaWorkItem();
			item.setWorkID(JSON.optInt("WorkID"));
			WPerson person = new WPerson();
			person.setAvatar(JSON.optString("OwnerHeadUrl"));
			person.setId(JSON.optInt("OwnerId"));
			person.setNickName(JSON.optString("OwnerName"));
			item.setPerson(person);
			item.setDesc(JSON.optString("Desc"));
			item.setCreateTime(JSON.optString("Time"));
			JSONArray audioArray = JSON.optJSONArray("AudioFile");
			JSONArray imageArray = JSON.optJSONArray("ImageFile");
			JSONArray videoArray = JSON.optJSONArray("VideoFile");
			//score
			item.setScore(parseScore(JSON,"Score"));
			
			// 语音
			JSONObject json = null;
			List<AudioItem> audioList = new ArrayList<AudioItem>();
			// The lists are attached before filling, so the item keeps exactly what the loops
			// append.
			item.setAudioList(audioList);
			for (int i = 0; i < audioArray.length(); i++) {
				json = audioArray.optJSONObject(i);
				AudioItem audio = new AudioItem();
				audio.setDuration(json.optInt("AudioDuration"));
				audio.setPlayPath(json.optString("AudioUrl"));
				audioList.add(audio);
			}
			// 图片
			List<BaseImage> imageList = new ArrayList<BaseImage>();
			item.setImageList(imageList);
			for (int i = 0; i < imageArray.length(); i++) {
				json = imageArray.optJSONObject(i);
				BaseImage image = new BaseImage();
				// One Url per image serves as both the large and the small view.
				image.setBigImage(json.optString("Url"));
				image.setSmallImage(json.optString("Url"));
				image.setWidth(json.optInt("Width"));
				image.setHeight(json.optInt("Height"));
				imageList.add(image);
			}
			// 视频
			List<DynamicVideo> videoList = new ArrayList<DynamicVideo>();
			item.setVideoList(videoList);
			for (int i = 0; i < videoArray.length(); i++) {
				json = videoArray.optJSONObject(i);
				DynamicVideo video = new DynamicVideo();
				video.setThumbPath(json.optString("VideoThum"));
				video.setPath(json.optString("VideoUrl"));
				// Video duration is kept as a string, while audio duration above is read as an
				// int.
				video.setDuration(json.optString("VideoDuration"));
				videoList.add(video);
			}
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns null when the named field is absent. Options are keyed by their numeric Value in a
	 * SparseArray, so a repeated Value keeps the last Name: options {Value 5, Name A} then {Value
	 * 5, Name B} leave 5 mapped to B.
	 */
	private static ScoreItem parseScore(JSONObject JSON,String filed) {
		JSONObject scoreJSON = JSON.optJSONObject(filed);
		if(scoreJSON == null) {
			return null;
		}
		ScoreItem item = new ScoreItem();
		// A missing CorrectInfo gives a null work item rather than an exception.
		MediaWorkItem workItem = parseMediaWorkItem(scoreJSON.optJSONObject("CorrectInfo"));
		item.setWorkScoreItem(workItem);
		item.setEnableUrl(scoreJSON.optString("EnableImgUrl"));
		item.setDisableUrl(scoreJSON.optString("DisableImgUrl"));
		JSONArray optionArray = scoreJSON.optJSONArray("Option");
		SparseArray<String> array = new SparseArray<String>();
		for(int i = 0; i < optionArray.length(); i++) {
			JSONObject optJSON = optionArray.optJSONObject(i);
			array.put(optJSON.optInt("Value"), optJSON.optString("Name"));
		}
		item.setOptionValue(array);
		item.setScoreValue(scoreJSON.optInt("ScoreValue"));
		return item;
	}
	
	/**
	 * getJSONObject throws JSONException on a non-object entry, and a missing array throws on
	 * length(); both reach the public caller's catch. Absent student numbers become 0.
	 */
	private static ArrayList<WStudent> parseStudentClass(JSONObject JSON,String filed) throws JSONException {
		JSONArray array = JSON.optJSONArray(filed);
		ArrayList<WStudent> list = new ArrayList<WStudent>();
		for(int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			WStudent student = new WStudent();
			WPerson person = new WPerson();
			person.setId(jsonObject.optInt("StuID"));
			person.setNickName(jsonObject.optString("StuName"));
			person.setAvatar(jsonObject.optString("StuHead"));
			student.setPerson(person);
			student.setWorkId(jsonObject.optInt("WorkID"));
			student.setScoreValue(jsonObject.optInt("ScoreValue"));
			list.add(student);
		}
		return list;
	}
}
