/*
 * Converts the login response into a LoginModel holding the app settings and a MyPerson for the
 * signed-in user. Any parse exception is printed and makes the method return null.
 */
package com.norvetra.http;

import com.norvetra.base.model.MyPerson;
import com.norvetra.login.model.LoginModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginParse {
	
	public static LoginModel loginValidate(JSONObject jsonObject){
		try{
			int code = jsonObject.optInt("ResultCode");
			LoginModel model = new LoginModel();
			// Only code 1 fills the model; code 0 copies ErrorInfo, and any other code returns an
			// empty model.
			if(code == 1){
				model.setCode(code);
				JSONObject objResult = jsonObject.getJSONObject("Result");
				String key = objResult.optString("Key");
				model.setKey(key);
				String appName = objResult.optString("AppName");
				model.setAppTitle(appName);
				String logoUrl = objResult.optString("LogoUrl");
				model.setLogoUrl(logoUrl);
				String inviteDesc = objResult.optString("InviteInfo");
				model.setInviteDesc(inviteDesc);
				String inviteUrl = objResult.optString("InviteUrl");
				model.setInviteUrl(inviteUrl);
				// UserInfo must be present. If it is not, the next line throws, and the catch
				// makes the method return null.
				JSONObject userObj = objResult.optJSONObject("UserInfo");
				MyPerson loginUser = new MyPerson();
				loginUser.setId(userObj.optString("UserId"));
				loginUser.setUserName(userObj.optString("UserName"));
				loginUser.setNickName(userObj.optString("NickName"));
				loginUser.setAvatar(userObj.optString("Avatar"));
				loginUser.setBirthday(userObj.optString("Birthday"));
				loginUser.setMobile(userObj.optString("Mobile"));
				loginUser.setPersonType(userObj.optInt("UserType"));
				loginUser.setRecordMaxTime(userObj.optInt("InteractionRecordDuration"));
				loginUser.setHomePageStyle(userObj.optInt("HomePageStyle"));
				// The flag is read from Result, not from UserInfo. Only the value 1 turns picture
				// display on.
				int flagStyle = objResult.optInt("DrawBookFlag");
				loginUser.setShowPicture(flagStyle == 1 ? true : false);
				model.setPerson(loginUser);
				// ClassInfo is required and is stored as its raw JSON text for later parsing. A
				// missing array makes the whole login result null.
				JSONArray array = objResult.getJSONArray("ClassInfo");
				String classList = array.toString();
				loginUser.setClassList(classList);
			}else if(code == 0){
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
