/*
 * Checks a remote JSON version file for this app, compares its version code with the installed
 * package, and when the remote one is higher offers to download the APK and hand it to the
 * installer. The check overloads resolve a context and app name and build the info URL,
 * checkUpdate queues the string request, and its response is parsed by VersionInfo.parseVersion to
 * choose between a no-update message, a download offer, or closing the dialog. Accepting the offer
 * leads to showDownloadDialog and startDownload, which show progress and install the finished
 * file. The fields remoteRequest and updateDialog are shared by all stages: remoteRequest marks
 * the one live request, and callbacks ignore results once it is cleared; updateDialog is reused
 * from one stage to the next.
 */
package com.syrovia.cloud.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.net.NetUtil;
import app.net.RequestConfig;

import com.syrovia.common.AppLogger;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.R;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.IBasicRequest;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 检测升级类...
 */
public class DzCheckUpdate {
    public static final AppLogger Log = AppLogger.get("DzCheckUpdate");

    /**
     * 升级地址
     */
    public static String URL_HEAD = ResourceUtils.getString(R.string.dzview_check_update_url);

    /**
     * Both URLs are built from URL_HEAD and the app name, so for app name "viewer" the version
     * info comes from URL_HEAD + "viewer_V.html" and the package from URL_HEAD + "viewer.apk".
     */
    private static final String APK_EXT=".apk";
    private static final String URL_TAIL="_V.html";

    /**
     * 升级版本信息类...
     */
    public static class VersionInfo {
        public int versionCode;
        public String versionName;
        public String description;

        private static final String VERSION_CODE = "versionCode";
        private static final String VERSION_NAME = "versionName";
        private static final String DESCREPTION = "description";

        /**
         * Returns null for malformed JSON, for a non-numeric versionCode (getInt throws and the
         * catch handles it), and when versionCode is missing or 0 or versionName is missing or
         * empty; description is optional. For example, {"versionCode":5,"versionName":"1.5"}
         * yields an object with a null description, while {"versionName":"1.5"} yields null.
         */
        public static VersionInfo parseVersion(String jsonString) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                VersionInfo versionInfo = new VersionInfo();
                if (jsonObject.has(VERSION_CODE)) {
                    versionInfo.versionCode = jsonObject.getInt(VERSION_CODE);
                }
                if (jsonObject.has(VERSION_NAME)) {
                    versionInfo.versionName = jsonObject.getString(VERSION_NAME);
                }
                if (jsonObject.has(DESCREPTION)) {
                    versionInfo.description = jsonObject.getString(DESCREPTION);
                }
                if (!versionInfo.isEmpty()) {
                    return versionInfo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.error("Error to Parse the JsonString : " + jsonString);
            }
            return null;
        }

