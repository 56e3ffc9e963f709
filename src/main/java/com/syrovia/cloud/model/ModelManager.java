/*
 * Keeps the compatible-model list for the logged-in vendor in one shared ModelInfos, guarded by
 * BaseApplication.LOCK. A login change swaps in that vendor's cached file and records the
 * server-announced version; when it differs from the locally held versionL, a fresh list is
 * fetched from the cloud. Saves are debounced: saveModelInfos posts one runnable to the main
 * handler 100 ms later, and fini runs any pending one at once. getPrinterFactoryID works only from
 * the cached files, scanning every vendor file for the model name.
 */
package com.syrovia.cloud.model;

import app.printer.Module;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.view.HandlerUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import printer.ble.BluetoothUtils;

/**
 * 兼容列表管理
 *
 */
public class ModelManager implements Module {
    /**
     * Single instance that init, fini and callers share.
     */
    public static final ModelManager sModelManager = new ModelManager();

    /**
     * Suffix of each cache file; the full name is the vendor code plus this suffix under
     * GlobalManager.sPrivatePath, giving one file per vendor.
     */
    public static final String fnModels = "_Models.bin";
    /**
     * 当前兼容哪些机型
     */
    protected Model.ModelInfos mModelInfos = new Model.ModelInfos();

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Sets up the list from the login already held at startup, as if the login had just
        // changed.
        sModelManager.onLoginChanged(LoginManager.getLoginResult());
    }

    /**
     * 结束，执行尚未完成的保存
     */
    public static void fini() {
        // Java locks are reentrant, so the runnable's own synchronized block does not block when
        // run here on the same thread.
        synchronized ( BaseApplication.LOCK ) {
            if (sModelManager.mAutoSaveRunnable != null) {
                // Runs the pending write on the calling thread; run() already clears the field, so
                // it ends up null either way.
                sModelManager.mAutoSaveRunnable.run();
                sModelManager.mAutoSaveRunnable = null;
            }
        }
    }

    /**
     * 获取打印机厂商ID
     *
     * @param modelName 机型名称
     * @return 返回厂商ID
     */
    public static String getPrinterFactoryID(String modelName) {
        // Normalises the raw name through BluetoothUtils first; an empty result ends the lookup
        // with null.
        modelName = BluetoothUtils.getModelName(modelName);
        if(TextUtils.isEmpty(modelName)) {
            return null;
        }
        // The first file holding a matching modelName decides the answer, so when two vendors list
        // the same model the result follows the listing order.
        List<String> fileNames = FileUtils.listFilesMatching(GlobalManager.sPrivatePath, "*" + fnModels);
        if(fileNames == null || fileNames.isEmpty()) {
            return null;
        }
        for (String fileName : fileNames) {
            Model.ModelInfos modelInfos = Base.parse(FileUtils.readTextFromPath(GlobalManager.sPrivatePath + fileName), Model.ModelInfos.class);
            // Files that do not parse, or have no items, are skipped rather than ending the
            // lookup.
            if(modelInfos == null || modelInfos.items == null)
                continue;

            for (Model.ModelInfo modelInfo : modelInfos.items) {
                if(StringUtils.equalsNullSafe(modelInfo.modelName, modelName)) {
                    return modelInfos.factoryID;
                }
            }
        }
        return null;
    }

    /**
     * 获取当前兼容哪些机型
     *
     * @return 当前兼容哪些机型
     */
    public Model.ModelInfos getModelInfos() {
        // Returns the live shared object, not a copy; the lock covers only reading the reference.
        synchronized ( BaseApplication.LOCK ) {
            return mModelInfos;
        }
    }

    /**
     * 加载指定厂商的机型列表
     *
     * @param factoryID 厂商编码
     */
    public static Model.ModelInfos loadModelInfos(String factoryID) {
        // An empty vendor code gives null; otherwise the result is whatever Base.parse makes of
        // that vendor's cache file.
        if(TextUtils.isEmpty(factoryID))
            return null;

        return Base.parse(FileUtils.readTextFromPath(GlobalManager.sPrivatePath + factoryID + fnModels), Model.ModelInfos.class);
    }

    /**
     * 登录状态改变（登录id和登陆类型），更新机型列表
     */
    public boolean onLoginChanged(Login.LoginResult result) {
        // Acts only for a login whose loginType is not 0; a null result leaves the list as it is,
        // and every path returns false.
        if (result != null && result.loginType != 0) {
            if (TextUtils.isEmpty(result.factoryID)) {
                return false;
            }
    
	        boolean needSave = false;
	        boolean needUpdate;
        
	        synchronized ( BaseApplication.LOCK ) {
                // On a vendor switch the cached file replaces the list; a missing file, items list
                // or vendor code is filled in and flagged for saving.
                if(!StringUtils.equalsNullSafe(result.factoryID, mModelInfos.factoryID)) {
                    mModelInfos = loadModelInfos(result.factoryID);
                    if (mModelInfos == null) {
                        mModelInfos = new Model.ModelInfos();
                        needSave = true;
                    }

                    if (mModelInfos.items == null) {
                        mModelInfos.items = new ArrayList<Model.ModelInfo>();
                        needSave = true;
                    }

                    if (TextUtils.isEmpty(mModelInfos.factoryID)) {
                        mModelInfos.factoryID = result.factoryID;
                        needSave = true;
    	            }

                    // 51: 机型列表已改变
                    LoginManager.piLoginChanged.sendEmptyMessage(51);
                }

                // version holds the server-announced version and versionL the one the held items
                // came from; e.g. cache 3/3, login reports 4, so version becomes 4, a save is
                // queued and, as 4 differs from 3, a download follows.
                if(!StringUtils.equalsNullSafe(mModelInfos.version, result.modelVersion)) {
                    mModelInfos.version = result.modelVersion;
                    needSave = true;
                }
            
                needUpdate = !StringUtils.equalsNullSafe(mModelInfos.version, mModelInfos.versionL);
            }
        
            // Both steps run after the lock is released; each takes the lock itself, and the
            // download is asynchronous.
            if (needSave) {
                saveModelInfos();
            }

            if (needUpdate) {
                updateModelInfos();
            }
        }
        return false;
    }

    /**
     * Queued debounced save; while it is non-null, further save requests fold into it.
     */
    protected Runnable mAutoSaveRunnable = null;

    /**
     * 保存机型列表
     */
    public void saveModelInfos() {
        synchronized ( BaseApplication.LOCK ) {
            // Only the first request within the 100 ms window posts; later changes are still
            // written because the runnable reads mModelInfos when it runs, not when it is posted.
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String fileName;
                        String modelInfos;
                        synchronized (BaseApplication.LOCK) {
                            fileName = mModelInfos.factoryID + fnModels;
                            modelInfos = mModelInfos.toString(false);
                            // Clearing the field under the lock lets a change made after this
                            // snapshot queue its own save; the file write then happens outside the
                            // lock.
                            mAutoSaveRunnable = null;
                        }
                        FileUtils.writeString(GlobalManager.sPrivatePath + fileName, modelInfos);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * 从服务器更新机型列表
     */
    public void updateModelInfos() {
        // No request without a login ID; the vendor code is captured now so that a reply arriving
        // after a vendor switch can be recognised.
        final String loginID = LoginManager.getLoginID();
        if (TextUtils.isEmpty(loginID)) {
            return;
        }

        final String factoryID = LoginManager.getLoginFactoryID();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginID", loginID);

        ApiResult.request(LoginManager.sCloudURL + "/api/factory/model", params, RequestMethod.GET, Model.ModelInfos.class, new ApiResult.Listener<Model.ModelInfos>() {
            @Override
            public void onSucceed(Model.ModelInfos result) {
                super.onSucceed(result);
                synchronized ( BaseApplication.LOCK ) {
                    // Drops the reply if the logged-in vendor changed while the request was in
                    // flight.
                    if (!StringUtils.equalsNullSafe(factoryID, LoginManager.getLoginFactoryID())) {
                        return;
                    }

                    result.factoryID = factoryID;
                    // Copying version into versionL marks the items as current, which ends the
                    // mismatch that triggered the download.
                    result.versionL = result.version;

                    // Comparing serialised forms means an identical list causes no save and no
                    // notification.
                    if (StringUtils.equalsNullSafe(result.toString(), mModelInfos.toString())) {
                        return;
                    }

                    mModelInfos = result;
                }

                saveModelInfos();
                // 51: 机型列表已改变
                LoginManager.piLoginChanged.sendEmptyMessage(51);
            }
        });
    }
}
