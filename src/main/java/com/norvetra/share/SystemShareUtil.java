/*
 * Shows a share dialog of installed apps that accept an image send intent, in a fixed order:
 * WeChat, WeChat Moments, Weibo, QZone, QQ, SMS. It then dispatches the chosen entry either
 * through ShareSDK (WeChat, Moments, SMS) or by starting the target app's send activity directly
 * with a text or image intent. ICONS, TYPES and TITLES are parallel arrays read by the same index,
 * and the lookup that matches installed packages depends on that index order. The constructor
 * loads TITLES and initializes ShareSDK, so it must run before any share call. Every share content
 * array needs at least four entries: image, title, text, link.
 */
package com.norvetra.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvetra.http.UMengHelper;
import com.norvetra.sharesdk.PlatformModel;
import com.norvetra.sharesdk.PlatformType;
import com.norvetra.sharesdk.ShareDialog;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 系统分享帮助类（可显示手机安装的软件）
 */
public class SystemShareUtil {

	/**
	 * Used for the dialog, the package manager queries, the media query and starting share
	 * activities.
	 */
	private Context context;

	/**
	 * Index order is 0 WeChat, 1 Moments, 2 Sina, 3 QZone, 4 QQ, 5 SMS; findResolveInfo picks
	 * entries by these fixed indexes.
	 */
	public final int[] ICONS = new int[] { R.drawable.sns_weixin_icon, R.drawable.sns_weixin_timeline_icon,
			R.drawable.sns_sina_icon, R.drawable.sns_qzone_icon, R.drawable.sns_qq_icon, R.drawable.sns_short_msg_icon };
	public String[] TITLES;
	public final int[] TYPES = new int[] { PlatformType.WeChat.getValue(), PlatformType.WechatMoments.getValue(),
			PlatformType.Sina.getValue(), PlatformType.QZone.getValue(), PlatformType.QQ.getValue(),
			PlatformType.ShortMessage.getValue() };

	public SystemShareUtil(Context context) {
		this.context = context;
		// The resource array must hold at least as many titles as ICONS has entries, because
		// shareAppsSort reads TITLES[i] for each icon.
		TITLES = context.getResources().getStringArray(R.array.share_platform);
		ShareSDK.initSDK(context);
	}