        /**
         * Either key field unset makes the info unusable, because the comparison needs the code
         * and the dialog text needs the name.
         */
        public boolean isEmpty() {
            return versionCode == 0 || TextUtils.isEmpty(versionName);
        }
    }

    private String appName;
    private boolean isManual;
    /**
     * The request in flight, either the version check or the download. Null means nothing is live,
     * and every callback returns early in that case, so the cancel buttons abort by clearing it.
     */
    private IBasicRequest remoteRequest;
    /**
     * Set by the last successful parse; showDownloadDialog reads its versionName for the progress
     * title.
     */
    private VersionInfo newVersion;
    /**
     * Holds the checking dialog in manual mode, then the same dialog with its message switched to
     * an offer or a no-update notice, and finally the progress dialog. It is null in automatic
     * mode until an offer is shown, which keeps automatic failures silent.
     */
    private AlertDialog updateDialog;
    private DialogUtils.ProgressDialogHolder progressInfo;

    public DzCheckUpdate() {
    }

    /**
     * Automatic check: no context is given, so the application context is used and no toast or
     * checking dialog appears.
     */
    public void check() {
        check(null, false);
    }

    public void check(Context context) {
        check(context, true);
    }

    /**
     * When the name resource is empty, the last segment of the package name is used, e.g.
     * "com.example.viewer" gives "viewer".
     */
    public void check(Context context, boolean isManual) {
        if (context == null) {
            context = BaseApplication.getContext();
        }
        // If the application context is unavailable as well, the check is dropped without any
        // message.
        if (context == null) {
            return;
        }

        String appName = ResourceUtils.getString(R.string.dzview_update_apk_name);
        if (TextUtils.isEmpty(appName)) {
            appName = context.getPackageName().substring(context.getPackageName().lastIndexOf('.') + 1);
        }
        check(context, appName, isManual);
    }

    public void check(Context context, String appName) {
        check(context, appName, true);
    }

    /**
     * An empty app name is ignored silently. Without a network connection only a manual check
     * shows a toast. The fields are set before the request because the callbacks and the later
     * download read them.
     */
    public void check(Context context, String appName, boolean isManual) {
        if (context == null) {
            context = BaseApplication.getContext();
        }
        if (context != null && !TextUtils.isEmpty(appName)) {
            if (!NetUtil.isNetworkConnected(context)) {
                if (isManual) {
                    ToastUtils.showResIdInContext(context, R.string.dzview_msg_not_open_network);
                }
                return;
            }
            this.appName = appName;
            this.isManual = isManual;
            checkUpdate(URL_HEAD + appName + URL_TAIL, context);
        }
    }

    /**
     * 开始检测升级...
     */
    private void checkUpdate(String url, final Context context) {
        // A manual check shows a dialog whose close button cancels the request. An automatic check
        // clears updateDialog so that a dialog left from an earlier run is not updated.
        if (isManual) {
            showCheckUpdateDialog(context);
        } else {
            updateDialog = null;
        }

        try {
            Request<String> stringRequest = NoHttp.createStringRequest(url);
            stringRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            RequestConfig.applyDefaultConfig(stringRequest, false);

            RequestQueue queue = NoHttp.getRequestQueueInstance();
            // Stored before the request is queued so that the cancel button and the callbacks can
            // see it.
            remoteRequest = stringRequest;
            queue.add(1, stringRequest, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {
                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    // A request already cancelled from the dialog is ignored. Clearing the marker
                    // here means the result is handled once.
                    if (remoteRequest == null) return;
                    remoteRequest = null;

                    // A non-200 status shows a toast only when a dialog exists, that is, in manual
                    // mode.
                    if (response.responseCode() != HttpURLConnection.HTTP_OK) {
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                            ToastUtils.showResIdInContext(context, R.string.dzview_msg_error_requesthttp);
                        }
                        return;
                    }
                    // 获取服务器返回的版本信息
                    newVersion = VersionInfo.parseVersion(response.get());
                    PackageInfo packageInfo = BaseApplication.getPackageInfo(context);
                    // Bad version info or missing package info is logged, and any dialog is closed
                    // without a toast.
                    if (packageInfo == null || newVersion == null || newVersion.isEmpty()) {
                        Log.error("Failed to check update for invalid version info!");
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                        }
                    } else if (packageInfo.versionCode < newVersion.versionCode) {
                        showCheckDownloadDialog(context, newVersion);
                    } else if (updateDialog != null) {
                        setNoUpdateStage(context);
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    // Network failure: the same early return and marker clearing as on success,
                    // then a toast only in manual mode.
                    if (remoteRequest == null) return;
                    remoteRequest = null;

                    if (updateDialog != null) {
                        updateDialog.dismiss();
                        ToastUtils.showResIdInContext(context, R.string.dzview_msg_error_requesthttp);
                    }
                }

                @Override
                public void onFinish(int what) {
                }
            });
        } catch (Exception e) {
            Log.error("DzCheckUpdate.checkUpdate() failed for " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 设置升级dialog的内容为不需要升级
     */
    private void setNoUpdateStage(Context context) {
        // The user may already have closed the checking dialog, so the text is changed only while
        // it is still showing. The close button gets a countdown of 5.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setMessage(context.getString(R.string.dzview_msg_no_update));
            DialogUtils.setButtonInternal(updateDialog, DialogInterface.BUTTON_NEGATIVE, R.string.str_close, null, DialogUtils.EMPTY_CLICK_LISTENER);
            DialogUtils.startButtonCountdown(updateDialog, DialogInterface.BUTTON_NEGATIVE, 5);
        }
    }

    /**
     * 显示升级弹框...
     */
    private void showCheckDownloadDialog(Context context, final VersionInfo newVersion) {
        // Off Wi-Fi, a second paragraph with the no-Wi-Fi notice is added after a blank line.
        String message = ResourceUtils.getFormattedString(R.string.dzview_msg_update_info, this.newVersion.versionName);
        if (!NetUtil.isWifiConnected(context)) {
            message = message + "\n\n" + ResourceUtils.getString(R.string.dzview_msg_no_wifi_info);
        }
        // In manual mode the checking dialog is reused and its cancel-check button is relabelled.
        // Otherwise a new confirm dialog is built on the current activity, if one exists and
        // passes the state check, with a countdown of 10 on its negative button.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setMessage(message);
            DialogUtils.setButtonInternal(updateDialog, DialogInterface.BUTTON_NEGATIVE, R.string.DzCommon_cancel, null, DialogUtils.EMPTY_CLICK_LISTENER);
        } else {
            Activity currentActivity = BaseApplication.getCurrentActivity();
            if (currentActivity != null) {
                context = currentActivity;
            }
            if (BaseApplication.isActivityInStates(currentActivity, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12})) {
                updateDialog = DialogUtils.showDefaultConfirmDialog(context, R.string.dzview_title_check_update, message, null, null);
                DialogUtils.startButtonCountdown(updateDialog, DialogInterface.BUTTON_NEGATIVE, 10);
            }
        }
        // The download button is set in both paths; it uses the activity context when one was
        // found.
        final Context fContext = context;
        DialogUtils.setButtonWithListener(updateDialog, DialogInterface.BUTTON_POSITIVE, R.string.dzview_str_download_new, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog(fContext);
            }
        });
    }

    /***
     * 显示正在检测升级的dialog
     */
    private void showCheckUpdateDialog(Context context) {
        // The close listener cancels the pending check and clears the marker, so a late onSucceed
        // or onFailed does nothing.
        updateDialog = DialogUtils.showSimpleCloseDialog(context, R.string.dzview_title_check_update, context.getString(R.string.dzview_msg_check_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (remoteRequest != null) {
                    remoteRequest.cancel();
                    remoteRequest = null;
                }
            }
        });
        DialogUtils.setButtonInternal(updateDialog, DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dzview_str_cancel_check), null, null);
    }

    /**
     * 显示下载...
     */
    private void showDownloadDialog(Context context) {
        // The offer dialog is closed before the progress dialog replaces it.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        progressInfo = DialogUtils.showProgressDialog(context, ResourceUtils.getFormattedString(R.string.dzview_str_download_new, newVersion.versionName), context.getString(R.string.dzview_msg_downloading),
                context.getString(R.string.dzview_str_cancel_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling clears remoteRequest, so later download callbacks skip their
                        // progress, install and toast steps.
                        if (remoteRequest != null) {
                            remoteRequest.cancel();
                            remoteRequest = null;
                        }
                    }
                });
        // updateDialog now points to the progress dialog, so the download callbacks close this
        // one.
        updateDialog = progressInfo.dialog;
        startDownload(context);
    }

    /**
     * 开始下载...
     */
    private void startDownload(final Context context) {
        try {
            // 开始下载...
            String folderName = ResourceUtils.getString(R.string.DzCommon_app_path);
            // The target directory is the app-specific external files directory for the configured
            // folder name, plus a separator and "Download". A temporary name with the .apk
            // extension is generated inside it.
            String folderPath = FileUtils.ensureTrailingSeparator(BaseApplication.getContext().getExternalFilesDir(folderName).getAbsolutePath()) + "Download";
            FileUtils.ensureDirectoryExists(folderPath);
            DownloadRequest downloadRequest = NoHttp.createDownloadRequest(URL_HEAD + appName + APK_EXT, folderPath, BaseApplication.createTempFileName(folderPath, APK_EXT), false, false);
            RequestConfig.applyDefaultConfig(downloadRequest, false);
            // The download now takes over the marker from the finished version check.
            remoteRequest = downloadRequest;
            NoHttp.getDownloadQueueInstance().add(1, downloadRequest, new DownloadListener() {
                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                    if (remoteRequest != null) {
                        progressInfo.setProgress(0);
                    }
                }

                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {
                    if (remoteRequest != null) {
                        progressInfo.setProgress(progress);
                    }
                }

                @Override
                public void onFinish(int what, final String filePath) {
                    // On completion the bar is set to 100, the dialog is closed, and the file is
                    // handed to the installer before the marker is cleared.
                    if (remoteRequest != null) {
                        progressInfo.setProgress(100);
                        updateDialog.dismiss();
                        // 安装...
                        FileUtils.installApk(context, filePath);
                        remoteRequest = null;
                    }
                }

                @Override
                public void onDownloadError(int what, Exception exception) {
                    if (remoteRequest != null) {
                        updateDialog.dismiss();
                        ToastUtils.showResIdInContext(context, R.string.dzview_msg_error_requesthttp);
                        remoteRequest = null;
                    }
                }

                // Nothing to do on cancel, because the cancel button has already cleared the
                // marker.
                @Override
                public void onCancel(int what) {
                }
            });
        } catch (Exception e) {
            // Failures while setting up the download, such as an unavailable external directory,
            // are only logged.
            Log.error("DzCheckUpdate.startDownload() failed for " + e.getMessage());
            e.printStackTrace();
        }
    }
}
