/*
 * Turns parts of a home-page JSON response into model objects: banner, push-notice and
 * function-item lists, plus a course card with homework, score and next-course parts. Every field
 * is read with org.json's opt getters, so a missing key gives 0 for ints and an empty string for
 * strings instead of throwing. The list methods build a fresh ArrayList per call, and
 * getCourseCard hands its two homework objects to getHomeWorkInfo.
 */
package com.norvetra.view.plus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParsePlusJSON {
    //首页轮播图信息
    public ArrayList<Banner> getBannerList(JSONArray jsonArray) {
        // A null array returns this empty list, never null, so callers can iterate the result
        // without a check.
        ArrayList<Banner> bannerList = new ArrayList<>();
        if(jsonArray == null){
            return bannerList;
        }

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Banner banner = new Banner();
            // This key is "ID" in capitals, while push notices use "Id"; org.json keys are
            // case-sensitive, so the two must stay as the server sends them.
            banner.setId(jsonObject.optInt("ID"));
            banner.setTitle(jsonObject.optString("Title"));
            banner.setCoverUrl(jsonObject.optString("Image"));
            banner.setUrl(jsonObject.optString("Url"));
            banner.setShareFlag(jsonObject.optInt("ShareFlag"));
            bannerList.add(banner);
        }
        return bannerList;
    }

    public ArrayList<PushNotice> getPushNoticeList(JSONArray jsonArray) {
        ArrayList<PushNotice> pushNoticeList = new ArrayList<>();
        if(jsonArray == null){
            return pushNoticeList;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            PushNotice pushNotice = new PushNotice();
            pushNotice.setId(jsonObject.optInt("Id"));
            pushNotice.setShareFlag(jsonObject.optInt("ShareFlag"));
            // The notice title is read from "Text" and its time from "Date", not from same-named
            // keys.
            pushNotice.setTitle(jsonObject.optString("Text"));
            pushNotice.setTime(jsonObject.optString("Date"));
            pushNotice.setUrl(jsonObject.optString("Url"));
            pushNotice.setIsSign(jsonObject.optInt("IsSign"));
            pushNoticeList.add(pushNotice);
        }
        return pushNoticeList;
    }

    public ArrayList<FunctionItem> getFunctionList(JSONArray jsonArray) {
        ArrayList<FunctionItem> functionItemList = new ArrayList<>();
        if(jsonArray == null){
            return functionItemList;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            FunctionItem functionItem = new FunctionItem();

            JSONObject jsonObject = jsonArray.optJSONObject(i);

            // The parent ID is kept as a string, while every other ID-like field here is read as
            // an int.
            functionItem.setParentID(jsonObject.optString("ParentId"));
            functionItem.setParentType(jsonObject.optInt("ParentType"));
            functionItem.setTitle(jsonObject.optString("Name"));
            functionItem.setCoverUrl(jsonObject.optString("ImgUrl"));
            functionItem.setUrl(jsonObject.optString("Url"));
            functionItem.setFunType(jsonObject.optInt("Type"));
            functionItem.setLastID(jsonObject.optInt("LastId"));
            functionItem.setShareFlag(jsonObject.optInt("ShareFlag"));
            // The message count comes from the "IsNew" field; a missing key gives 0.
            functionItem.setMessageNum(jsonObject.optInt("IsNew"));
            functionItemList.add(functionItem);
        }
        return functionItemList;
    }

    public CourseCard getCourseCard(JSONObject jsonObject) {
        // Any of these four sections may be absent, in which case optJSONObject returns null and
        // each is handled below.
        JSONObject lastHomeWorkJson = jsonObject.optJSONObject("LastHomeWork");
        JSONObject homeWorkJson = jsonObject.optJSONObject("HomeWork");
        JSONObject resultJson = jsonObject.optJSONObject("Results");
        JSONObject nextCourseJson = jsonObject.optJSONObject("NextCourse");

        CourseCard courseCard = new CourseCard();
        // getHomeWorkInfo accepts null, so both homework slots are always filled with an object,
        // blank when the section is missing.
        courseCard.setLasetHomework(getHomeWorkInfo(lastHomeWorkJson));
        courseCard.setHomework(getHomeWorkInfo(homeWorkJson));

        // Without a "NextCourse" section the card's next-course time and URL are simply left
        // unset.
        if(nextCourseJson != null){
            courseCard.setNextCourseTime(nextCourseJson.optString("Content"));
            courseCard.setNextCourseURL(nextCourseJson.optString("Url"));
        }

        // The score item is always created and attached, even when "Results" is missing, so the
        // card never holds a null score item.
        CourseScoreItem item = new CourseScoreItem();
        if(resultJson != null) {
            item.setTitle(resultJson.optString("Name"));
            item.setScore(resultJson.optString("Score"));
            item.setAverage(resultJson.optString("Average"));
            item.setUrl(resultJson.optString("Url"));
        }
        courseCard.setScoreItem(item);

        return courseCard;
    }

    public CourseHomework getHomeWorkInfo(JSONObject homeworkJson) {
        CourseHomework homework = new CourseHomework();
        // Null input gives a CourseHomework with default field values rather than null.
        if(homeworkJson == null){
            return homework;
        }
        homework.setId(homeworkJson.optInt("Id"));
        homework.setLevel(homeworkJson.optInt("Level"));
        // The homework title is taken from "Levelinfo", which is spelled with a lower-case i.
        homework.setTitle(homeworkJson.optString("Levelinfo"));
        homework.setUrl(homeworkJson.optString("Url"));
        return homework;
    }
}
