/*
 * Requests runtime permissions through RxPermissions from a fragment or an activity and reports
 * the outcome to listeners held on one shared instance. Callers chain with(), the setters and
 * request. Each request is posted to the main thread. A refusal shows a dialog whose buttons
 * notify the denied listener. The listeners live on the singleton and are never cleared, so a
 * listener set for one request stays active for later ones until it is replaced.
 */
package com.norvetra.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionHelper {
    private static PermissionHelper mHelper;
    private PermissionListener acceptListener;
    private PermissionDeniedListener deniedListener;
    private static Handler handler = new Handler(Looper.getMainLooper());

    private PermissionHelper() {

    }

    public static synchronized PermissionHelper with() {
        if (mHelper == null) {
            mHelper = new PermissionHelper();
        }
        return mHelper;
    }

    /**
     * Returns the singleton so calls can be chained after with().
     */
    public PermissionHelper setAcceptListener(PermissionListener listener) {
        acceptListener = listener;
        return mHelper;
    }

    public PermissionHelper setDeniedListener(PermissionDeniedListener listener) {
        deniedListener = listener;
        return mHelper;
    }

    public synchronized void request(final Fragment fragment, final String permissionName, final String... permissions) {
        // The Thread object is used only as a Runnable: the handler runs its run method on the
        // main looper and no new thread is started.
        handler.post(new Thread() {
            @Override
            public void run() {
                RxPermissions rxPermissions = new RxPermissions(fragment);
                // The library emits a single true only when every listed permission is granted.
                rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // A grant with no accept listener is ignored; a refusal always shows the
                        // dialog, even without a denied listener.
                        if (granted && acceptListener != null) {
                            acceptListener.onPermissionAccept();
                        } else if(!granted) {
                            showDeniedDialog(fragment.getActivity(), permissionName);
                        }
                    }
                });
            }
        });
    }

    public synchronized void request(final FragmentActivity activity, final String permissionName, final String... permissions) {
        handler.post(new Thread() {
            @Override
            public void run() {
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if(granted && acceptListener != null) {
                            acceptListener.onPermissionAccept();
                        } else if(!granted) {
                            showDeniedDialog(activity, permissionName);
                        }
                    }
                });
            }
        });

    }

    /**
     * permissionName becomes the dialog message. The confirm button also opens the app's system
     * settings after notifying the listener.
     */
    private void showDeniedDialog(final Context context, String permissionName) {
        PermissionUtil.showPermissionDialog(context, permissionName, new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                if (deniedListener != null) {
                    deniedListener.onPermissionDenied();
                }
                PermissionUtil.openPermissionSettings(context);
            }

            @Override
            public void onClearClick() {
                if (deniedListener != null) {
                    deniedListener.onPermissionDenied();
                }
            }
        });
    }

    public interface PermissionListener {
        void onPermissionAccept();
    }

    public interface PermissionDeniedListener {
        void onPermissionDenied();
    }
}
