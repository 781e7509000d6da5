/*
 * Parses menu-style JSON whose Result is an array of groups, each group being an array of entries.
 * parseLineItem flattens the groups into TableLineItem rows marked by position. parseJxItem keeps
 * the nesting as a list of lists. getChatList reads a class-grouped contact list under
 * Result.List, following the same ResultCode convention as the other parsers.
 */
package com.norvetra.http;

import com.norvetra.activity.jx.view.JxItem;
import com.norvetra.activity.more.TableLineItem;
import com.norvetra.base.model.BaseList;
import com.norvetra.chat.model.LinkGroupItem;
import com.norvetra.chat.model.LinkItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JxParse {
    /**
     *说明:按分组解析表格行,并标记每行在组内的位置
     */
    public static List<TableLineItem> parseLineItem(JSONObject jsonObject){
        // Rows from all groups go into one flat list; the group boundaries survive only through
        // each row's GroupType.
        List<TableLineItem> tableLineItems = new ArrayList<>();
        try {
            JSONArray jsonArrayGroup = jsonObject.optJSONArray("Result");
            // A missing or non-array Result produces an empty list.
            for(int i=0;jsonArrayGroup!=null && i<jsonArrayGroup.length();i++){
                JSONArray jsonArrayChild = jsonArrayGroup.optJSONArray(i);
                // Missing or empty groups are skipped entirely and contribute no rows.
                if (jsonArrayChild==null || jsonArrayChild.length()==0) {
                    continue;
                }
                int size = jsonArrayChild.length();
                for(int j=0;j<size;j++){
                    JSONObject jsonObjectTable = jsonArrayChild.getJSONObject(j);
                    TableLineItem tableLineItem = new TableLineItem();
                    // Position within the group picks the type: a group of 1 gives SINGLE, 2 gives
                    // TOP and BOTTOM, and 4 gives TOP, MIDDLE, MIDDLE, BOTTOM.
                    if (size==1) {
                        tableLineItem.setGroupType(TableLineItem.GroupType.SINGLE);
                    }else {
                        if (j==0) {
                            tableLineItem.setGroupType(TableLineItem.GroupType.TOP);
                        }else {
                            if (j==size-1) {
                                tableLineItem.setGroupType(TableLineItem.GroupType.BOTTOM);
                            }else {
                                tableLineItem.setGroupType(TableLineItem.GroupType.MIDDLE);
                            }
                        }
                    }
                    tableLineItem.setIconUrl(jsonObjectTable.optString("Image"));
                    int type = jsonObjectTable.optInt("Type");
                    tableLineItem.setFunType(type);
                    tableLineItem.setTitle(jsonObjectTable.optString("Title"));
                    tableLineItem.setWebUrl(jsonObjectTable.optString("Url"));
                    tableLineItem.setLastId(jsonObjectTable.optInt(("LastId")));
                    tableLineItem.setMessage(jsonObjectTable.optInt("New"));
                    // Only a Type of 127 selects the AVATAR layout; every other type is NORMAL.
                    if (tableLineItem.getFunType() == 127) {
                        tableLineItem.setItemType(TableLineItem.ItemType.AVATAR);
                    } else {
                        tableLineItem.setItemType(TableLineItem.ItemType.NORMAL);
                    }

                    tableLineItems.add(tableLineItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  tableLineItems;
    }

    /**
     * Returns one inner list per Result element, in the same order, each holding that group's
     * JxItems.
     */
    public  static ArrayList<ArrayList<JxItem>> parseJxItem(JSONObject jsonObject){
        ArrayList<ArrayList<JxItem>> listGroups = new ArrayList<>();
        try {
            JSONArray jsonArrayGroup = jsonObject.optJSONArray("Result");
            for(int i=0;jsonArrayGroup!=null && i<jsonArrayGroup.length();i++){
                JSONArray jsonArrayChild = jsonArrayGroup.optJSONArray(i);
                // A group is added even when it is empty or not an array, so outer indexes stay
                // aligned with Result.
                ArrayList<JxItem> listChilds = new ArrayList<>();
                for(int j=0;jsonArrayChild!=null && j<jsonArrayChild.length();j++){
                    JSONObject jsonObjectTable = jsonArrayChild.getJSONObject(j);
                    JxItem jxitem = new JxItem();
                    jxitem.setTitle(jsonObjectTable.optString("Title"));
                    jxitem.setType(jsonObjectTable.optInt("Type"));
                    jxitem.setUrl(jsonObjectTable.optString("Url"));
                    jxitem.setLastId(jsonObjectTable.optInt("LastId"));
                    jxitem.setImageURL(jsonObjectTable.optString("Image"));
                    jxitem.setMessageNum(jsonObjectTable.optInt("New"));

                    listChilds.add(jxitem);
                }

                listGroups.add(listChilds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listGroups;
    }

    /**
     * Builds one LinkGroupItem per class, each holding a LinkItem for every user in its UserList.
     */
    public static BaseList<LinkGroupItem> getChatList(JSONObject jsonObject){
        try{
            int code = jsonObject.optInt("ResultCode");
            BaseList<LinkGroupItem> model = new BaseList<LinkGroupItem>();
            // Unlike the other parsers, the code is stored before branching, so a failure model
            // also carries its ResultCode.
            model.setCode(code);
            if(code == 1){
                JSONObject objResult = jsonObject.getJSONObject("Result");
                JSONArray jsonList = objResult.getJSONArray("List");
                ArrayList<LinkGroupItem> list = new ArrayList<>();
                int len = jsonList.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = jsonList.getJSONObject(i);

                    LinkGroupItem linkGroupItem = new LinkGroupItem();
                    linkGroupItem.setClassName(obj.optString("ClassName"));
                    linkGroupItem.setId(obj.optString("ClassId"));

                    // UserList is required: if it is missing, the exception is caught below and
                    // the whole result becomes null.
                    JSONArray userList = obj.getJSONArray("UserList");

                    ArrayList<LinkItem> children = new ArrayList<>();

                    for(int j=0;j<userList.length();j++){
                    JSONObject objGroup = userList.getJSONObject(j);
                        LinkItem linkItem = new LinkItem();
                        linkItem.setLastId(objGroup.optInt("LastId"));
                        linkItem.setUserId(objGroup.optString("UserId"));
                        linkItem.setAvatar(objGroup.optString("HeadImg"));
                        linkItem.setUserName(objGroup.optString("NickName"));
                        linkItem.setDate(objGroup.optString("LastTime"));
                        linkItem.setContent(objGroup.optString("Content"));
                        linkItem.setFileType(objGroup.optInt("ChatType"));
                        linkItem.setChatStyle(objGroup.optInt("MaySend"));

                        children.add(linkItem);
                    }

                    linkGroupItem.setLinkList(children);

                    list.add(linkGroupItem);
                }
                model.setList(list);
            }else if(code == 0){
                // optString does not throw when ErrorInfo is absent, so a code-0 model is returned
                // even without that field.
                model.setErrorInfo(jsonObject.optString("ErrorInfo"));
            }
            return model;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
