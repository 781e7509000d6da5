// Stand-in for the live-class SDK (com.lanberio, not served): keeps the settings the app starts the live service with.
package com.lanberio.common;

import android.content.Context;

public class DBYHelper {
    public static String packagename = "";
    public static String mVersionName = "";
    private static DBYHelper sInstance;
    private Context context;
    private boolean usedDBNetDomain;
    private boolean useHttpsProtocol;

    public static synchronized DBYHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DBYHelper();
        }
        return sInstance;
    }

    /**
     * 初始化直播服务
     * @param usedDBNetDomain  use the service's own network domain
     * @param useHttpsProtocol connect over https
     */
    public void initDBY(Context context, boolean usedDBNetDomain, boolean useHttpsProtocol) {
        this.context = context.getApplicationContext();
        this.usedDBNetDomain = usedDBNetDomain;
        this.useHttpsProtocol = useHttpsProtocol;
        packagename = this.context.getPackageName();
    }

    public boolean isUseHttpsProtocol() {
        return useHttpsProtocol;
    }

    public boolean isUsedDBNetDomain() {
        return usedDBNetDomain;
    }
}
