/*
 * Keeps three shared catalogues of label template files: local, online (per selected user) and
 * cloud (per logged-in user). Each catalogue reads its Labels.bin index on a worker thread and
 * reconciles it with the .wdfx files in its folder. Callers wait until loading ends, then read or
 * edit the list under BaseApplication.LOCK. Each edit posts an EventHub message and schedules a
 * delayed save of the index. For the cloud and online catalogues, a version request fetches the
 * server template list, onNewCloudList merges it, and CloudTemplateRequests downloads changed
 * templates at most three at a time through onNewCloudLabel. Static helpers also run batch delete
 * and upload chains, share a label as an image or a file, and trigger font downloads.
 */
package com.syrovia.cloud.label;

import app.printer.Module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.print.Print;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.WorkThread;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.DirectoryUtil;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.BitmapUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.EventHub;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.ArrayUtil;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LabelPage;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.able.Cancelable;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import text.PathJoiner;
import text.PathBuilder;

import app.editor.PropertyList;
import app.editor2.AppDirs;
import app.editor2.LabelViewSettings;
import dialogs.ActionSheetDialog;
import listeners.DismissListener;
import listeners.ItemClickListener;
import res.R;

/**
 * One instance exists per label source, held in the three static fields below; isLocal, isOnline
 * and isCloud tell them apart by reference, so no other instance should be made for those roles.
 */
public class LabelsManager implements Module {
    /**
     * loadLabelInfos rereads every .wdfx header when the index's fileVersion compares lower than
     * this value, and rewrites the index with this value whenever the stored one differs.
     */
    public static final String FileVersion = "1.3";
    /**
     * JSON index of LabelInfos kept directly inside each manager's base folder and also read per
     * user by updateAllOnlineTemplates.
     */
    public static final String fnLabels = "Labels.bin";
    protected static final String mSep = ",";
    /**
     * LabelInfo.manager is compared against these three instances by identity, so a label's source
     * is decided only by which of them loaded it.
     */
    public static final LabelsManager sLocalLabels = new LabelsManager();
    public static final LabelsManager sOnlineLabels = new LabelsManager();
    public static final LabelsManager sCloudLabels = new LabelsManager();
    /**
     * Set by loadCloudLabelInfos and cleared by fini; onNewCloudList and refreshCloudLabelsContent
     * act only while it matches the logged-in user. Read under BaseApplication.LOCK through
     * getCloudUserID.
     */
    protected static String sCloudUserID = null;
    /**
     * Set by loadOnlineLabelInfos and refreshOnlineLabelsList; names the user folder under the
     * online directory that sOnlineLabels shows.
     */
    protected static String sOnlineUserID = null;
    /**
     * Read once from a resource, defaulting to true when the resource gives no value.
     */
    public static boolean sShownOnlineLabels = ResourceValues.getBooleanOr(R.string.app_shown_online, true);
    protected static String sLastRecentOpened = null;// 用于记录在本地模板中，用户上次打开的模板的路径，以便检测是否发生了变化
    /**
     * batchUploadLabels keeps the caller's list itself and removes each uploaded entry from its
     * head, so the list passed in shrinks as the chain runs.
     */
    public static List<LabelInfo> mUploadLabelInfos; //批量上传模板列表
    public static List<String> mUserIDList; //上传目标用户ID列表
    public static BatchUploadLabelsCallback mBatchUploadCallback; // 批量模板上传回调
    /**
     * Set only when a delete finishes with a callback; deleteLabels checks them in order local,
     * then cloud, to pick which manager gets WhatAllLabelsDeleted.
     */
    public static boolean hasLocalLabelDeleted = false; //是否删除了本地模板
    public static boolean hasOnlineLabelDeleted = false; //是否删除了网络模板
    public static boolean hasCloudLabelDeleted = false; //是否删除了云模板
    /**
     * Default order of every stored list: smaller userTemplateFlag first, then label name ignoring
     * case. For example, flags 0 and 2 put the flag-0 entry first whatever the names; equal flags
     * compare "box" and "Box" as equal.
     */
    public static final Comparator<LabelInfo> LabelInfoComparator = new Comparator<LabelInfo>() {
        @Override
        public int compare(LabelInfo lhs, LabelInfo rhs) {
            // 先按模板分类排序，再按名称排序
            if (lhs.userTemplateFlag != rhs.userTemplateFlag) {
                return lhs.userTemplateFlag - rhs.userTemplateFlag;
            }
            return StringUtils.compareIgnoreCaseNullSafe(lhs.labelName, rhs.labelName);
        }
    };
    /**
     * Sort ids accepted by getLabelInfoComparator; any other value falls back to name ascending.
     */
    public static final int SORT_NAME_ACENDING = 0; //名称升序排列
    public static final int SORT_NAME_DESCENDING = 1; //名称降序排列
    public static final int SORT_WIDTH_ACENDING = 2; //宽度升序排列
    public static final int SORT_WIDTH_DESCENDING = 3; //宽度降序排列
    public static final int SORT_HEIGHT_ACENDING = 4; //高度升序排列
    public static final int SORT_HEIGHT_DESCENDING = 5; //高度降序排列
    public static final int SORT_LASTMODIFIED_ACENDING = 6; //修改时间升序排列
    public static final int SORT_LASTMODIFIED_DESCENDING = 7; //修改时间降序排列

    /**
     * Message codes sent through piLabelChanged. WhatLabelOpened always goes out on sLocalLabels,
     * whichever manager changed.
     */
    public static final int WhatLabelList = 1; // 模板列表改变
    public static final int WhatLabelAdded = 2; // 增加了模板
    public static final int WhatLabelUpdated = 3; // 更新了模板
    public static final int WhatLabelDeleted = 4; // 删除了模板
    public static final int WhatStartDeleteLabel = 5; // 开始删除模板
    public static final int WhatAllLabelsDeleted = 6; // 删除所有模板
    public static final int WhatStartUploadLabel = 7; // 开始上传模板
    public static final int WhatAllLabelsUploaded = 8; // 上传所有模板
    public static final int WhatLabelOpened = 9; // 模板被打开
    public static final int WhatLabelsFinished = 10; // 同步进度 已经同步完成

    /**
     * Reset to an empty list at the start of each refreshCloudLabelsContent call.
     */
    protected static List<String> mWaitDownloadFontList;
    /**
     * Latest template-list request, shared by the cloud and online managers. Its listeners ignore
     * any response whose request is no longer this one. Starting a new list refresh on either
     * manager cancels the pending one.
     */
    protected static Request<String> sCurrListRequest;
    /**
     * Rebuilt from disk by updateAllOnlineTemplates; getGroupNameF searches it by file name to
     * find the owning user.
     */
    protected static Map<User.UserInfo, List<LabelInfo>> mMapOnlineAllLabels = new HashMap<>(); //多用户的模板列表

    /**************************************
     * Labels
     ***************************************/
    public final EventHub piLabelChanged = new EventHub();
    /**
     * Pending index save. While non-null, further saveLabelInfos calls add nothing, so a burst of
     * edits gives one write. closeLabelInfos runs it at once before clearing state.
     */
    protected Runnable mAutoSaveRunnable;
    /**
     * Current download batch of this manager, or null when idle. Callbacks compare themselves with
     * it by identity, so replacing or clearing it makes older responses be ignored.
     */
    protected CloudTemplateRequests sTemplateRequests;
    /**
     * 0 means closed, 1 loading and 2 loaded; only 1 makes isReady false. It is volatile so that
     * waitReady, polling on another thread, sees the worker's final write.
     */
    protected volatile int mInitStage = 0;
    /**
     * Folder of the current list, always ending in a separator once loaded, and empty when closed;
     * getFileName and onNewCloudLabel prepend it to bare file names.
     */
    protected String mBasePath = "";
    /**
     * Reset to a fresh list by closeLabelInfos; loadLabelInfos swaps in a new list when its worker
     * finishes.
     */
    protected LabelInfos mLabelInfos = new LabelInfos();
    /**
     * Keyed by the upper-cased fileName, so lookups ignore case; every add, change or delete must
     * update this map and mLabelInfos.items together.
     */
    protected Map<String, LabelInfo> mMapLabels = new HashMap<>();

    /**
     * One entry of the JSON index. The manager field is not serialized, so loadLabelInfos and
     * updateAllOnlineTemplates set it again after parsing.
     */
    public static class LabelInfo extends Base.CBase {
        @JSONField
        public String template; // 模板的ID
        /**
         * Bare file name inside the manager's base folder (for cloud labels "<templateID>.wdfx");
         * its upper-cased form is the mMapLabels key.
         */
        @JSONField
        public String fileName;
        @JSONField
        public String labelName;
        @JSONField
        public String internationalName;
        /**
         * Width and height come from the file header; the width and height sorts compare them as
         * floats.
         */
        @JSONField
        public float labelWidth;
        @JSONField
        public float labelHeight;
        @JSONField
        public BitmapUtils.Orientation orientation;
        @JSONField
        public LabelPage.GapType gapType;

        /**
         * 0 is treated as unset: loadLabelInfos replaces it with 0xFF.
         */
        @JSONField
        public int printDarkness;
        /**
         * Matched without regard to case by isDataFileUsed.
         */
        @JSONField
        public String dataFile;
        @JSONField
        public LabelPage.LabelType labelType;

        /**
         * Not serialized; set through the constructor or after parsing, and read by getFileName,
         * isLocal, isOnline and isCloud.
         */
        @JSONField(serialize = false)
        protected LabelsManager manager;

        // 最近修改时间
        @JSONField
        public long lastModified;

        // 文件大小
        @JSONField
        public long fileSize;

        // 模板分类：本地自定义/网络自定义/云模板
        @JSONField
        public int userTemplateFlag;

        /**
         * labelFlag and labelState copy the server's templateFlag and templateState and take part
         * in compareTo against a TemplateInfo.
         */
        @JSONField
        public int labelFlag;
        @JSONField
        public int labelState;
        /**
         * refreshCloudLabelsContent downloads a stored file again only when labelVersion and
         * labelVersionL differ; onNewCloudLabel sets both to the server version once a download is
         * written.
         */
        @JSONField
        public String labelVersion; // 模板对应的版本 : CloudTemplateInfo
        @JSONField
        public String labelVersionL; // 模板对应的最近一次同步完成的版本 : CloudTemplateInfo

        // 是否支持上传，标签级的检测
        public boolean canUpload() {
            // Depends only on the login's permission; the label itself is not checked.
            return LoginManager.canUploadTemplate();
        }

        // 是否支持删除，标签级的检测
        public boolean canDelete() {
            // Local labels can always be deleted, online labels never, cloud labels only with the
            // login's delete permission, and a label with no known manager never.
            if (isLocal()) {
                return true;
            } else if (isOnline()) {
                return false;
            } else if (isCloud()) {
                return LoginManager.canDeleteTemplate();
            } else {
                return false;
            }
        }

        /**
         * Static form of canUpload for callers that hold only the label.
         */
        public static boolean canUoload(LabelInfo label) {
            return label.canUpload();
        }

        @JSONField(serialize = false)
        public String getFileName() {
            // Gives the full path through the manager, which may block in waitReady; returns null
            // for a label created without a manager.
            if (manager == null) {
                return null;
            }
            return manager.getFileName(this);
        }

        public LabelInfo() {
        }

        /**
         * Ties the label to its source catalogue; getFileName and the isLocal-style checks depend
         * on this.
         */
        public LabelInfo(LabelsManager manager) {
            this.manager = manager;
        }

