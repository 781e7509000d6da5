// Stand-in for okhttputils (com.zhy:okhttputils, not served): builds and runs okhttp3 calls, delivering callbacks on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtils {
    /** JVM property naming the server every request goes to instead, e.g. http://127.0.0.1:43210 */
    public static final String SERVER_PROPERTY = "app.server";

    private static OkHttpUtils instance;
    private OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
        // Unlike okhttputils, this client rewrites every request when the app.server property is
        // set: scheme, host and port come from that property, and path and query stay as they
        // were, so a request for a remote https host goes to the given local host and port.
        client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String server = System.getProperty(SERVER_PROPERTY);
            if (server != null && !server.isEmpty()) {
                HttpUrl target = HttpUrl.get(server);
                request = request.newBuilder().url(request.url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build()).build();
            }
            return chain.proceed(request);
        }).build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Handler getDelivery() {
        return mainHandler;
    }

    /** Trusts only the given certificates for HTTPS. */
    public void setCertificates(InputStream... certificates) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                keyStore.setCertificateEntry(Integer.toString(index++), factory.generateCertificate(certificate));
                certificate.close();
            }
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(keyStore);
            X509TrustManager trustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new X509TrustManager[]{trustManager}, null);
            client = client.newBuilder().sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        // newBuilder copies the interceptors, so each client rebuilt by these setters still
        // carries the server redirect added in the constructor.
        client = client.newBuilder().connectTimeout(timeout, unit).build();
    }

    public void setReadTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().readTimeout(timeout, unit).build();
    }

    public void setWriteTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().writeTimeout(timeout, unit).build();
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