	/**
	 * Only logs the outcome; no result is passed back to the caller.
	 */
	PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Helper.log(platform.getName() + "分享 失败 ErrorCode: " + action);
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Helper.log(platform.getName() + "分享 成功");
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Helper.log(platform.getName() + "分享 取消");
		}
	};

	/**
	 * 系统分享
	 * 
	 * @param titleStr
	 *            标题str
	 * @param shareContent
	 *            内容数组
	 *            <p>
	 *            ------------------------------- &nbsp; <li>string[0] 图片链接</li>
	 *            <li>string[1] 标题</li>
	 *            <li>string[2] 内容</li>
	 *            <li>string[3] html链接</li>
	 *            <p>
	 *            -------------------------------
	 */
	public void share(String titleStr, String[] shareContent) {
		// The app list is rebuilt from the package manager on each call, so it reflects the apps
		// installed right now.
		ArrayList<PlatformModel> dateList = getShareAppList(context);
		this.share(titleStr, dateList, shareContent);
	}

	/** 分享内容 */
	public void share(String titleStr, ArrayList<PlatformModel> dateList, final String[] shareContent) {
		ShareDialog mShareDialog = new ShareDialog(context, R.style.myDialog);
		mShareDialog.setTitle(titleStr);
		mShareDialog.setPlatformList(dateList);
		mShareDialog.getWindow().setWindowAnimations(R.style.BottomDialogAnim); // 添加动画
		mShareDialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {
			@Override
			public void onItemClick(PlatformModel platform) {
				shareToPlatform(shareContent, platform);
			}
		});
		mShareDialog.show();

	}

	/**
	 * 分享到软件渠道
	 * 
	 * @param shareContent
	 *            分享内容数组
	 * @param platform
	 *            平台
	 */
	@SuppressWarnings("deprecation")
	private void shareToPlatform(final String[] shareContent, PlatformModel platform) {
		// The four fields are read by position, so a shorter array fails here before anything is
		// shown.
		String imageUrl = shareContent[0];
		String title = shareContent[1];
		String content = shareContent[2];
		String htmlLink = shareContent[3];
		Helper.log("imageUrl:" + imageUrl + "\ntitle:" + title + "\ncontent:" + content + "\nlinkUrl:" + htmlLink);
		// 如果提供为空的分享数据，自动赋初值
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		if (TextUtils.isEmpty(content)) {
			content = "";
		}
		if (TextUtils.isEmpty(htmlLink)) {
			htmlLink = "";
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = "";
		}
		Platform.ShareParams sp = new Platform.ShareParams();
		// For every target except SMS, an http URL ending in .jpg, .jpeg or .png is sent as a
		// remote image; anything else is treated as a local file path.
		if (platform.getType() != PlatformType.ShortMessage.getValue()) {
			if (isImageUrl(imageUrl)) {
				sp.setImageUrl(imageUrl);
			} else {
				sp.setImagePath(imageUrl); // 设置分享图片 imageUrl：sdcard/xxx/pic.png
			}
		}
		// 微信
		if (platform.getType() == PlatformType.WeChat.getValue()) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(title);
			sp.setText(content);
			sp.setUrl(htmlLink);
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			printPlatform(wechat);
			wechat.setPlatformActionListener(mPlatformActionListener); // 回调信息，可以在这里获取详细的分享结果；
			wechat.share(sp);
			UMengHelper.share(context, Wechat.NAME);
		}
		// 微信朋友圈
		else if (platform.getType() == PlatformType.WechatMoments.getValue()) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
			// Moments gets the content text as its title and no separate body text.
			sp.setTitle(content);
			sp.setUrl(htmlLink);
			Platform wechatFM = ShareSDK.getPlatform(WechatMoments.NAME);
			printPlatform(wechatFM);
			wechatFM.setPlatformActionListener(mPlatformActionListener); // 回调信息，可以在这里获取详细的分享结果；
			wechatFM.share(sp);
			UMengHelper.share(context, WechatMoments.NAME);
		}
		// 短信
		else if (platform.getType() == PlatformType.ShortMessage.getValue()) {
			sp.setTitle(title);
			if (!content.contains(htmlLink)) {
				content += " " + htmlLink;
			}
			sp.setText(content);
			sp.setImagePath(null);
			sp.setImageUrl(null);
			Platform system = ShareSDK.getPlatform(ShortMessage.NAME);
			printPlatform(system);
			system.setPlatformActionListener(mPlatformActionListener); // 回调信息，可以在这里获取详细的分享结果；
			system.share(sp);
			UMengHelper.share(context, ShortMessage.NAME);
		}
		// 其他app 处理
		else {
			// Sina, QZone, QQ and unknown types go through direct intents; Sina gets the link
			// appended with no separating space.
			if (platform.getType() == PlatformType.Sina.getValue() && !content.contains(htmlLink)) {
				content += htmlLink;
			}
			File file = new File(imageUrl);
			// QQ好友 其他app
			if (qqFriend.equals(platform.getPackageStr()) && !file.exists()) {
				shareTextActivity(context, platform.getPackageStr(), findShareActivity(platform.getPackageStr()), content);
			} else if (file.exists()) {
				shareImageactivity(context, platform.getPackageStr(), findShareActivity(platform.getPackageStr()), content, imageUrl);
			}
		}

		// 微博
		if (platform.getType() == PlatformType.Sina.getValue()) {
			sp.setTitle(title);
			// The link was already appended above, so this check keeps it from being added twice.
			if (!content.contains(htmlLink)) {
				content += htmlLink;
			}
			sp.setText(content);
		}
		// 以上均未处理的平台
		else if (platform.getType() != PlatformType.QZone.getValue() && platform.getType() != PlatformType.QQ.getValue()
				&& platform.getType() != PlatformType.WeChat.getValue() && platform.getType() != PlatformType.WechatMoments.getValue()
				&& platform.getType() != PlatformType.ShortMessage.getValue()) {
			Helper.toast(context, "不支持该平台分享");
		}

	}

	/***
	 * 分享 短信 或 其他 文字
	 * 
	 * @param context
	 *            上下文
	 * @param pkg
	 *            包名
	 * @param cls
	 *            类名
	 * @param shareMsg
	 *            分享内容
	 */
	private void shareTextActivity(Context context, String pkg, String cls, String shareMsg) {
		Intent i = new Intent(Intent.ACTION_SEND); // 启动分享发送的属性
		ComponentName componentName = new ComponentName(pkg, cls);
		i.setComponent(componentName);
		if (pkg.contains(sina)) {
			i.setType("image/*");
		} else {
			i.setType("text/*"); // 或设为link
		}
		i.putExtra(Intent.EXTRA_TEXT, shareMsg); // 分享的内容
		// NEW_TASK lets the activity start from a context that may not be an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i); // 启动分享窗口

	}

	/**
	 * Package names compared with resolved activities in findResolveInfo and with the chosen
	 * platform in shareToPlatform.
	 */
	private static final String sina = "com.sina.weibo";// 新浪
	private static final String qzone = "com.qzone";
	private static final String sms = "com.android.mms";
	private static final String qqFriend = "com.tencent.mobileqq";
	private static final String WEIXIN = "com.tencent.mm";

	/***
	 * 分享图片
	 * 
	 * @param context
	 *            上下文
	 * @param pkg
	 *            包名
	 * @param cls
	 *            类名
	 * @param shareMsg
	 *            分享内容
	 * @param picPath
	 *            图片路径
	 */
	private void shareImageactivity(Context context, String pkg, String cls, String shareMsg, String picPath) {
		// Prefers a MediaStore content URI for the path and falls back to a file URI when the path
		// is not in the media index.
		Uri imageUri = changeURI(context, picPath);
		if (imageUri == null) {
			imageUri = Uri.fromFile(new File(picPath));
		}
		if (imageUri == null) {
			shareTextActivity(context, pkg, cls, shareMsg);
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			ComponentName componentName = new ComponentName(pkg, cls);
			intent.setComponent(componentName);
			intent.setType("image/*");

			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		}
	}

	private void printPlatform(Platform p) {
		String log = "platform Name:" + p.getName() + " ,isValid():" + p.isValid() + ", SSODisable:" + p.isSSODisable();
		Helper.log(log);
	}

	/**
	 * Returns the class name of the first activity in the package that handles an image send
	 * intent, or null if there is none.
	 */
	private String findShareActivity(String pkg) {
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		intent.setPackage(pkg);
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
		return apps.isEmpty() ? null : apps.get(0).activityInfo.name;
	}

	/**
	 * 判断url是否是图片链接
	 * 
	 * @param url
	 * @return
	 */
	private boolean isImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			url = url.toLowerCase(Locale.getDefault());
			boolean is_jpg = url.endsWith(".jpg");
			boolean is_jpeg = url.endsWith(".jpeg");
			boolean is_png = url.endsWith(".png");
			boolean is_start = url.startsWith("http");
			if (is_start && (is_jpg || is_jpeg || is_png)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取系统分享app列表
	 * 
	 * @param context
	 *            上下文
	 */
	public ArrayList<PlatformModel> getShareAppList(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND, null);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		// 得到安装了指定组件名集合的应用程序信息。
		List<ResolveInfo> mApps = context.getPackageManager().queryIntentActivities(intent, 0);
		return shareAppsSort(mApps);
	}

	/*** 分享app 排序 **/
	private ArrayList<PlatformModel> shareAppsSort(List<ResolveInfo> mApps) {
		// 所需实现 分享app 的顺序
		List<String> AppNames = new ArrayList<String>() {
			{
				// WEIXIN appears twice so two WeChat entries can be matched; this list's order
				// sets the order of the returned platforms.
				add(WEIXIN); // 正常的微信
				add(WEIXIN); // 微信朋友圈
				add(sina); // 新浪
				add(qzone); // QQ空间
				add(qqFriend); // QQ好友
				add(sms); // 短信
			}
		};
		ArrayList<PlatformModel> platformList = new ArrayList<PlatformModel>();
		// Fresh models are built on each call, so package strings set by findResolveInfo do not
		// carry over between calls.
		for (int i = 0; i < ICONS.length; i++) {
			platformList.add(new PlatformModel(TYPES[i], ICONS[i], TITLES[i]));
		}

		// 按上面的顺序返回手机上已安装的分享app
		ArrayList<PlatformModel> newItems = new ArrayList<PlatformModel>();
		for (int i = 0; i < AppNames.size(); i++) {
			// Each match removes its ResolveInfo, so the second WEIXIN lookup succeeds only if the
			// package has a second matching activity; otherwise Moments is left out.
			PlatformModel info = findResolveInfo(AppNames.get(i), mApps, platformList);
			if (null != info)
				newItems.add(info);
		}
		return newItems;
	}

	// 根据分享channel名称 获取对应信息 并去除关联
	private PlatformModel findResolveInfo(String packageName, List<ResolveInfo> items, ArrayList<PlatformModel> platformList) {
		for (int i = 0; i < items.size(); i++) {
			ResolveInfo info = items.get(i);
			if (info.activityInfo.packageName.equals(packageName)) {
				// The index shift from removal is harmless because every branch below returns
				// right away.
				items.remove(i); // 删除重复项和已经找到的项
				// The first WeChat match takes slot 0 while its package string is still empty; a
				// later match goes to slot 1.
				if (packageName.equals(WEIXIN) && TextUtils.isEmpty(platformList.get(0).getPackageStr())) {
					platformList.get(0).setPackageStr(packageName);
					return platformList.get(0);
				} else if (packageName.equals(WEIXIN)) {
					platformList.get(1).setPackageStr(packageName);
					return platformList.get(1);
				} else if (packageName.equals(sina)) {
					platformList.get(2).setPackageStr(packageName);
					return platformList.get(2);
				} else if (packageName.equals(qzone)) {
					platformList.get(3).setPackageStr(packageName);
					return platformList.get(3);
				} else if (packageName.equals(qqFriend)) {
					platformList.get(4).setPackageStr(packageName);
					return platformList.get(4);
				} else if (packageName.equals(sms)) {
					platformList.get(5).setPackageStr(packageName);
					return platformList.get(5);
				}
			}
		}
		return null;
	}

	/** * 把路径转成Uri */
	private Uri changeURI(Context context, String path) {
		// Base images URI that a matched row's _ID is appended to.
		Uri mUri = Uri.parse("content://media/external/images/media");

		Uri mImageUri = null;
		// Walks all external images sorted by bucket name and compares each stored file path with
		// the given path exactly; the first match sets the URI, and null is returned if none
		// matches.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
			if (path.equals(data)) {
				int ringtoneID = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				mImageUri = Uri.withAppendedPath(mUri, "" + ringtoneID);
				break;
			}
			cursor.moveToNext();
		}
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mImageUri;
	}

}