        @JSONField(serialize = false)
        public LabelsManager getManager() {
            return manager;
        }

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            // Against another LabelInfo, content is the whole JSON from toString(false) and
            // version is labelVersion alone; against a TemplateInfo, five fields and the version
            // are compared. Both checks are merged by Base.CBase.union, so a label differing only
            // in version gives the union of Equal and VersionChanged. Any other type gives
            // BothChanged.
            if (other instanceof LabelInfo) {
                return Base.CBase.union(
                        TextUtils.equals(this.toString(false), other.toString(false)) ? Base.CResult.Equal : Base.CResult.ContentChanged,
                        TextUtils.equals(this.labelVersion, ((LabelInfo) other).labelVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged);
            } else if (other instanceof Template.TemplateInfo) {
                Template.TemplateInfo othertem = (Template.TemplateInfo) other;
                return Base.CBase.union(
                        (this.labelFlag == othertem.templateFlag &&
                                this.labelState == othertem.templateState &&
                                TextUtils.equals(this.labelName, othertem.templateName) &&
                                TextUtils.equals(this.internationalName, othertem.internationalName) &&
                                TextUtils.equals(this.template, othertem.templateID)
                        ) ? Base.CResult.Equal : Base.CResult.ContentChanged,
                        TextUtils.equals(this.labelVersion, othertem.templateVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged);
            } else {
                return Base.CResult.BothChanged;
            }
        }

        @JSONField
        public String getShownLabelName() {
            // internationalName holds pieces joined by the literal "|=|". The first piece that
            // contains the language id is split on "=" and its second part is returned. For
            // example, "fr=Boite|=|de=Kiste" with language id "de" gives "Kiste". When no piece
            // matches, or the matching piece has no "=", labelName is returned.
            if (!StringUtils.isEmpty(internationalName)) {
                String lanaugeId = BaseApplication.getLanguage().langID;
                String strs[] = internationalName.split("[|]=[|]");
                for (String s : strs) {
                    // containsSafe is a substring test, so any piece that contains the id text
                    // anywhere counts as a match.
                    if (StringUtils.containsSafe(s, lanaugeId)) {
                        String[] names = StringUtils.splitByAnyChar(s, "=");
                        if (names != null && names.length >= 2)
                            return names[1];
                        break;
                    }
                }
            }
            return labelName;
        }

        /**
         * 针对店铺模板 判断两个模板是否相等
         */
        public boolean equalsForShowMYShopTemplate(Object o) {
            // Compares size, fileName, lastModified, manager, full path and shown name; labelName
            // itself matters only through getShownLabelName.
            if (this == o) return true;

            if (o == null || getClass() != o.getClass()) return false;

            LabelInfo labelInfo = (LabelInfo) o;

            if (Float.compare(labelInfo.labelWidth, this.labelWidth) != 0) return false;

            if (Float.compare(labelInfo.labelHeight, this.labelHeight) != 0) return false;

            if (!ObjectUtils.equals(this.fileName, labelInfo.fileName)) return false;

            if (this.lastModified != labelInfo.lastModified) return false;

            if (!ObjectUtils.equals(this.getManager(), labelInfo.getManager())) return false;

            if (!ObjectUtils.equals(this.getFileName(), labelInfo.getFileName())) return false;

            if (!ObjectUtils.equals(this.getShownLabelName(), labelInfo.getShownLabelName())) return false;

            return true;
        }

        @JSONField(serialize = false)
        public boolean isLocal() {
            // Identity comparison with the shared instances, so an entry whose manager was never
            // set is none of local, online or cloud.
            return manager == sLocalLabels;
        }

        @JSONField(serialize = false)
        public boolean isOnline() {
            return manager == sOnlineLabels;
        }

        @JSONField(serialize = false)
        public boolean isCloud() {
            return manager == sCloudLabels;
        }
    }

    /**
     * Index root written as Labels.bin. The inherited version and versionL hold the server list
     * version and the last fully synced version; fileVersion holds the index format.
     */
    public static class LabelInfos extends ApiResult.VersionItems<LabelInfo> {
        @JSONField
        public String fileVersion;
    }


    /**
     * Called once a single label has been removed; the batch delete chain uses it to move to the
     * next entry.
     */
    public interface DeleteLabelCallback {
        void deletedLabel();
    }

    public interface BatchUploadLabelsCallback {
        void onSuccess();
    }

    public interface BatchDeleteLabelsCallback {
        void onSuccess();
    }

    public interface UploadLabelCallback {
        void uploadLabel(Object obj);
    }

    /**
     * Queue used by deleteLabels; it is the caller's list, and its head is removed after each
     * delete.
     */
    private static List<LabelInfo> mDeleteLabelInfos;
    public static BatchDeleteLabelsCallback mBatchDeleteCallback; // 批量模板删除回调


    //批量删除模板
    public static void batchDeleteLabels(final Context context, final List<LabelInfo> labelInfos, final BatchDeleteLabelsCallback callback) {
        // Stores the queue and callback in static fields, tells cloud listeners that deleting has
        // started, then starts the chain. The context is not used.
        mDeleteLabelInfos = labelInfos;
        mBatchDeleteCallback = callback;
        sCloudLabels.piLabelChanged.sendEmptyMessage(WhatStartDeleteLabel);
        deleteLabels();
    }

    //批量删除模板
    public static void deleteLabels() {
        // Deletes the head entry; its callback removes that entry and calls this method again, so
        // the queue empties one label at a time. For cloud labels each step waits for the server.
        // When the queue is empty, the finish message and onSuccess follow. If a delete is
        // refused, or removes no file, its callback never runs, so the chain stops with that entry
        // still at the head and onSuccess is not called.
        if (mDeleteLabelInfos == null) {
            return;
        }
        if (mDeleteLabelInfos.size() > 0) {
            deleteLabel(mDeleteLabelInfos.get(0), new DeleteLabelCallback() {
                @Override
                public void deletedLabel() {
                    mDeleteLabelInfos.remove(0);
                    deleteLabels();
                }
            });
        } else {
            if (hasLocalLabelDeleted) {
                sLocalLabels.piLabelChanged.sendEmptyMessage(WhatAllLabelsDeleted);
            } else if (hasCloudLabelDeleted) {
                sCloudLabels.piLabelChanged.sendEmptyMessage(WhatAllLabelsDeleted);
            }
            if (mBatchDeleteCallback != null) {
                mBatchDeleteCallback.onSuccess();
            }
        }
    }

    // 删除模板
    public static void deleteLabel(LabelInfo label, DeleteLabelCallback callback) {
        // Chooses the catalogue from the label's manager. Local labels need the local-delete
        // permission. Online labels are never deleted; without permission a message is shown.
        // Cloud labels need the delete permission and an existing file. In every other case
        // nothing happens and the callback is not called.
        if (label == null) {
            return;
        }
        final String fileName = label.getFileName();
        if (label.isLocal()) { //本地模板需要权限判断
            if (LoginManager.canDeleteLocalTemplate()) {
                deleteLabel(sLocalLabels, fileName, callback);
            }
        } else if (label.isOnline()) { //网络模板需要权限判断
            if (!LoginManager.canDeleteOnlineTemplate()) {
                ToastUtils.showTextAnywhere(BaseApplication.getContext().getResources().getText(R.string.msg_label_delete_online));
            }
        } else if (label.isCloud()) { //云模板需要权限判断，且文件存在
            if (LoginManager.canDeleteTemplate()) {
                File file = new File(fileName);
                if (FileUtils.isExistingFile(file)) {
                    deleteLabel(sCloudLabels, fileName, callback);
                }
            }
        }
    }

    // 删除模板
    public static void deleteLabel(final LabelsManager labels, final String fileName, final DeleteLabelCallback callback) {
        // Deletes the label file and every sibling that shares its base name. For example, a local
        // "a/Box.wdfx" gives the pattern "Box.*" in "a/"; a cloud label uses "<ID>*.*". The list is
        // updated and the callback runs only if at least one file was deleted.
        if (labels == sLocalLabels) {// 本地模板
            // Removes every sibling with the same base name, such as data files stored beside the
            // template; count is how many files matched and were removed.
            String basePath = FileUtils.getParentPath(fileName);
            String keyPath = FileUtils.getFileNameWithoutExtension(fileName) + ".*";
            int count = FileUtils.deleteMatchingFiles(basePath, keyPath);
            // The list entry is dropped and the callback runs only after at least one file is
            // gone; the flag is set only when a callback exists.
            if (count > 0) {
                labels.onLabelDeleted(fileName);
                if (callback != null) {
                    hasLocalLabelDeleted = true;
                    callback.deletedLabel();
                }
            }
        } else if (labels == sCloudLabels) { //  云模板
            // The server delete runs first; local files are removed only when the response is a
            // DeleteTemplateInfo.
            String loginID = LoginManager.getLoginID();
            // The template ID is the file name without its extension.
            deleteTemplateRequest(loginID, FileUtils.getFileNameWithoutExtension(fileName), new User.OnComplateRequest() {
                @Override
                public void onComplate(Object result) {
                    if (result instanceof Template.DeleteTemplateInfo) {
                        String basePath = FileUtils.getParentPath(fileName);
                        // The ID-prefixed pattern also matches other files whose names start with
                        // the template ID.
                        String keyPath = FileUtils.getFileNameWithoutExtension(fileName) + "*.*";
                        int count = FileUtils.deleteMatchingFiles(basePath, keyPath);
                        if (count > 0) {
                            sCloudLabels.onLabelDeleted(fileName);
                            if (callback != null) {
                                hasCloudLabelDeleted = true;
                                callback.deletedLabel();
                            }
                        }
                    } else {
                        // A failed request returns the ApiResult itself; cloud listeners are then
                        // told deleting has ended, and the callback is skipped.
                        sCloudLabels.piLabelChanged.sendEmptyMessage(WhatAllLabelsDeleted);
                    }
                }
            });
        }
    }

    /**
     * Sends an HTTP DELETE with loginID and templateID in the query string. Both outcomes go to
     * the same callback, which tells success from failure by the result's type.
     */
    private static void deleteTemplateRequest(String loginID, String templateID, final User.OnComplateRequest callback) {
        String url = LoginManager.sCloudURL + "/api/template" + "?loginID=" + loginID + "&templateID=" + templateID;
        ApiResult.request(url, (Map<String, String>) null, RequestMethod.DELETE, Template.DeleteTemplateInfo.class, new ApiResult.Listener<Template.DeleteTemplateInfo>() {
            @Override
            public void onFailed(ApiResult result) {
                // The default failure handling runs before the callback, unlike the success path.
                super.onFailed(result);
                if (callback != null) {
                    callback.onComplate(result);
                }
            }

            @Override
            public void onSucceed(Template.DeleteTemplateInfo response) {

                if (callback != null) {
                    callback.onComplate(response);
                }
            }
        });
    }

    /**
     * 上传模板
     *
     * @param labelInfo 模板信息
     * @param userIDs   上传目标用户
     * @param callback  上传回调函数
     */
    public static void upLoadLabel(LabelInfo labelInfo, String userIDs, final UploadLabelCallback callback) {
        // Reloads the page from disk and builds the upload body through uploadTemContent. The
        // template ID must be an upper-case GUID of hex groups 8-4-4-4-12, such as
        // "0A1B2C3D-0000-4E5F-8A9B-001122334455". Lower-case or missing IDs only show a message,
        // and the callback does not run.
        if (labelInfo == null) {
            return;
        }
        LabelPage page = LabelPage.loadFromPath(labelInfo.getFileName(), new LabelViewSettings(false));
        // The body is built before the ID is checked, so the share folder is filled and cleared
        // even when the upload is refused.
        String templateContent = uploadTemContent(labelInfo.getFileName(), page);
        // A page that fails to load gives an empty ID, which fails the pattern.
        String labelId = (page == null) ? "" : page.getTemplateId();
        if (StringUtils.matchesRegex(labelId, "[A-F0-9]{8}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{12}")) {
            String templateName = labelInfo.labelName;
            Template.UploadTemplateInfo uploadInfo = new Template.UploadTemplateInfo();
            uploadInfo.templateID = labelId;
            uploadInfo.templateName = templateName;
            uploadInfo.templateContent = templateContent;
            uploadInfo.userIDs = userIDs;
            uploadTemplateRequest(uploadInfo, new User.OnComplateRequest() {
                @Override
                public void onComplate(Object result) {
                    if (callback != null) {
                        callback.uploadLabel(result);
                    }
                }
            });
        } else {
            ToastUtils.showTextAnywhere(ResourceValues.getStringOr(R.string.DzCommon_parsed_nothing, null));
        }
    }

    // 上传模板到多个用户
    public static void upLoadLabel(LabelInfo labelInfo, List<String> userIDs, UploadLabelCallback callback) {
        // Joins the IDs with commas, for example ["u1","u2"] into "u1,u2". A null list does
        // nothing and the callback never runs.
        if (userIDs != null) {
            upLoadLabel(labelInfo, StringUtils.joinWith(",", userIDs), callback);
        }
    }

