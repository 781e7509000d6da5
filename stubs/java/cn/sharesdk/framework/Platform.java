// Stand-in for ShareSDK (cn.sharesdk, not served): a share platform with no client app behind it; share() reports completion to its listener.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.mob.MobSDK;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The developer settings come from the app's assets/ShareSDK.xml: the element
 * named after the platform carries them as attributes, e.g. {@code <DevInfor><Wechat AppId="..."
 * AppSecret="..."/></DevInfor>}. Without the file no platform has settings.
 */
public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    /** action passed to the listener for share() */
    public static final int ACTION_SHARE = 9;

    private final String name;
    private HashMap<String, String> devInfo;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDevinfo(String key) {
        if (devInfo == null) {
            devInfo = readDevInfo(MobSDK.getContext(), name);
        }
        return devInfo.get(key);
    }

    /** Single sign-on is never switched off. */
    public boolean isSSODisable() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Reports completion on the main thread, with the share parameters as the result. */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        final HashMap<String, Object> result = new HashMap<String, Object>(params.map);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_SHARE, result);
                }
            }
        });
    }

    private static HashMap<String, String> readDevInfo(Context context, String name) {
        HashMap<String, String> info = new HashMap<String, String>();
        try {
            InputStream in = context.getAssets().open("ShareSDK.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && name.equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            info.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // 没有 ShareSDK.xml：平台未配置
        }
        return info;
    }

    /** 分享参数 */
    public static class ShareParams {
        final HashMap<String, Object> map = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            map.put("shareType", shareType);
        }

        public void setTitle(String title) {
            map.put("title", title);
        }

        public void setText(String text) {
            map.put("text", text);
        }

        public void setUrl(String url) {
            map.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            map.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            map.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            map.put("imagePath", imagePath);
        }

        public void setSite(String site) {
            map.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            map.put("siteUrl", siteUrl);
        }
    }
}
