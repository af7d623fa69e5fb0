/*
 * Mounts the app's expansion OBB file through StorageManager and reports the outcome to one static
 * listener. obbMount resolves the file path and returns at once when OBB resources are switched
 * off or the file is already mounted. Otherwise it starts an asynchronous mount.
 * obbStateChangeListener then records the mounted path in both mountedPath and
 * Common.m_ObbFileMountPath, clears isMounting and calls the stored listener. All state is static
 * and the isMounting guard lets only one mount run at a time across the process.
 */
package com.velnotra.common;

import android.content.Context;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.support.annotation.Nullable;

import com.google.android.vending.expansion.downloader.Helpers;
import com.zenvito.lagclient.DbgLog;
import com.velnotra.megumi.app.MyApplication;

public class ObbManager {
    /**
     * Set just before mountObb and cleared by the state callback or by a refused request; while it
     * is true, obbMount returns without ever calling its listener.
     */
    private static boolean isMounting = false;
    private static String filePath = null;
    private static String mountedPath = null;

    /**
     * Holds the listener of the latest obbMount call that got past the isMounting check; the state
     * callback reports to it.
     */
    private static onMountFinishListener listener;

    private static void setListener(onMountFinishListener listener) {
        ObbManager.listener = listener;
    }

    public interface onMountFinishListener {
        void onFinish(boolean isLoaded);
    }

    private static OnObbStateChangeListener obbStateChangeListener =
            new OnObbStateChangeListener() {
                @Override
                public void onObbStateChange(String path, int state) {
                    boolean isLoaded = false;
                    switch (state) {
                        case OnObbStateChangeListener.MOUNTED:
                            DbgLog.d( "obb Mount Finish => MOUNTED" );
                            // マウントしたパスを保持しておく
                            StorageManager storageMgr = (StorageManager) MyApplication.getContext().getSystemService(Context.STORAGE_SERVICE);
                            mountedPath = storageMgr.getMountedObbPath(path);
                            Common.m_ObbFileMountPath = storageMgr.getMountedObbPath(path);
                            isLoaded = true;
                            break;
                        // Already mounted: the path is recorded and the listener is told true.
                        case OnObbStateChangeListener.ERROR_ALREADY_MOUNTED:
                            DbgLog.d( "obb Mount Finish => ERROR_ALREADY_MOUNTED" );
                            // マウントしたパスを保持しておく
                            StorageManager storageMgr2 = (StorageManager) MyApplication.getContext().getSystemService(Context.STORAGE_SERVICE);
                            mountedPath = storageMgr2.getMountedObbPath(path);
                            Common.m_ObbFileMountPath = storageMgr2.getMountedObbPath(path);
                            isLoaded = true;
                            break;
                        default:
                            // Every other state reports false and leaves the recorded paths as
                            // they were.
                            DbgLog.e( String.format("obb Mount Finish => Error state:%d", state));
                            isLoaded = false;
                            break;
                    }
                    // Cleared before the listener runs, so a listener can call obbMount again
                    // straight away.
                    isMounting = false;
                    if (listener != null) listener.onFinish(isLoaded);
                }
            };

    private static String getFilePath(Context context) {
        // The expansion file name is resolved on the first call and cached in the static field for
        // every later call.
        if (filePath == null) {
            String fileName = Helpers.getExpansionAPKFileName(context, true, 21);
            filePath = Helpers.generateSaveFileName(context, fileName);
        }
        return filePath;
    }

    public static void obbMount(Context context, onMountFinishListener listener){
        // With OBB resources turned off, no mount happens and the caller is told true at once.
        if( Common.OBB_RESOURCE_FLAG == false ){
            if (listener != null) listener.onFinish(true);
            return;
        }
        if (isMounting) return; //２重マウント回避

        // Stored before the already-mounted check, so this listener stays registered even when the
        // call returns synchronously.
        setListener(listener);

        StorageManager storageMgr = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        // This local shadows the static filePath but holds the value it caches.
        String filePath = getFilePath( context );

        // If the file is already mounted, both path fields are filled and success is reported
        // synchronously, without a new mount request.
        if( storageMgr.isObbMounted( filePath ) == true ){
            Common.m_ObbFileMountPath = storageMgr.getMountedObbPath(filePath);
            mountedPath = storageMgr.getMountedObbPath(filePath);
            if (listener != null) listener.onFinish(true);
            return;
        }

        isMounting = true;
        // A null key tells StorageManager that the OBB is not encrypted. A file that is missing or
        // unreadable, or a request refused, ends the mount here and the listener is told false.
        boolean isRequested = false;
        try {
            isRequested = storageMgr.mountObb( filePath, null, obbStateChangeListener );
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (!isRequested) {
            isMounting = false;
            if (listener != null) listener.onFinish(false);
        }

    }

    @Nullable
    public static String getMountedPath() {
        return mountedPath;
    }
}