    // 批量上传模板
    public static void batchUploadLabels(final Context context, final List<String> userIDs, final LabelInfo labelInfo, final BatchUploadLabelsCallback callback) {
        // Wraps one label in a list so single and multiple uploads share the same confirmation and
        // chain.
        List<LabelInfo> labelInfos = new ArrayList<LabelInfo>();
        labelInfos.add(labelInfo);
        batchUploadLabels(context, userIDs, labelInfos, callback);
    }

    // 批量上传模板
    public static void batchUploadLabels(final Context context, final List<String> userIDs, final List<LabelInfo> labelInfos, final BatchUploadLabelsCallback callback) {
        // Asks for confirmation first; only choosing the upload item, at index 0, starts the
        // chain, and cancelling leaves nothing queued.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(null, null, ResourceUtils.getString(R.string.DzCommon_cancel),
                null, new String[]{ResourceUtils.getString(R.string.DzCommon_upload)}, context, ActionSheetDialog.DialogType.ActionSheet, new ItemClickListener() {
            @Override
            public void onItemClick(Object result, int index) {
                if (index == 0) {
                    batchUploadLabels(userIDs, labelInfos, callback);
                    // Sent after the chain has started, so an empty queue reports
                    // WhatAllLabelsUploaded before this start message.
                    sCloudLabels.piLabelChanged.sendEmptyMessage(WhatStartUploadLabel);
                }
            }
        });
        actionSheetDialog.dismissListener = new DismissListener() {
            @Override
            public void onDismiss(Object result) {
            }
        };
        actionSheetDialog.show();
    }

    public static void batchUploadLabels(List<String> userIDs, List<LabelInfo> labelInfos, final BatchUploadLabelsCallback callback) {
        // Stores the chain state in static fields, replacing any chain already in progress.
        mUserIDList = userIDs;
        mUploadLabelInfos = labelInfos;
        mBatchUploadCallback = callback;
        batchUploadLabels();
    }

    /**
     * Uploads the head label; on an UploadTemplateInfo result the head is removed and the method
     * calls itself. Any other result shows a failure message, sends WhatAllLabelsUploaded and
     * leaves the rest queued. Without upload permission nothing happens. When the queue is empty,
     * onSuccess and WhatAllLabelsUploaded run only if a callback was given.
     */
    public static void batchUploadLabels() {
        if (mUploadLabelInfos == null) {
            return;
        }
        if (mUploadLabelInfos.size() > 0) {
            LabelInfo label = mUploadLabelInfos.get(0);
            if (LoginManager.canUploadTemplate()) {
                upLoadLabel(label, mUserIDList, new UploadLabelCallback() {
                    @Override
                    public void uploadLabel(Object data) {
                        if (data instanceof Template.UploadTemplateInfo) {
                            // Checked again because the callback runs later, when the shared queue
                            // may already have been replaced or emptied.
                            if (mUploadLabelInfos.size() > 0) {
                                mUploadLabelInfos.remove(0);
                            }
                            batchUploadLabels();
                        } else {
                            ToastUtils.showTextAnywhere(ResourceValues.getStringOr(R.string.msg_upload_failed_message, null));
                            sCloudLabels.piLabelChanged.sendEmptyMessage(WhatAllLabelsUploaded);
                        }
                    }
                });
            }
        } else {
            if (mBatchUploadCallback != null) {
                mBatchUploadCallback.onSuccess();
                sCloudLabels.piLabelChanged.sendEmptyMessage(WhatAllLabelsUploaded);
            }
        }
    }

    // 检查模板中的文本控件（包括表格中的）所用的字体，并下载
    public static void checkFontsFromLabelControl(LabelPage labelPage) {
        // Asks FontManager for the font of each text control and of each text cell inside a table;
        // cells are checked one level deep, and other control types are ignored.
        if (labelPage == null) {
            return;
        }
        for (Object control : labelPage.getControls().toList()) {
            if (control instanceof TextControl) {
                FontManager.downloadFont(((TextControl) control).getFontName());
                continue;
            }
            if (control instanceof TableControl) {
                PropertyList cells = ((TableControl) control).getCells();
                if (cells != null) {
                    for (Object cell : cells.toList()) {
                        if (cell instanceof TextControl) {
                            FontManager.downloadFont(((TextControl) cell).getFontName());
                        }
                    }
                }
            }
        }
    }

