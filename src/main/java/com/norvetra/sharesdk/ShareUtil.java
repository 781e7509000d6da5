/*
 * Builds share dialogs for the social platforms configured in ShareSDK and sends the chosen
 * content through the matching platform. The constructor initialises MobSDK and keeps in
 * sharePlayform only the platform types whose ShareSDK entry has an AppId or AppKey. share and
 * sharePictureBook turn those types into PlatformModel items for ShareDialog, and a click goes to
 * shareToPlatform. That method unpacks a four-element content array into ShareParams shaped for
 * each platform, attaches a listener that only logs, and calls share. In sharePictureBook the
 * TeacherChat entry is handed back to the caller's listener instead.
 */
package com.norvetra.sharesdk;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvetra.http.UMengHelper;
import com.norvetra.util.Helper;
import com.pridaza.chs.R;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShareUtil {
    private Context context;
    private List<PlatformType> sharePlayform = new ArrayList<>();

    /**
     * Only logs the outcome; no share result reaches the caller.
     */
    PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int errorCode, Throwable throwable) {
            Helper.log(platform.getName() + "分享 失败 ErrorCode: " + errorCode);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Helper.log(platform.getName() + "分享 成功");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Helper.log(platform.getName() + "分享 取消");
        }
    };

    public ShareUtil(Context context) {
        this.context = context;
        // MobSDK is initialised before the ShareSDK lookups that follow.
        MobSDK.init(context);

        // One WeChat configuration enables both friends and moments, and one QQ configuration
        // enables both QZone and QQ; list order sets dialog order.
        if (getPlatformByName(Wechat.NAME) != null) {
            sharePlayform.add(PlatformType.WeChat);
            sharePlayform.add(PlatformType.WechatMoments);
        }
        if (getPlatformByName(SinaWeibo.NAME) != null)
            sharePlayform.add(PlatformType.Sina);
        if (getPlatformByName(QQ.NAME) != null) {
            sharePlayform.add(PlatformType.QZone);
            sharePlayform.add(PlatformType.QQ);
        }
    }

    private Platform getPlatformByName(String name) {
        Platform platform = ShareSDK.getPlatform(name);
        // The platform counts as configured when either AppId or AppKey is non-empty; it returns
        // null only when both are empty.
        if (TextUtils.isEmpty(platform.getDevinfo("AppId")) && TextUtils.isEmpty(platform.getDevinfo("AppKey")))
            return null;
        return platform;
    }

    /**
     * Offers every configured platform; TeacherChat is never added here.
     */
    public void share(String title, String[] shareContent) {
        ArrayList<PlatformModel> list = new ArrayList<>();
        for (PlatformType pt : sharePlayform) {
            list.add(getPlatformByID(pt));
        }
        share(title, list, shareContent);
    }

    /**
     * 分享到微信，QQ，新浪...和老师圈
     */
    public void sharePictureBook(String title, final String[] shareContent, final ShareDialog.OnShareClickListener listener) {
        ArrayList<PlatformModel> list = new ArrayList<>();
        // TeacherChat always comes first, ahead of the configured platforms.
        list.add(getPlatformByID(PlatformType.TeacherChat));
        for (PlatformType pt : sharePlayform) {
            list.add(getPlatformByID(pt));
        }

        ShareDialog dialog = new ShareDialog(context, R.style.myDialog);
        dialog.setTitle(title);
        dialog.setPlatformList(list);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialogAnim);
        dialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {

            @Override
            public void onItemClick(PlatformModel mPlatform) {
                // TeacherChat goes to the caller's listener and shareContent is not used for it.
                if (mPlatform.getType() == PlatformType.TeacherChat.value) {
                    listener.onItemClick(mPlatform);
                } else {
                    shareToPlatform(shareContent, mPlatform);
                }
            }
        });
        dialog.show();
    }

    /**
     * 分享到微信，QQ，新浪...
     */
    public void share(String title, ArrayList<PlatformModel> list, final String[] shareContent) {
        ShareDialog dialog = new ShareDialog(context, R.style.myDialog);
        dialog.setTitle(title);
        dialog.setPlatformList(list);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialogAnim);
        dialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {

            @Override
            public void onItemClick(PlatformModel mPlatform) {
                // Every click goes to shareToPlatform; a TeacherChat item passed in the list
                // therefore hits the unsupported-platform toast.
                shareToPlatform(shareContent, mPlatform);
            }
        });
        dialog.show();
    }

    private void shareToPlatform(String[] shareContent, PlatformModel mPlatform) {
        // shareContent must hold at least four entries in the order image, title, text, link; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        String imgURL = shareContent[0];
        String shareTitle = shareContent[1];
        String shareText = shareContent[2];
        String shareURL = shareContent[3];
        Helper.log("imageUrl:" + imgURL + "\ntitle:" + shareTitle + "\ncontent:" + shareText + "\nlinkUrl:" + shareURL);

        // Null or empty parts become empty strings so the ShareParams setters below never receive
        // null.
        String text = TextUtils.isEmpty(shareText) ? "" : shareText;
        String title = TextUtils.isEmpty(shareTitle) ? "" : shareTitle;
        String url = TextUtils.isEmpty(shareURL) ? "" : shareURL;
        String iconURL = TextUtils.isEmpty(imgURL) ? "" : imgURL;

        Platform.ShareParams sp = new Platform.ShareParams();
        String platform = "";

        // Only an http or https string ending in .jpg, .jpeg or .png becomes an image URL;
        // anything else, including an empty string or a path like /sdcard/a.png, is set as a local
        // image path.
        if (isImageUrl(iconURL))
            sp.setImageUrl(iconURL);
        else
            sp.setImagePath(iconURL);

        if (mPlatform.getType() == PlatformType.WeChat.value) {
            platform = Wechat.NAME;
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(title);
            sp.setText(text);
            sp.setUrl(url);

        } else if (mPlatform.getType() == PlatformType.WechatMoments.value) {
            platform = WechatMoments.NAME;
            sp.setShareType(Platform.SHARE_WEBPAGE);
            // Moments gets the text as its title and has no separate text field.
            sp.setTitle(text);
            sp.setUrl(url);

        } else if (mPlatform.getType() == PlatformType.Sina.value) {
            platform = SinaWeibo.NAME;
            sp.setTitle(title);
            // The link is appended with no separator unless the text already contains it; text
            // "Look" and link "x" give "Lookx", and an empty link is never appended because every
            // string contains "".
            if (!text.contains(url))
                text += url;
            sp.setText(text);

        } else if (mPlatform.getType() == PlatformType.QZone.value) {
            platform = QZone.NAME;
            sp.setTitle(title);
            sp.setText(text);
            // QZone receives the link as title link, site and site URL.
            sp.setTitleUrl(url);
            sp.setSite(url);
            sp.setSiteUrl(url);

        } else if (mPlatform.getType() == PlatformType.QQ.value) {
            platform = QQ.NAME;
            sp.setTitle(title);
            sp.setText(text);
            sp.setTitleUrl(url);
        } else {
            // Unknown types, TeacherChat included, show a toast and return without sharing.
            Helper.toast(context, "不支持该平台分享");
            return;
        }
        Platform plat = ShareSDK.getPlatform(platform);
        printPlatform(plat);
        plat.setPlatformActionListener(mPlatformActionListener);
        plat.share(sp);
        UMengHelper.share(context, platform);
    }

    /**
     * Returns null for a code that matches no PlatformType.
     */
    public PlatformModel getPlatformByID(int ID) {
        PlatformType type = PlatformType.getByValue(ID);
        if (type == null)
            return null;
        return getPlatformByID(type);
    }

    public PlatformModel getPlatformByID(PlatformType type) {
        PlatformModel mPlatform = new PlatformModel();
        // Each case fills a localised title, an icon and the matching type code.
        switch (type) {
            case WeChat: {
                mPlatform.setTitle(context.getString(R.string.share_wechat));
                mPlatform.setIconId(R.drawable.sns_weixin_icon);
                mPlatform.setType(PlatformType.WeChat.value);
                break;
            }
            case WechatMoments: {
                mPlatform.setTitle(context.getString(R.string.share_moments));
                mPlatform.setIconId(R.drawable.sns_weixin_timeline_icon);
                mPlatform.setType(PlatformType.WechatMoments.value);
                break;
            }
            case Sina: {
                mPlatform.setTitle(context.getString(R.string.share_sina));
                mPlatform.setIconId(R.drawable.sns_sina_icon);
                mPlatform.setType(PlatformType.Sina.value);
                break;
            }
            case QZone: {
                mPlatform.setTitle(context.getString(R.string.share_qzone));
                mPlatform.setIconId(R.drawable.sns_qzone_icon);
                mPlatform.setType(PlatformType.QZone.value);
                break;
            }
            case QQ: {
                mPlatform.setTitle(context.getString(R.string.share_qq));
                mPlatform.setIconId(R.drawable.sns_qq_icon);
                mPlatform.setType(PlatformType.QQ.value);
                break;
            }
            case TeacherChat: {
                mPlatform.setTitle(context.getString(R.string.share_teacher));
                mPlatform.setIconId(R.drawable.sns_teacherchat_icon);
                mPlatform.setType(PlatformType.TeacherChat.value);
                break;
            }
            default:
                return null;
        }

        return mPlatform;
    }

    private void printPlatform(Platform platform) {
        StringBuilder sb = new StringBuilder();
        sb.append("platform Name:");
        sb.append(platform.getName());
        sb.append(" ,isValid():, ");
        sb.append("SSODisable");
        sb.append(":");
        // Logs the platform name and whether single sign-on is disabled.
        sb.append(platform.isSSODisable());
        Helper.log(sb.toString());
    }

    public boolean isImageUrl(String imageUrl) {
        boolean isImage = false;
        if (!TextUtils.isEmpty(imageUrl)) {
            String suffix = imageUrl.toLowerCase(Locale.getDefault());
            if (suffix.endsWith(".jpg") || suffix.endsWith(".jpeg") || suffix.endsWith(".png")) {
                isImage = true;
            }
            // Requires both the image extension and an http prefix, so https also passes; matching
            // uses the default-locale lowercase form, so ".PNG" counts.
            if (suffix.startsWith("http") && isImage) {
                return true;
            }
        }
        return false;
    }

}
