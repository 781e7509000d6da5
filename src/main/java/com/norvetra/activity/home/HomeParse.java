package com.norvetra.activity.home;

import com.norvetra.base.model.BaseList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页条目的解析类
 *
 */

public class HomeParse {

    /**
     * 首页的条目解析
     */
    public static BaseList<HomeItem> parseHomeItem(JSONObject rspBody) {
        // A missing ResultCode reads as 0. Code 1 fills the list from "Result", and 0 stores
        // ErrorInfo. Any other code yields an empty list that carries only the code.
        try {
            int resultCode = rspBody.optInt("ResultCode");
            BaseList<HomeItem> baseList = new BaseList<>();
            baseList.setCode(resultCode);
            ArrayList<HomeItem> itemList = new ArrayList<>();
            baseList.setList(itemList);
            if (resultCode == 1) {
                JSONArray jsonArray = rspBody.optJSONArray("Result");
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    HomeItem item = new HomeItem();
                    item.setType((json.optInt("Type")));
                    item.setTitle(json.optString("Title"));
                    item.setUrl(json.optString("Url"));
                    item.setImageURL(json.optString("Image"));
                    item.setLastId(json.optInt("LastId"));
                    // "New" seeds the badge count, which HomeFragment2 may overwrite for types 3
                    // and 18.
                    item.setMessageNum(json.optInt("New"));
                    item.setContent(json.optString("Content"));
                    itemList.add(item);
                }
            } else if (resultCode == 0) {
                baseList.setErrorInfo(rspBody.optString("ErrorInfo"));
            }
            return baseList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null when a "Result" entry is not a JSON object.
        return null;
    }


}