    // 检查目录下所有wdfx模板所用的字体
    public static void checkFontsFromPath(String path) {
        // Loads every file ending in ".wdfx" in the folder and checks its fonts; pages that fail
        // to load reach checkFontsFromLabelControl as null and are skipped there.
        if (!DirectoryUtil.isDirectoryPath(path)) {
            return;
        }
        AbstractCollection<String> fileNames = FileUtils.listFilesFiltered(path, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String fileName) {
                return StringUtils.endsWithSafe(fileName, ".wdfx");
            }
        });
        if (fileNames == null) {
            return;
        }
        for (String fileName : fileNames) {
            checkFontsFromLabelControl(LabelPage.loadFromPath(FileUtils.ensureTrailingSeparator(path) + fileName, new LabelViewSettings(false)));
        }
    }

    /**
     * 获取排序查询
     *
     * @param sortID 查询编号
     * @return Comparator
     */
    public static Comparator<LabelInfo> getLabelInfoComparator(int sortID) {
        // Builds a new comparator each call. Null entries go last for name ascending, first for
        // name descending, first for the other ascending orders and last for the other descending
        // orders. Width and height compare as floats, and modification time as longs.
        Comparator<LabelInfo> comparator = null;
        switch (sortID) {
            // The default label sits before the first case, so any unknown sortID also gives name
            // ascending.
            default:
            case SORT_NAME_ACENDING: //名称升序排列
                comparator = new Comparator<LabelInfo>() {
                    @Override
                    public int compare(LabelInfo labelInfo1, LabelInfo labelInfo2) {
                        if (labelInfo1 == null)
                            return labelInfo2 == null ? 0 : 1;
                        else if (labelInfo2 == null)
                            return -1;

                        return StringUtils.compareNatural(labelInfo1.labelName, labelInfo2.labelName);
                    }
                };
                break;
            case SORT_NAME_DESCENDING://名称降序排列
                comparator = new Comparator<LabelInfo>() {
                    @Override
                    public int compare(LabelInfo labelInfo1, LabelInfo labelInfo2) {
                        if (labelInfo1 == null)
                            return labelInfo2 == null ? 0 : -1;
                        else if (labelInfo2 == null)
                            return 1;

                        return StringUtils.compareNatural(labelInfo2.labelName, labelInfo1.labelName);
                    }
                };
                break;
            case SORT_WIDTH_ACENDING: //宽度升序排列
                comparator = new Comparator<LabelInfo>() {
                    @Override
                    public int compare(LabelInfo labelInfo1, LabelInfo labelInfo2) {
                        if (labelInfo1 == null)
                            return labelInfo2 == null ? 0 : -1;
                        else if (labelInfo2 == null)
                            return 1;

                        return Float.compare(labelInfo1.labelWidth, labelInfo2.labelWidth);
                    }
                };
                break;
            case SORT_WIDTH_DESCENDING: //宽度降序排列
                comparator = new Comparator<LabelInfo>() {
                    @Override
                    public int compare(LabelInfo labelInfo1, LabelInfo labelInfo2) {
                        if (labelInfo1 == null)
                            return labelInfo2 == null ? 0 : 1;
                        else if (labelInfo2 == null)
                            return -1;

                        return Float.compare(labelInfo2.labelWidth, labelInfo1.labelWidth);
                    }
                };
                break;
            case SORT_HEIGHT_ACENDING: //高度升序排列
                comparator = new Comparator<LabelInfo>() {
                    @Override
                    public int compare(LabelInfo labelInfo1, LabelInfo labelInfo2) {
                        if (labelInfo1 == null)
                            return labelInfo2 == null ? 0 : -1;
                        else if (labelInfo2 == null)
                            return 1;

                        return Float.compare(labelInfo1.labelHeight, labelInfo2.labelHeight);
                    }
                };
                break;
            case SORT_HEIGHT_DESCENDING: //高度降序排列
                comparator = new Comparator<LabelInfo>() {
                    @Override
                    public int compare(LabelInfo labelInfo1, LabelInfo labelInfo2) {
                        if (labelInfo1 == null)
                            return labelInfo2 == null ? 0 : 1;
                        else if (labelInfo2 == null)
                            return -1;

                        return Float.compare(labelInfo2.labelHeight, labelInfo1.labelHeight);
                    }
                };
                break;
            case SORT_LASTMODIFIED_ACENDING://修改时间升序 排列
                comparator = new Comparator<LabelInfo>() {
                    @Override
                    public int compare(LabelInfo labelInfo1, LabelInfo labelInfo2) {
                        if (labelInfo1 == null)
                            return labelInfo2 == null ? 0 : -1;
                        else if (labelInfo2 == null)
                            return 1;

                        return Long.compare(labelInfo1.lastModified, labelInfo2.lastModified);
                    }
                };
                break;
            case SORT_LASTMODIFIED_DESCENDING: //修改时间降序排列
                comparator = new Comparator<LabelInfo>() {
                    @Override
                    public int compare(LabelInfo labelInfo1, LabelInfo labelInfo2) {
                        if (labelInfo1 == null)
                            return labelInfo2 == null ? 0 : 1;
                        else if (labelInfo2 == null)
                            return -1;

                        return Long.compare(labelInfo2.lastModified, labelInfo1.lastModified);
                    }
                };
                break;
        }

        return comparator;
    }

    /**
     * 根据模板读取排序好的模板列表
     *
     * @param sortId 查询ID
     * @return List<LabelInfo>
     */
    public List<LabelInfo> getLabels(int sortId) {
        // 获取顺序操作
        Comparator<LabelInfo> comparator = getLabelInfoComparator(sortId);

        // Sorts mLabelInfos.items itself and returns that same list, not a copy. The chosen order
        // therefore stays until the next sort, and later edits show up in the returned list.
        waitReady();
        List<LabelInfo> labels = new ArrayList<>();
        synchronized (BaseApplication.LOCK) {
            if (mLabelInfos != null) {
                labels = mLabelInfos.items;
                Collections.sort(labels, comparator);
            }
            return labels;
        }
    }


    // 获取所有的ID数据
    public static List<String> listCloudUserIDs() {
        // Each subfolder of the remote directory is taken as one user ID; plain files are skipped.
        List<String> userIDs = new ArrayList<>();
        File file = new File(AppDirs.remoteDir);
        File[] currFiles = file.listFiles();
        if (currFiles != null && currFiles.length > 0) {
            for (File currFile : currFiles) {
                if (currFile.isDirectory()) { //只保留文件夹
                    userIDs.add(currFile.getName());
                }
            }
        }
        return userIDs;
    }

    // 获取指定文件夹下指定前缀文件名
    public static ArrayList<String> getFilesName(String path, String perfix) {
        // Returns names of plain files whose trimmed name starts with the prefix and whose name
        // ends with "_dtmp". For example, prefix "Box" matches "Box1_dtmp" but not "Box.wdfx".
        // Empty arguments give an empty list.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(perfix)) {
            return new ArrayList<>();
        }
        ArrayList<String> arr = new ArrayList<>();
        File fatherpath = new File(path);
        File[] file = fatherpath.listFiles();
        for (int i = 0; i < file.length; i++) {
            if (!file[i].isDirectory()) {
                String f = file[i].getName();
                if (f.trim().startsWith(perfix) && f.endsWith("_dtmp")) {
                    arr.add(f);
                }
            }
        }
        return arr;
    }

    /**
     * Searches every shown user's online list for an entry with the same fileName and returns that
     * user's groupNameF. HashMap order decides which user wins when several have the file. Returns
     * null when the map is empty or nothing matches.
     */
    public static String getGroupNameF(LabelInfo info) {
        if (info == null) {
            return null;
        }
        if (mMapOnlineAllLabels.size() <= 0) {
            return null;
        }
        for (Map.Entry<User.UserInfo, List<LabelInfo>> entry : mMapOnlineAllLabels.entrySet()) {
            List<LabelInfo> labels = entry.getValue();
            if (labels == null) {
                continue;
            }
            for (LabelInfo label : labels) {
                if (!StringUtils.equalsNullSafe(info.fileName, label.fileName)) {
                    continue;
                }
                return entry.getKey().groupNameF;
            }
        }

        return null;
    }

    /**
     * Splits the group name on the literal "|=|". With several pieces, each piece that contains
     * the language id followed by "=" is split on "/", and element 3 is returned when there are
     * more than three parts. A single piece is split the same way without the language check.
     * Otherwise null is returned.
     */
    public static String getSecondGroupName(LabelInfo labelInfo) {
        String str = getGroupNameF(labelInfo);
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        String lanaugeId = BaseApplication.getLanguage().langID;
        String lan = PathJoiner.join(new StringBuilder(), lanaugeId, "=");
        String[] groups = str.split("[|]=[|]");
        if (groups.length > 1) {
            for (String groupTemp : groups) {
                if (StringUtils.containsSafe(groupTemp, lan)) {
                    String[] tmpStr = StringUtils.splitByAnyChar(groupTemp, "/");
                    if (tmpStr != null) {
                        if (tmpStr.length > 3) {
                            return tmpStr[3];
                        }
                    }
                }
            }
        } else if (groups.length == 1) {
            String[] tmpStr = StringUtils.splitByAnyChar(groups[0], "/");
            if (tmpStr != null) {
                if (tmpStr.length > 3) {
                    return tmpStr[3];
                }
            }
        }
        return null;
    }

    /**
     * Case-sensitive substring tests run in the order Local, Online, Remote, so a path containing
     * more than one of these words gets the first match.
     */
    public static LabelsManager getLabelsManagerFromLabelPath(String labelPath) {
        if (StringUtils.isEmpty(labelPath)) {
            return null;
        }
        if (StringUtils.containsSafe(labelPath, "Local")) {
            return LabelsManager.sLocalLabels;
        } else if (StringUtils.containsSafe(labelPath, "Online")) {
            return LabelsManager.sOnlineLabels;
        } else if (StringUtils.containsSafe(labelPath, "Remote")) {
            return LabelsManager.sCloudLabels;
        }
        return null;
    }

    /**
     * Starts the local load, picks the online user and loads that list, loads the cloud list for
     * the logged-in user, then restores opened labels. The loads continue on worker threads after
     * this returns.
     */
    public static void init(Context context) {
        sLocalLabels.loadLabelInfos(AppDirs.localDir);
        updateOnlineTemplateList();
        loadCloudLabelInfos(LoginManager.getLoginUserID());
        OpenedLabels.loadOpenedLabels();
    }

    /**
     * Each closeLabelInfos call writes any pending index save before clearing, so the last edits
     * reach disk.
     */
    public static void fini() {
        sCloudLabels.closeLabelInfos();
        sCloudUserID = null;
        sOnlineLabels.closeLabelInfos();
        sOnlineUserID = null;
        sLocalLabels.closeLabelInfos();
        OpenedLabels.closeRunnable();
    }

    /**
     * Blocks until none of the three managers is in the loading stage.
     */
    public static void waitAllReady() {
        sLocalLabels.waitReady();
        sOnlineLabels.waitReady();
        sCloudLabels.waitReady();
    }

    public static String getCloudUserID() {
        synchronized (BaseApplication.LOCK) {
            return sCloudUserID;
        }
    }

    public static String getOnlineUserID() {
        synchronized (BaseApplication.LOCK) {
            return sOnlineUserID;
        }
    }

    // 获取模板信息的具体设置
    public static boolean getCloudTemplateInfo(String templateID, Print.TemplateInfo info) {
        // First tries the current cloud list: for example ID "ab12" is looked up as "AB12.WDFX",
        // and if present the current login's factory and user IDs are copied. Otherwise each user
        // folder under the remote directory is searched for "<ID>.wdfx", and LoginManager fills
        // info for the first folder it accepts. Exceptions from the scan are only printed, and
        // false is returned.
        if (TextUtils.isEmpty(templateID) || info == null) {
            return false;
        }

        LabelsManager labels = sCloudLabels;
        labels.waitReady();
        synchronized (BaseApplication.LOCK) {
            // 确定模板是否在当前登录用户下
            String key = StringUtils.toUpperOrEmpty(templateID + ".wdfx");
            if (labels.mMapLabels.containsKey(key)) {
                Login.LoginStatus loginStatus = LoginManager.getLoginStatus();
                if (loginStatus != null) {
                    Login.LoginResult login = loginStatus.loginResult;
                    if (login != null) {
                        info.factoryID = login.factoryID;
                        info.userID = login.userID;
                        return true;
                    }
                }
            }
        }

        // 遍历所有用户ID
        try {
            List<String> userIDs = listCloudUserIDs();
            for (String userID : userIDs) {
                String path = FileUtils.ensureTrailingSeparator(AppDirs.remoteDir + userID) + templateID + ".wdfx";
                if (FileUtils.isExistingFilePath(path)) {
                    if (LoginManager.getCloudTemplateInfo(userID, info)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    // 根据模板文件路径读取模板信息
    public static LabelInfo loadLabelInfo(String labelFile) {
        // The manager is guessed from the path text and may be null, in which case the returned
        // label has no manager and getFileName gives null.
        if (StringUtils.isEmpty(labelFile)) {
            return null;
        }

        LabelsManager manager = getLabelsManagerFromLabelPath(labelFile);
        LabelInfo labelInfo = new LabelInfo(manager);
        final File file = new File(labelFile);
        return loadLabelInfo(labelInfo, file) ? labelInfo : null;
    }

    // 根据标签预览view读取模板信息
    public static LabelInfo loadLabelInfo(LabelView labelView, LabelsManager manager) {
        if (labelView == null) {
            return null;
        }
        String labelFile = labelView.getLabelFileName();
        LabelInfo labelInfo = new LabelInfo(manager);
        if (loadLabelInfo(labelInfo, labelFile)) {
            return labelInfo;
        }
        return null;
    }

    /**
     * A missing file returns false before the header is read.
     */
    public static boolean loadLabelInfo(LabelInfo labelInfo, String labelFile) {
        File file = new File(labelFile);
        if (!file.exists()) {
            return false;
        }
        return loadLabelInfo(labelInfo, file);
    }

    /**
     * Copies the header read by LabelPage.loadFileInfo and reduces fileName to the bare name.
     * lastModified and fileSize come from the file on disk; loadLabelInfos later compares them to
     * spot changed files.
     */
    public static boolean loadLabelInfo(LabelInfo labelInfo, File file) {
        if (labelInfo == null) {
            return false;
        }
        LabelPage.FileInfo fileInfo = LabelPage.loadFileInfo(file.getPath());
        if (fileInfo == null) {
            return false;
        }
        labelInfo.template = fileInfo.template;
        labelInfo.fileName = FileUtils.getFileName(fileInfo.fileName);
        labelInfo.labelName = fileInfo.labelName;
        labelInfo.internationalName = fileInfo.internationalName;
        labelInfo.labelWidth = fileInfo.labelWidth;
        labelInfo.labelHeight = fileInfo.labelHeight;
        labelInfo.orientation = fileInfo.orientation;
        labelInfo.gapType = fileInfo.gapType;
        labelInfo.printDarkness = fileInfo.printDarkness;
        labelInfo.dataFile = fileInfo.dataFile;
        labelInfo.labelType = fileInfo.labelType;
        labelInfo.lastModified = file.lastModified();
        labelInfo.fileSize = file.length();
        return true;
    }

    /**
     * Takes the header from a page already in memory and always returns true. The size and time
     * come from the page's file name; for a file not yet written, java.io.File reports 0 for both.
     */
    public static boolean loadLabelInfo(LabelInfo labelInfo, LabelPage labelPage) {
        LabelPage.FileInfo fileInfo = new LabelPage.FileInfo(labelPage);
        labelInfo.template = fileInfo.template;
        labelInfo.fileName = FileUtils.getFileName(fileInfo.fileName);
        labelInfo.labelName = fileInfo.labelName;
        labelInfo.internationalName = fileInfo.internationalName;
        labelInfo.labelWidth = fileInfo.labelWidth;
        labelInfo.labelHeight = fileInfo.labelHeight;
        labelInfo.orientation = fileInfo.orientation;
        labelInfo.gapType = fileInfo.gapType;
        labelInfo.printDarkness = fileInfo.printDarkness;
        labelInfo.dataFile = fileInfo.dataFile;
        labelInfo.labelType = fileInfo.labelType;
        File file = new File(labelPage.getFileName());
        labelInfo.lastModified = file.lastModified();
        labelInfo.fileSize = file.length();
        return true;
    }

    /**
     * Reads only the template ID, leaving the other fields as they are; loadLabelInfos uses this
     * for local entries with a blank ID.
     */
    public static boolean loadLabelTemplateId(LabelInfo labelInfo, String labelFile) {
        File file = new File(labelFile);
        if (!file.exists()) {
            return false;
        }
        return loadLabelTemplateId(labelInfo, file);
    }

    public static boolean loadLabelTemplateId(LabelInfo labelInfo, File file) {
        if (labelInfo == null) {
            return false;
        }
        String templateID = LabelPage.loadTemplateId(file.getPath());
        if (templateID == null) {
            return false;
        }
        labelInfo.template = templateID;
        return true;
    }

    // 根据用户ID查询模板信息
    public static boolean loadCloudLabelInfos(String userID) {
        // The user ID is stored before loading, so getCloudUserID changes at once; an empty ID
        // closes the cloud list.
        synchronized (BaseApplication.LOCK) {
            sCloudUserID = userID;
        }
        return TextUtils.isEmpty(userID) ? sCloudLabels.loadLabelInfos(null)
                : sCloudLabels.loadLabelInfos(AppDirs.remoteDir + userID);
    }

    // 根据用户ID查询多用户模板信息
    public static boolean loadOnlineLabelInfos(String userID) {
        // A non-empty user ID is also recorded through UserManager before its folder is loaded.
        synchronized (BaseApplication.LOCK) {
            sOnlineUserID = userID;
        }
        if (TextUtils.isEmpty(userID)) {
            return sOnlineLabels.loadLabelInfos(null);
        } else {
            UserManager.saveUserID(userID);
            return sOnlineLabels.loadLabelInfos(AppDirs.onlineDir + userID);
        }
    }

    // 分享图片，直接将图片分享
    public static void shareLabelBmp(final Context context, LabelView labelView, String srcFile) {
        // Redraws the view, renders it in Share mode to "<source base name>.png" in the share
        // folder, and deletes a same-named PNG from another app's share cache on external storage.
        // It then opens a chooser for an image send intent with a content URI.
        labelView.refresh(true);
        //图片分享路径
        String sharePicturePath = AppDirs.shareDir + FileUtils.getFileNameWithoutExtension(srcFile) + ".png";
        String sharePicturePath2 = FileUtils.ensureTrailingSeparator(FileUtils.ensureTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) +
                "Android/data/com.tencent.mobileqq/cache/share/") + FileUtils.getFileNameWithoutExtension(srcFile) + ".png";
        labelView.getLabelControl();
        BitmapUtils.saveBitmap(labelView.createBitmap(LabelControl.DrawMode.Share, 0), sharePicturePath);

        File imageFile = new File(sharePicturePath);
        if (FileUtils.isExistingFilePath(sharePicturePath2)) {
            FileUtils.deleteFile(sharePicturePath2);
        }
        Uri u = FileUtils.getUriForFile(context, imageFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, u);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.DzCommon_share)));
    }

    /**
     * 分享模板：按照当前页面的wdfx-json数据重新生成wdfx文件并分享
     *
     * @param labelView 标签预览view
     * @param srcFile   标签的本地源地址
     */
    public static void shareLabelTemp(final Context context, LabelView labelView, String srcFile) {
        // Deletes and recreates the share folder so it holds only this label's files. The page is
        // rebuilt from the view's file through uploadShareFile. Same-named copies in two other
        // apps' download and cache folders are removed. The chooser opens only when the rebuilt
        // file exists and is not empty.
        if (labelView == null) {
            return;
        }
        String shareDir = AppDirs.shareDir;
        if (DirectoryUtil.isDirectoryPath(shareDir)) {
            DirectoryUtil.deleteDirectory(shareDir);
        }
        if (DirectoryUtil.createDirectory(shareDir)) {
            File shareFile = uploadShareFile(srcFile, LabelPage.loadFromPath(labelView.getLabelFileName(), new LabelViewSettings(false)));
            //删除QQ和微信缓存中的同名旧文件
            String sharePicturePath2Q = FileUtils.ensureTrailingSeparator(FileUtils.ensureTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) +
                    "Android/data/com.tencent.mobileqq/cache/share/") + FileUtils.getFileName(srcFile);
            String sharePicturePath2W = FileUtils.ensureTrailingSeparator(FileUtils.ensureTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) +
                    "tencent/MicroMsg/Download/") + FileUtils.getFileName(srcFile);
            if (FileUtils.isExistingFilePath(sharePicturePath2Q)) {
                FileUtils.deleteFile(sharePicturePath2Q);
            }
            if (FileUtils.isExistingFilePath(sharePicturePath2W)) {
                FileUtils.deleteFile(sharePicturePath2W);
            }
            if (shareFile != null && shareFile.length() > 0) {
                Uri u = FileUtils.getUriForFile(context, shareFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/wdfx");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, u);
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.DzCommon_share)));
            }
        }
    }

    // 根据模板的wdfx-json数据重新保存为wdfx文件，用于上传 分享
    public static File uploadShareFile(String srcFile, LabelPage labelPage) {
        // Writes the page to "<shareDir><templateID>.wdfx", so the shared name follows the
        // template ID, not the source name. For example, srcFile appDir + "Online/u7/Box.wdfx"
        // gives basePath onlineDir + "u7/", copies each "Box…_dtmp" file from there, and saves to
        // shareDir + ID + ".wdfx". Returns null on any failure.
        if (labelPage == null) {
            return null;
        }
        if (StringUtils.isEmpty(srcFile)) {
            return null;
        }

        // The first path segment under the app folder names the source (Local, Online or Remote,
        // case ignored) and the second the user. Any other source gives null.
        String file[] = srcFile.startsWith(AppDirs.appDir) ? srcFile.substring(AppDirs.appDir.length()).split(File.separator) : new String[]{""};
        String fileSource = file[0];
        String filePath = AppDirs.shareDir;
        String fileSave = filePath + labelPage.getTemplateId() + ".wdfx";
        String filename = FileUtils.getFileNameWithoutExtension(srcFile);
        String basePath = "";
        if ("Local".equalsIgnoreCase(fileSource)) {
            basePath = AppDirs.localDir;
        } else if ("Online".equalsIgnoreCase(fileSource)) {
            String userid = file[1];
            basePath = AppDirs.onlineDir + userid + File.separator;
        } else if ("Remote".equalsIgnoreCase(fileSource)) {
            String userid = file[1];
            basePath = AppDirs.remoteDir + userid + File.separator;
        }
        if (!StringUtils.isEmpty(basePath)) {
            ArrayList<String> dtmpFiles = getFilesName(basePath, filename);
            for (String dtmpFile : dtmpFiles) {
                // Only companion data files are copied here; the template itself is written fresh
                // by saveToFile below.
                if (!StringUtils.endsWithSafe(dtmpFile, ".wdfx")) {
                    String srcFile1 = basePath + dtmpFile;
                    String distFile = filePath + dtmpFile;
                    FileUtils.copyFileTo(srcFile1, distFile, true); //cp dtmp文件
                }
            }
            // For pages with images, the "<base>.images" folder under the data directory is copied
            // into the share folder first. If that copy fails, the page is still saved below
            // without it.
            if (labelPage.hasImages(true)) {
                String fName = labelPage.getLabelInfo().fileName;
                //复制标签的图片文件夹
                String src = AppDirs.dataDir + FileUtils.getFileNameWithoutExtension(fName) + ".images";
                String addr = AppDirs.shareDir;
                if (DirectoryUtil.copyFolder(src, addr)) {
                    if (labelPage.saveToFile(fileSave, true)) {
                        File shareFile = new File(fileSave);
                        return shareFile;
                    }
                }
            }
            if (labelPage.saveToFile(fileSave, true)) {
                File shareFile = new File(fileSave);
                return shareFile;
            }
        }

        return null;
    }

    // 获取模板wdfx-json数据
    public static String uploadTemContent(String srcFile, LabelPage labelPage) {
        // Builds the share file, reads its text, then removes the whole share folder. The text is
        // returned only when that removal succeeds; otherwise null is returned, even if reading
        // worked.
        String shareDir = AppDirs.shareDir;
        if (DirectoryUtil.createDirectory(shareDir)) {
            File file = uploadShareFile(srcFile, labelPage);
            if (file != null && file.length() > 0) {
                String templateContent = FileUtils.readTextFromPath(file.getPath());
                if (!StringUtils.isEmpty(templateContent)) {
                    if (DirectoryUtil.deleteDirectoryOptional(shareDir, true)) {
                        return templateContent;
                    }
                }
            }
        }
        return null;
    }

    // 更新网络模板列表
    public static void updateOnlineTemplateList() {
        // A non-empty online user ID from resources takes the place of the last selected user;
        // otherwise the last user's list is loaded.
        String lastUserID = UserManager.getLastUserID();
        String userID = ResourceUtils.getString(R.string.app_online_userid);
        if (!StringUtils.isEmpty(userID) && !StringUtils.equalsNullSafe(lastUserID, userID)) {
            lastUserID = userID;
        }
        loadOnlineLabelInfos(lastUserID);
    }

    /**
     * Returns the live map, so later calls to updateAllOnlineTemplates change what the caller
     * holds.
     */
    public static Map<User.UserInfo, List<LabelInfo>> getAllOnlineLabels() {
        return mMapOnlineAllLabels;
    }

    //更新所有用户的模板列表
    public void updateAllOnlineTemplates() {
        // Rebuilds the static map from each shown user's Labels.bin, without checking the files
        // themselves. Users with no folder, no index or an unreadable index are left out. Each
        // entry's manager is set to sOnlineLabels.
        mMapOnlineAllLabels.clear();
        List<User.UserInfo> users = UserManager.getShownOnlineUsers();
        if (users == null) {
            return;
        }
        for (User.UserInfo user : users) {
            String dir = FileUtils.ensureTrailingSeparator(AppDirs.onlineDir + user.userID);

            if (!DirectoryUtil.isDirectoryPath(dir)) {
                continue;
            }

            // 从文件中读取用户模板列表
            String strHistory = dir + fnLabels;
            if (!FileUtils.isExistingFilePath(strHistory)) {
                continue;
            }
            LabelInfos allOnlineLabels = Base.parse(FileUtils.readTextFromPath(strHistory), LabelInfos.class);
            if (allOnlineLabels == null) {
                continue;
            }
            for (LabelInfo labelInfo : allOnlineLabels.items) {
                labelInfo.manager = sOnlineLabels;
            }
            mMapOnlineAllLabels.put(user, allOnlineLabels.items);
        }
    }

    /**
     * Sorts through getLabels, then builds full paths from the folder that matches this manager:
     * the current online user, the current cloud user, or the local directory. The list is copied
     * before iterating, and null entries are skipped.
     */
    public List<String> getLabelPaths(int id) {
        List<LabelInfo> labels = getLabels(id);
        List<String> labelFiles = new ArrayList<>();
        String basePath = "";
        if (labels != null) {
            if (this == LabelsManager.sOnlineLabels) {
                basePath = FileUtils.ensureTrailingSeparator(AppDirs.onlineDir + LabelsManager.getOnlineUserID());
            } else if (this == LabelsManager.sCloudLabels) {
                basePath = FileUtils.ensureTrailingSeparator(AppDirs.remoteDir + LabelsManager.getCloudUserID());
            } else {
                basePath = AppDirs.localDir;
            }
            List<LabelInfo> cloneLabels = new ArrayList<>(labels);
            for (LabelInfo label : cloneLabels) {
                if (label != null) {
                    String labelFile = PathBuilder.create(basePath).append(label.fileName).toString();
                    labelFiles.add(labelFile);
                }
            }
        }
        return labelFiles;
    }

    /**
     * Only the loading stage counts as not ready, so a closed manager reports ready with an empty
     * list.
     */
    public boolean isReady() {
        return mInitStage != 1;
    }

    /**
     * Polls every 50 ms until the worker publishes stage 2; an interrupt ends the wait early. The
     * worker takes BaseApplication.LOCK to publish, so a thread that holds that lock while waiting
     * for a load in progress would wait forever.
     */
    public void waitReady() {
        while (!isReady()) {
            try {
                Thread.sleep(50L);
            } catch (Throwable e) {
                break;
            }
        }
    }

    /**
     * Waits for loading, then joins the base path and the bare name under the lock; a label with
     * no fileName gives null.
     */
    public String getFileName(LabelInfo label) {
        if (label == null || label.fileName == null) {
            return null;
        }

        waitReady();
        synchronized (BaseApplication.LOCK) {
            return mBasePath + label.fileName;
        }
    }

    /**
     * The pending save runs first, writing to the old folder. Its posted copy still runs later on
     * the main handler and writes nothing while the base path is empty. Afterwards the manager is
     * closed (stage 0) with an empty list and map.
     */
    public void closeLabelInfos() {
        synchronized (BaseApplication.LOCK) {
            if (mAutoSaveRunnable != null) {
                mAutoSaveRunnable.run();
                mAutoSaveRunnable = null;
            }

            mInitStage = 0;
            mBasePath = "";
            mLabelInfos = new LabelInfos();
            mMapLabels.clear();
        }
    }

    // 加载模板下的信息
    public boolean loadLabelInfos(final String basePath) {
        // An empty path closes the list and reports true, unless it was already closed, which
        // reports false and sends nothing.
        if (TextUtils.isEmpty(basePath)) {
            synchronized (BaseApplication.LOCK) {
                if (TextUtils.isEmpty(mBasePath)) {
                    return false;
                }
            }

            closeLabelInfos();
            piLabelChanged.sendEmptyMessage(WhatLabelList);
            return true;
        }

        // The folder is created and the stage set to loading before the worker starts, so
        // waitReady blocks from this moment on.
        final String bsPath = FileUtils.ensureTrailingSeparator(basePath);
        FileUtils.ensureDirectoryExists(bsPath);
        mInitStage = 1;

        final LabelsManager labels = this;
        new WorkThread() {
            @Override
            public void loop() {
                String strHistory = bsPath + fnLabels;
                // A missing or unreadable index is treated as empty.
                LabelInfos remoteLabels = Base.parse(FileUtils.readTextFromPath(strHistory), LabelInfos.class);
                if (remoteLabels == null) {
                    remoteLabels = new LabelInfos();
                }

                if (remoteLabels.items == null) {
                    remoteLabels.items = new SortedArrayList<>();
                }

                // 文件版本较旧时，重新读取所有模板信息
                boolean needReload = (StringUtils.compareNullSafe(remoteLabels.fileVersion, FileVersion) < 0);
                boolean hasChanged = false;
                Map<String, LabelInfo> mapLabels = new HashMap<>();
                // Walks backwards so remove(i) never shifts entries still to be visited; among
                // duplicate names the entry nearest the end of the file is kept.
                for (int i = remoteLabels.items.size() - 1; i >= 0; --i) {
                    LabelInfo label = remoteLabels.items.get(i);
                    if (label == null || TextUtils.isEmpty(label.fileName) ||
                            mapLabels.containsKey(StringUtils.toUpperOrEmpty(label.fileName))) {
                        remoteLabels.items.remove(i);
                        hasChanged = true;
                        continue;
                    }

                    File file = new File(bsPath + label.fileName);
                    // A missing file keeps its entry only when a server version is recorded. Such
                    // an entry is a cloud placeholder; its labelVersionL is cleared so the file is
                    // downloaded again. A missing file with no version drops the entry.
                    if (!file.exists()) {
                        if (!TextUtils.isEmpty(label.labelVersion)) {
                            if (!TextUtils.isEmpty(label.labelVersionL)) {
                                label.labelVersionL = null;
                                hasChanged = true;
                            }
                            label.manager = labels;
                            mapLabels.put(StringUtils.toUpperOrEmpty(label.fileName), label);
                        } else {
                            remoteLabels.items.remove(i);
                            hasChanged = true;
                        }
                        continue;
                    }

                    // The header is reread when the index format is old or the file's time or size
                    // changed; an unreadable file drops the entry.
                    if (needReload || label.lastModified != file.lastModified() || label.fileSize != file.length()) {
                        if (!loadLabelInfo(label, file)) {
                            remoteLabels.items.remove(i);
                            hasChanged = true;
                            continue;
                        }
                        hasChanged = true;
                    }
                    // Older entries get defaults: Normal orientation, Gap gap type, and darkness
                    // 0xFF, that is 255, when it was 0.
                    if (label.orientation == null) {
                        label.orientation = BitmapUtils.Orientation.Normal;
                        hasChanged = true;
                    }
                    if (label.gapType == null) {
                        label.gapType = LabelPage.GapType.Gap;
                        hasChanged = true;
                    }
                    if (label.printDarkness == 0) {
                        label.printDarkness = 0xFF;
                        hasChanged = true;
                    }
                    label.manager = labels;
                    mapLabels.put(StringUtils.toUpperOrEmpty(label.fileName), label);
                }

                // Only the local catalogue adopts .wdfx files found on disk but missing from the
                // index; cloud and online lists follow the server.
                if (labels != sCloudLabels && labels != sOnlineLabels) {
                    List<String> fileNames = FileUtils.listFilesMatching(bsPath, "*.wdfx");
                    if (fileNames != null) {
                        for (String fileName : fileNames) {
                            if (mapLabels.containsKey(StringUtils.toUpperOrEmpty(fileName))) {
                                continue;
                            }
                            File file = new File(PathJoiner.join(new StringBuilder(), bsPath, fileName));
                            LabelInfo label = new LabelInfo(LabelsManager.this);
                            if (!loadLabelInfo(label, file)) {// 拷贝进来的文件需要检测
                                continue;
                            }
                            remoteLabels.items.add(label);
                            mapLabels.put(StringUtils.toUpperOrEmpty(label.fileName), label);
                            hasChanged = true;
                        }
                    }
                }

                // The merged list is copied into a new SortedArrayList and ordered with the
                // default comparator.
                SortedArrayList<LabelInfo> sortedItems = new SortedArrayList<>();
                sortedItems.addAll(remoteLabels.items);
                sortedItems.sort(LabelInfoComparator);
                remoteLabels.items = sortedItems;

                if (!StringUtils.equalsNullSafe(remoteLabels.fileVersion, FileVersion)) {
                    remoteLabels.fileVersion = FileVersion;
                    hasChanged = true;
                }

                // Local entries with a blank template ID read it from the file; this does not set
                // hasChanged by itself.
                if ((labels != sCloudLabels && labels != sOnlineLabels) && !ArrayUtil.isEmpty(remoteLabels.items)) {
                    for (LabelInfo label : remoteLabels.items) {
                        if (label != null && StringUtils.isBlankOrEmpty(label.template)) {
                            loadLabelTemplateId(label, bsPath + label.fileName);
                        }
                    }
                }

                // The new list, map and base path are published together under the lock, and the
                // stage is set last so waiters see complete data.
                synchronized (BaseApplication.LOCK) {
                    mBasePath = bsPath;
                    mLabelInfos = remoteLabels;
                    mMapLabels = mapLabels;
                    mInitStage = 2;
                }
                piLabelChanged.sendEmptyMessage(WhatLabelList);
                // The index is rewritten only when something was dropped, reloaded, defaulted or
                // added.
                if (hasChanged) {
                    saveLabelInfos();
                }
                // After loading, cloud and online lists ask the server for updates on the main
                // thread, without showing messages.
                if (labels == sCloudLabels) {
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshCloudLabelsList(false);
                        }
                    });
                }
                if (labels == sOnlineLabels) {
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshOnlineLabelsList(false);
                        }
                    });
                }
            }
        }.start(4);

        return true;
    }

    /**
     * Returns the live list; callers reading it must hold BaseApplication.LOCK to avoid racing
     * edits.
     */
    public List<LabelInfo> getLabels() {
        waitReady();
        synchronized (BaseApplication.LOCK) {
            return (mLabelInfos == null) ? null : mLabelInfos.items;
        }
    }

    public LabelInfos getLabelInfos() {
        waitReady();
        synchronized (BaseApplication.LOCK) {
            return mLabelInfos;
        }
    }

    /**
     * The first call posts a save 100 ms later on the main handler, and calls before it runs reuse
     * it. The save clears the pending field and copies the base path and JSON under the lock, then
     * writes outside it. It writes only when the base path is set and its parent path is an
     * existing folder.
     */
    public void saveLabelInfos() {
        synchronized (BaseApplication.LOCK) {
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        waitReady();
                        String bastPath;
                        String strHistory;
                        synchronized (BaseApplication.LOCK) {
                            mAutoSaveRunnable = null;
                            bastPath = mBasePath;
                            strHistory = mLabelInfos.toString();
                        }
                        if (!TextUtils.isEmpty(bastPath)) {
                            if (DirectoryUtil.isDirectoryPath(FileUtils.getParentPath(bastPath))) {
                                FileUtils.writeString(bastPath + fnLabels, strHistory);
                            }
                        }
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(mAutoSaveRunnable, 100L);
            }
        }
    }

    //上传模板请求
    private static void uploadTemplateRequest(Template.UploadTemplateInfo uploadTemplateInfo, final User.OnComplateRequest callback) {
        // Sends the upload body with the loginID in the query string. A status code of 19 shows
        // the relogin message in place of the default failure handling. The callback receives the
        // ApiResult on failure and the UploadTemplateInfo on success.
        String url = LoginManager.sCloudURL + "/api/template" + "?loginID=" + LoginManager.getLoginID();
        ApiResult.request(url, uploadTemplateInfo, Template.UploadTemplateInfo.class, new ApiResult.Listener<Template.UploadTemplateInfo>() {
            @Override
            public void onFailed(ApiResult result) {
                if (result != null && (result.statusCode) == 19) {
                    ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzDataController_api_error_user_status_changed_need_relogin));
                } else {
                    super.onFailed(result);
                }

                if (callback != null) {
                    callback.onComplate(result);
                }
            }

            @Override
            public void onSucceed(Template.UploadTemplateInfo response) {
                super.onSucceed(response);
                if (callback != null) {
                    callback.onComplate(response);
                }
            }
        });
    }

    /**
     * Matches without regard to case over this manager's list; an empty name is never in use.
     */
    public boolean isDataFileUsed(String dataFile) {
        if (TextUtils.isEmpty(dataFile)) {
            return false;
        }

        LabelInfos labels = getLabelInfos();
        synchronized (BaseApplication.LOCK) {
            for (LabelInfo label : labels.items) {
                if (StringUtils.equalsIgnoreCase(dataFile, label.dataFile)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * An empty name counts as used, so name generation never returns it.
     */
    public boolean isLabelNameUsed(String labelName) {
        if (TextUtils.isEmpty(labelName)) {
            return true;
        }

        LabelInfos labels = getLabelInfos();
        synchronized (BaseApplication.LOCK) {
            for (LabelInfo label : labels.items) {
                if (StringUtils.equalsIgnoreCase(labelName, label.labelName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tries name+nSerial, then name+(nSerial+1) and so on, with no upper bound. For example,
     * ("Label_", 3) tries "Label_3", then "Label_4".
     */
    public String getNextUnusedName(String name, int nSerial) {
        for (; ; ++nSerial) {
            String newName = name + nSerial;
            if (!isLabelNameUsed(newName)) {
                return newName;
            }
        }
    }

    /**
     * The default prefix from resources starts at serial 1.
     */
    public String getFirstUnusedName() {
        waitReady();
        String defName = ResourceUtils.getString(R.string.DzLabelEditor_default_label_prefix);
        return getNextUnusedName(defName, 1);
    }

    /**
     * A trailing "_" plus up to nine digits is treated as a serial and incremented. For example,
     * "Box_7" tries "Box_8" first and "Box_" tries "Box_1". "Box" and "Box_x1" gain a new suffix,
     * trying "Box_1" and "Box_x1_1". Nine digits at most is 999999999, so the +1 stays within int
     * range.
     */
    public String getNextUnusedName(String name) {
        if (TextUtils.isEmpty(name)) {
            return getFirstUnusedName();
        }

        waitReady();
        int cs = '_';

        int pos = name.lastIndexOf(cs);
        if (pos >= 0) {
            if ((pos + 1) >= name.length()) {
                return getNextUnusedName(name, 1);
            }

            final String strSer = name.substring(pos + 1);
            if (strSer.length() <= 9 && TextUtils.isDigitsOnly(strSer)) {
                try {
                    int nSerial = IntValue.parseValue(strSer).value + 1;
                    return getNextUnusedName(name.substring(0, pos + 1), nSerial);
                } catch (Exception e) {
                    // 序号无法解析时，按无序号的名称处理
                }
            }
        }
        return getNextUnusedName(name + '_', 1);
    }

    /**
     * Reads the header from the page in memory; onLabelAdded(LabelInfo) does the rest.
     */
    public void onLabelAdded(LabelPage labelPage) {
        waitReady();
        LabelInfo label = new LabelInfo(this);
        if (loadLabelInfo(label, labelPage)) {
            onLabelAdded(label);
        }
    }

    /**
     * A path that is not an existing file is ignored.
     */
    public void onLabelAdded(String labelFile) {
        if (!FileUtils.isExistingFilePath(labelFile)) {
            return;
        }
        waitReady();
        LabelInfo label = new LabelInfo(this);
        if (loadLabelInfo(label, labelFile)) {
            onLabelAdded(label);
        }
    }

    /**
     * Appends, re-sorts and maps the entry without checking for an existing key. Callers must
     * check mMapLabels first, as onLabelChanged does, or the list gets a second entry for the same
     * file.
     */
    public void onLabelAdded(LabelInfo label) {
        synchronized (BaseApplication.LOCK) {
            String key = StringUtils.toUpperOrEmpty(label.fileName);
            mLabelInfos.items.add(label);
            Collections.sort(mLabelInfos.items, LabelInfoComparator);
            mMapLabels.put(key, label);
            piLabelChanged.sendMessage(WhatLabelAdded, label);
            saveLabelInfos();
        }
    }

    /**
     * An entry already known by file name is refreshed in place, and any other entry is added. The
     * nested calls take BaseApplication.LOCK again, which Java monitors allow on the same thread.
     * Returns null when the page has no file name or its header cannot be read.
     */
    public LabelInfo onLabelChanged(LabelPage labelPage) {
        String key = StringUtils.toUpperOrEmpty(FileUtils.getFileName(labelPage.getFileName()));
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        waitReady();
        synchronized (BaseApplication.LOCK) {
            LabelInfo label;
            if (mMapLabels.containsKey(key)) {
                label = mMapLabels.get(key);
                String oldName = label.labelName;
                if (!loadLabelInfo(label, labelPage)) {
                    return null;
                }
                onLabelChanged(oldName, label, labelPage);
            } else {
                label = new LabelInfo(this);
                if (!loadLabelInfo(label, labelPage)) {
                    return null;
                }
                onLabelAdded(label);
            }
            return label;
        }
    }

    /**
     * Same as the page variant but rereads the header from the file path, so WhatLabelOpened
     * carries a null page.
     */
    public LabelInfo onLabelChanged(String labelFile) {
        String key = StringUtils.toUpperOrEmpty(FileUtils.getFileName(labelFile));
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        waitReady();
        synchronized (BaseApplication.LOCK) {
            LabelInfo label;
            if (mMapLabels.containsKey(key)) {
                label = mMapLabels.get(key);
                String oldName = label.labelName;
                if (!loadLabelInfo(label, labelFile)) {
                    return null;
                }
                onLabelChanged(oldName, label, null);
            } else {
                label = new LabelInfo(this);
                if (!loadLabelInfo(label, labelFile)) {
                    return null;
                }
                onLabelAdded(label);
            }
            return label;
        }
    }

    /**
     * Re-sorts only when the name changed, ignoring case. The entry is removed and appended first
     * so the sort sees its current position. Callers hold the lock. When the file is the most
     * recently opened label, WhatLabelOpened goes out on sLocalLabels with the page.
     */
    public void onLabelChanged(String oldName, LabelInfo label, LabelPage labelPage) {
        // 名称改变后需要重新排序
        if (!StringUtils.equalsIgnoreCase(oldName, label.labelName)) {
            List<LabelInfo> items = mLabelInfos.items;
            items.remove(label);
            items.add(label);
            Collections.sort(items, LabelInfoComparator);
        }
        piLabelChanged.sendMessage(WhatLabelUpdated, label);
        saveLabelInfos();
        if (StringUtils.equalsIgnoreCase(OpenedLabels.sLastRecentOpened, label.getFileName())) {
            sLocalLabels.piLabelChanged.sendMessage(WhatLabelOpened, labelPage);
        }
    }

    /**
     * Removes the entry from the list, the map and the opened labels, then notifies and saves. If
     * that removal changed the most recently opened label, WhatLabelOpened announces the new one.
     * Returns null when the file was not listed.
     */
    public LabelInfo onLabelDeleted(String labelFile) {
        String key = StringUtils.toUpperOrEmpty(FileUtils.getFileName(labelFile));
        LabelInfo label = null;
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        waitReady();
        synchronized (BaseApplication.LOCK) {
            if (mMapLabels.containsKey(key)) {
                label = mMapLabels.get(key);
                mLabelInfos.items.remove(label);
                mMapLabels.remove(key);
                OpenedLabels.delete(labelFile);
                piLabelChanged.sendMessage(WhatLabelDeleted, label);
                saveLabelInfos();
                String lastRecentOpened = OpenedLabels.sLastRecentOpened;
                String recentOpened = OpenedLabels.getRecentOpened();
                if (!StringUtils.equalsIgnoreCase(lastRecentOpened, recentOpened)) {
                    sLocalLabels.piLabelChanged.sendMessage(WhatLabelOpened, recentOpened);
                }
            }
            return label;
        }
    }

    /**
     * Acts only on a non-zero login type that has a factory ID. A different user reloads the cloud
     * list, while the same user refreshes it from the server. Every path returns false.
     */
    public boolean onLoginChanged(Login.LoginResult loginResult) {
        if (loginResult != null && loginResult.loginType != 0) {
            if (TextUtils.isEmpty(loginResult.factoryID)) {
                return false;
            }
            waitReady();
            String loginUserID = LoginManager.getLoginUserID();
            synchronized (BaseApplication.LOCK) {
                if (!StringUtils.equalsIgnoreCase(sCloudUserID, loginUserID)) {
                    loadCloudLabelInfos(loginUserID);
                } else {
                    refreshCloudLabelsList(false);
                }
                return false;
            }
        }
        return false;
    }

    // 删除本地存在、但云端列表中已不存在的模板文件
    private void deleteRedundantLocalTemplates(LabelsManager labels, String userID, Template.TemplateInfos templates) {
        if (labels != null) {
            LabelInfos labelInfos = labels.mLabelInfos;
            if (labelInfos != null && labelInfos.items != null && templates != null && templates.items != null) {
                List<String> fileNames = FileUtils.listFileNames(mBasePath);
                if (fileNames != null && fileNames.size() > 0) {
                    List<String> redundantIDs = new ArrayList<>();
                    List<String> templateIDs = new ArrayList<>();
                    for (Template.TemplateInfo template : templates.items) {
                        templateIDs.add(template.templateID);
                    }
                    for (LabelInfo label : labels.mLabelInfos.items) {
                        if (!templateIDs.contains(label.template)) {
                            redundantIDs.add(label.template);
                        }
                    }
                    for (String fileName : fileNames) {
                        if (redundantIDs.contains(FileUtils.getFileNameWithoutExtension(fileName))) {
                            FileUtils.deleteFile(mBasePath + fileName);
                        }
                    }
                }
            }
        }
    }

    // 下载到云模板内容后保存并更新模板信息
    public boolean onNewCloudLabel(LabelsManager labels, Request<String> request, Template.TemplateResult templateResult) {
        // Validity is checked before writing and again after parsing, because the download is
        // handled on a worker thread and the batch or user may change in between. The content is
        // written to "<base><ID>.wdfx", parsed, and its fonts requested; a page that fails to
        // parse is deleted. Returns true only when the written file matches a listed entry.
        Object lock = BaseApplication.LOCK;
        String labelFile;
        synchronized (lock) {
            if (sTemplateRequests == null) {
                return false;
            }
            if (!sTemplateRequests.isValid(templateResult.templateID, request)) {
                return false;
            }
            labelFile = labels.mBasePath + templateResult.templateID + ".wdfx";
        }
        FileUtils.writeString(labelFile, templateResult.templateContent);
        LabelPage labelPage = LabelPage.loadFromPath(labelFile, new LabelViewSettings(false));
        checkFontsFromLabelControl(labelPage);
        if (labelPage != null && labelPage.isValid()) {
            synchronized (lock) {
                if (sTemplateRequests == null) {
                    return false;
                }
                if (!sTemplateRequests.isValid(templateResult.templateID, request)) {
                    return false;
                }
                String key = StringUtils.toUpperOrEmpty(FileUtils.getFileName(labelFile));
                if (labels.mMapLabels.containsKey(key)) {
                    LabelInfo label = labels.mMapLabels.get(key);
                    label.labelVersionL = label.labelVersion = templateResult.templateVersion;
                    // fileSize is read before onLabelChanged reloads it; 0 or less means a first
                    // download, anything else an update.
                    if (label.fileSize <= 0L) {
                        sTemplateRequests.newRefreshedCount++;
                    } else {
                        sTemplateRequests.updateRefreshedCount++;
                    }
                    labels.onLabelChanged(labelPage);
                    // Once every queued download has finished, the list is marked synced only when
                    // every entry has a file and matching versions.
                    if (sTemplateRequests.getRefreshedCount() >= sTemplateRequests.getTemplateCount()) {
                        // 所有模板都已同步到最新版本时，记录列表的同步版本
                        boolean allSynced = true;
                        for (LabelInfo item : labels.mLabelInfos.items) {
                            if (item.fileSize <= 0L || !TextUtils.equals(item.labelVersion, item.labelVersionL)) {
                                allSynced = false;
                                break;
                            }
                        }
                        if (allSynced) {
                            labels.mLabelInfos.versionL = labels.mLabelInfos.version;
                        }
                    }
                    saveLabelInfos();
                    return true;
                }
            }
        } else {
            FileUtils.deleteFile(labelFile);
        }
        return false;
    }

    // 根据服务器返回的模板列表更新本地模板列表
    public int onNewCloudList(LabelsManager labels, String userID, Template.TemplateInfos templates) {
        if (labels == null) {
            return -1;
        }
        if (TextUtils.isEmpty(userID)) {
            return -1;
        }
        String loginUserID;
        String currUserID;
        if (labels == sCloudLabels) {
            loginUserID = LoginManager.getLoginUserID();
            currUserID = sCloudUserID;
        } else {
            currUserID = sOnlineUserID;
            loginUserID = userID;
        }
        boolean hasChanged;
        synchronized (BaseApplication.LOCK) {
            if (!StringUtils.equalsIgnoreCase(userID, loginUserID)) {
                return -1;
            }
            hasChanged = false;
            if (StringUtils.equalsIgnoreCase(currUserID, userID)) {
                if (!StringUtils.equalsIgnoreCase(templates.version, labels.mLabelInfos.version)) {
                    labels.mLabelInfos.version = templates.version;
                    hasChanged = true;
                }
                // Runs before the merge, so files are matched against the entries stored before
                // this response.
                deleteRedundantLocalTemplates(labels, userID, templates);
                Map<String, Object> mapNewLabels = new HashMap<>();
                if (templates.items != null) {
                    List<LabelInfo> newLabels = new ArrayList<>();
                    // The list takes the server's order. Known entries are reused and updated when
                    // compareTo finds a difference. New templates become placeholders named
                    // "<ID>.wdfx" with size 0, so the next content refresh downloads them.
                    for (Template.TemplateInfo template : templates.items) {
                        String key = StringUtils.toUpperOrEmpty(template.templateID + ".wdfx");
                        mapNewLabels.put(key, null);
                        LabelInfo label;
                        if (labels.mMapLabels.containsKey(key)) {
                            label = labels.mMapLabels.get(key);
                            if (label.compareTo(template) != Base.CResult.Equal) {
                                label.template = template.templateID;
                                label.labelFlag = template.templateFlag;
                                label.labelState = template.templateState;
                                label.labelVersion = template.templateVersion;
                                label.userTemplateFlag = template.userTemplateFlag;
                                hasChanged = true;
                            }
                        } else {
                            label = new LabelInfo(labels);
                            label.template = template.templateID;
                            label.fileName = template.templateID + ".wdfx";
                            // The templateNameF value is used when present, otherwise
                            // templateName.
                            label.labelName = StringUtils.isEmpty(template.templateNameF) ? template.templateName : template.templateNameF;
                            label.labelFlag = template.templateFlag;
                            label.labelState = template.templateState;
                            label.labelVersion = template.templateVersion;
                            label.userTemplateFlag = template.userTemplateFlag;
                            labels.mMapLabels.put(key, label);
                            hasChanged = true;
                        }
                        newLabels.add(label);
                    }
                    labels.mLabelInfos.items = newLabels;
                }
                Map<String, LabelInfo> mapRemovedLabels = new HashMap<>();
                // When the server sends no items, the new-key map stays empty, so every current
                // entry is removed here with its files.
                for (LabelInfo label : labels.mLabelInfos.items) {
                    String key = StringUtils.toUpperOrEmpty(label.fileName);
                    if (!mapNewLabels.containsKey(key)) {
                        mapRemovedLabels.put(key, label);
                    }
                }
                for (LabelInfo label : mapRemovedLabels.values()) {
                    labels.mLabelInfos.items.remove(label);
                    labels.mMapLabels.remove(StringUtils.toUpperOrEmpty(label.fileName));
                    FileUtils.deleteMatchingFiles(labels.mBasePath, FileUtils.getFileNameWithoutExtension(label.fileName) + "*.*");
                    hasChanged = true;
                }
                // Changed lists are rebuilt as a sorted list with the default comparator before
                // listeners are told.
                if (hasChanged) {
                    SortedArrayList<LabelInfo> sortedItems = new SortedArrayList<>();
                    sortedItems.addAll(labels.mLabelInfos.items);
                    sortedItems.sort(LabelInfoComparator);
                    labels.mLabelInfos.items = sortedItems;
                }
            }
        }
        if (hasChanged) {
            labels.piLabelChanged.sendEmptyMessage(WhatLabelList);
            saveLabelInfos();
        }
        return refreshCloudLabelsContent();
    }

    // 下载新增或有更新的模板内容，返回待处理的请求数
    public int refreshCloudLabelsContent() {
        waitReady();
        mWaitDownloadFontList = new ArrayList<>();
        String loginUserID;
        String currUserID;
        if (this == sCloudLabels) {
            loginUserID = LoginManager.getLoginUserID();
            currUserID = sCloudUserID;
        } else {
            loginUserID = UserManager.getLastUserID();
            currUserID = sOnlineUserID;
        }
        if (TextUtils.isEmpty(loginUserID)) {
            return -1;
        }
        synchronized (BaseApplication.LOCK) {
            if (!StringUtils.equalsIgnoreCase(currUserID, loginUserID)) {
                return -1;
            }
            if (sTemplateRequests != null && !StringUtils.equalsIgnoreCase(currUserID, sTemplateRequests.loginUserID)) {
                for (Request<String> request : sTemplateRequests.mapRequests.values()) {
                    request.cancel();
                }
                sTemplateRequests = null;
            }
            if (sTemplateRequests == null) {
                sTemplateRequests = new CloudTemplateRequests(this, currUserID);
            }
            for (LabelInfo label : mLabelInfos.items) {
                String templateID = FileUtils.getFileNameWithoutExtension(label.fileName);
                if (!sTemplateRequests.contains(templateID)) {
                    if (label.fileSize <= 0L) {
                        sTemplateRequests.newTemplateCount++;
                    } else {
                        if (TextUtils.equals(label.labelVersion, label.labelVersionL)) {
                            continue;
                        }
                        sTemplateRequests.updateTemplateCount++;
                    }
                    // The key is upper-cased and the value keeps the original ID, but
                    // triggerRequests sends the key.
                    sTemplateRequests.waitingTemplates.put(StringUtils.toUpperOrEmpty(templateID), templateID);
                }
            }
            if (sTemplateRequests.waitingTemplates.isEmpty()) {
                sTemplateRequests = null;
                piLabelChanged.sendEmptyMessage(WhatLabelsFinished);
                return 0;
            }
            ToastUtils.showTextAnywhere(ResourceUtils.getFormattedString(R.string.msg_label_sync_begin, sTemplateRequests.waitingTemplates.size()));
            // Clearing versionL makes the list count as unsynced until onNewCloudLabel sees every
            // entry finished.
            if (StringUtils.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL)) {
                mLabelInfos.versionL = "";
                saveLabelInfos();
            }
            sTemplateRequests.triggerRequests();
            return sTemplateRequests.mapRequests.size() + sTemplateRequests.waitingTemplates.size();
        }
    }

    // 刷新云模板列表
    public void refreshCloudLabelsList(boolean showMessage) {
        // Acts only while the cloud list belongs to the logged-in user. A new server version is
        // stored and fetched. A fully synced list skips the list request unless showMessage is
        // set, and goes straight to the content check; any other list is requested again.
        String loginUserID = LoginManager.getLoginUserID();
        String templateVersion = LoginManager.getLoginResult().templateVersion;
        String loginID = LoginManager.getLoginID();
        boolean sameUser = StringUtils.equalsIgnoreCase(sCloudUserID, loginUserID);
        if (TextUtils.isEmpty(loginUserID)) {
            return;
        }
        waitReady();
        synchronized (BaseApplication.LOCK) {
            if (sameUser) {
                boolean needRequest = true;
                if (!StringUtils.equalsIgnoreCase(mLabelInfos.version, templateVersion)) {
                    mLabelInfos.version = templateVersion;
                    saveLabelInfos();
                } else if (StringUtils.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL)) {
                    needRequest = showMessage;
                }
                if (needRequest) {
                    Cancelable currRequest = sCurrListRequest;
                    if (currRequest != null) {
                        currRequest.cancel();
                        sCurrListRequest = null;
                    }
                    requestTemplateVersion(this, loginID, loginUserID, showMessage);
                } else {
                    refreshCloudLabelsContent();
                }
            }
        }
    }

    // 刷新网络模板列表
    public void refreshOnlineLabelsList(boolean showMessage) {
        // Points this manager at the last selected user's folder and sets sOnlineUserID without
        // rereading the index. It then cancels any pending list request and asks again, using the
        // user ID as the loginID.
        String lastUserID = UserManager.getLastUserID();
        mBasePath = FileUtils.ensureTrailingSeparator(AppDirs.onlineDir + lastUserID);
        sOnlineUserID = lastUserID;
        waitReady();
        synchronized (BaseApplication.LOCK) {
            saveLabelInfos();
            Cancelable currRequest = sCurrListRequest;
            if (currRequest != null) {
                currRequest.cancel();
                sCurrListRequest = null;
            }
            requestTemplateVersion(this, lastUserID, lastUserID, showMessage);
        }
    }

    // 请求模板列表
    public void requestTemplateVersion(final LabelsManager labels, String loginID, final String loginUserID, final boolean showMessage) {
        final String currUserID = labels == sCloudLabels ? LoginManager.getLoginUserID() : UserManager.getLastUserID();
        HashMap<String, String> params = new HashMap<>();
        params.put("loginID", loginID);
        String url = PathJoiner.join(new StringBuilder(), LoginManager.sCloudURL, "/api/version/template");
        ApiResult.Listener<Template.TemplateInfos> listener = new ApiResult.Listener<Template.TemplateInfos>() {
            @Override
            public void onFailed(ApiResult result) {
                // Comparing with sCurrListRequest drops responses from requests replaced by a
                // later refresh on either manager.
                if (sCurrListRequest != mRequest) {
                    return;
                }
                sCurrListRequest = null;
                if (!StringUtils.equalsIgnoreCase(loginUserID, currUserID)) {
                    return;
                }
                LabelsManager.this.piLabelChanged.sendEmptyMessage(WhatLabelsFinished);
                super.onFailed(result);
            }

            @Override
            public void onSucceed(Template.TemplateInfos templates) {
                if (sCurrListRequest != mRequest) {
                    return;
                }
                sCurrListRequest = null;
                if (!StringUtils.equalsIgnoreCase(loginUserID, currUserID)) {
                    return;
                }
                super.onSucceed(templates);
                if (LabelsManager.this.onNewCloudList(labels, loginUserID, templates) == 0 && showMessage) {
                    ToastUtils.showResId(R.string.msg_label_refresh_none);
                }
            }
        };
        // The request is stored as the current one as it is made, and the "refreshing" message
        // shows only when a request was created and showMessage is set.
        if ((sCurrListRequest = ApiResult.request(url, params, RequestMethod.GET, Template.TemplateInfos.class, listener)) != null
                && showMessage) {
            ToastUtils.showResId(R.string.msg_label_refresh_now);
        }
    }

    // 云模板内容的下载请求队列
    public class CloudTemplateRequests {
        int newTemplateCount = 0;
        int newRefreshedCount = 0;
        int updateTemplateCount = 0;
        int updateRefreshedCount = 0;
        final Map<String, String> waitingTemplates = new HashMap<>();
        final Map<String, Request<String>> mapRequests = new HashMap<>();
        /**
         * Error codes already shown in this batch, so a repeated code is reported once.
         */
        final Map<String, Object> mapShownErrors = new HashMap<>();
        final String loginUserID;
        LabelsManager sManager;
        String loginID;

        /**
         * The login ID is recorded only for the cloud manager.
         */
        public CloudTemplateRequests(LabelsManager sManager, String loginUserID) {
            this.loginUserID = loginUserID;
            this.sManager = sManager;
            if (sManager == LabelsManager.sCloudLabels) {
                loginID = LoginManager.getLoginID();
            }
        }

        /**
         * True when the ID is waiting or in flight; refreshCloudLabelsContent uses this to avoid
         * queuing an ID twice.
         */
        public boolean contains(String templateID) {
            String key = StringUtils.toUpperOrEmpty(templateID);
            synchronized (BaseApplication.LOCK) {
                return mapRequests.containsKey(key) || waitingTemplates.containsKey(key);
            }
        }

        public int getRefreshedCount() {
            return newRefreshedCount + updateRefreshedCount;
        }

        public Request<String> getRequest(String templateID) {
            synchronized (BaseApplication.LOCK) {
                return mapRequests.get(StringUtils.toUpperOrEmpty(templateID));
            }
        }

        public int getTemplateCount() {
            return newTemplateCount + updateTemplateCount;
        }

        /**
         * A response counts only while this batch is still current, the user has not changed since
         * it started, and the request is the one recorded for that ID.
         */
        public boolean isValid(String templateID, Request<String> request) {
            synchronized (BaseApplication.LOCK) {
                if (LabelsManager.this.sTemplateRequests != this) {
                    return false;
                }
                String currUserID = sManager == LabelsManager.sCloudLabels ? LoginManager.getLoginUserID()
                        : UserManager.getLastUserID();
                if (!StringUtils.equalsIgnoreCase(loginUserID, currUserID)) {
                    return false;
                }
                return getRequest(templateID) == request;
            }
        }

        /**
         * Returns false when no batch runs, and true when a different batch has replaced this one.
         * Returns false when the ID was not in flight. Otherwise it frees the slot and starts more
         * downloads. When nothing remains, it reports totals, clears the batch, sends
         * WhatLabelsFinished and returns true.
         */
        public boolean onFinished(String templateID, boolean updated) {
            synchronized (BaseApplication.LOCK) {
                CloudTemplateRequests currRequests = LabelsManager.this.sTemplateRequests;
                if (currRequests == null) {
                    return false;
                }
                if (currRequests != this) {
                    return true;
                }
                String key = StringUtils.toUpperOrEmpty(templateID);
                if (!mapRequests.containsKey(key)) {
                    return false;
                }
                mapRequests.remove(key);
                triggerRequests();
                int refreshedCount = getRefreshedCount();
                int templateCount = getTemplateCount();
                if (mapRequests.isEmpty() && waitingTemplates.isEmpty()) {
                    if (refreshedCount >= templateCount) {
                        ToastUtils.showTextAnywhere(ResourceUtils.getFormattedString(R.string.DzDataController_label_sync_end, refreshedCount));
                    } else {
                        ToastUtils.showTextAnywhere(ResourceUtils.getFormattedString(R.string.msg_label_sync_end2, refreshedCount, templateCount - refreshedCount));
                    }
                    LabelsManager.this.sTemplateRequests = null;
                    LabelsManager.this.piLabelChanged.sendEmptyMessage(WhatLabelsFinished);
                    return true;
                }
                // Progress is shown after every fifth written download; for example, 5 of 12
                // written reports 5 done and 7 left.
                if (updated && getRefreshedCount() % 5 == 0) {
                    ToastUtils.showTextAnywhere(ResourceUtils.getFormattedString(R.string.DzDataController_msg_label_sync_ongoing, refreshedCount,
                            templateCount - refreshedCount));
                }
                return false;
            }
        }

        /**
         * Empty IDs are not recorded.
         */
        public void putRequest(String templateID, Request<String> request) {
            String key = StringUtils.toUpperOrEmpty(templateID);
            if (!TextUtils.isEmpty(key)) {
                synchronized (BaseApplication.LOCK) {
                    mapRequests.put(key, request);
                }
            }
        }

        // 同时最多进行3个下载请求
        public void triggerRequests() {
            while (!waitingTemplates.isEmpty() && mapRequests.size() < 3) {
                // HashMap key order decides which waiting template downloads next.
                final String templateID = ArrayUtil.getFirst(waitingTemplates.keySet());
                waitingTemplates.remove(templateID);
                HashMap<String, String> params = new HashMap<>();
                params.put("templateID", templateID);
                Request<String> request = ApiResult.request(PathJoiner.join(new StringBuilder(), LoginManager.sCloudURL, "/api/template"),
                        params, RequestMethod.GET, Template.TemplateResult.class,
                        new ApiResult.Listener<Template.TemplateResult>() {
                    @Override
                    public void onFailed(ApiResult result) {
                        // Stale responses are dropped; others end their slot as not updated. Codes
                        // of 90 and above are shown once per batch, while lower codes and a null
                        // result use the default handling every time.
                        synchronized (BaseApplication.LOCK) {
                            if (!CloudTemplateRequests.this.isValid(templateID, mRequest)) {
                                return;
                            }
                            CloudTemplateRequests.this.onFinished(templateID, false);
                            if (result != null) {
                                int statusCode = result.statusCode;
                                if (statusCode >= 90) {
                                    // 同一错误码只提示一次
                                    String code = Integer.toString(statusCode);
                                    if (LabelsManager.this.sTemplateRequests == CloudTemplateRequests.this
                                            && !mapShownErrors.containsKey(code)) {
                                        mapShownErrors.put(code, null);
                                        super.onFailed(result);
                                    }
                                    return;
                                }
                            }
                            super.onFailed(result);
                        }
                    }

                    @Override
                    public void onSucceed(final Template.TemplateResult templateResult) {
                        // A response for a different ID ends the slot as failed, without the
                        // validity check.
                        if (!StringUtils.equalsIgnoreCase(templateID, templateResult.templateID)) {
                            CloudTemplateRequests.this.onFinished(templateID, false);
                            return;
                        }
                        if (!CloudTemplateRequests.this.isValid(templateID, mRequest)) {
                            return;
                        }
                        super.onSucceed(templateResult);
                        // The file is written and parsed on a worker thread, and onFinished then
                        // receives whether the entry was updated.
                        new WorkThread() {
                            @Override
                            public void loop() {
                                boolean updated = LabelsManager.this.onNewCloudLabel(sManager, mRequest, templateResult);
                                CloudTemplateRequests.this.onFinished(templateID, updated);
                            }
                        }.start(4);
                    }
                });
                // Only a created request is tracked; its ID has already left the waiting map
                // either way.
                if (request != null) {
                    putRequest(templateID, request);
                }
            }
        }
    }

}
