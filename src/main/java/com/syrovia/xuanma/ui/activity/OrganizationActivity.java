/*
 * Registers, edits or deletes an organization record on one form. start launches the screen with
 * an optional bean and action type, and its callback runs only when the screen finishes with
 * RESULT_OK. initData picks create or edit mode and fills the fields. The fields change through
 * input dialogs or through a scan, which is checked, decoded on the server and then fills in the
 * code and name. The title bar's right button runs submit, which sends a create or update request,
 * while the delete button sends a delete request. The organizationCode field is shared by all of
 * these paths and is the only code value that submit and deleteOrganization ever send.
 */
package com.syrovia.xuanma.ui.activity;

import app.base.ScanBaseActivity;
import app.wf.OcrHelper;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.syrovia.common.CreditCodeUtils;
import com.syrovia.common.ImageUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.constant.Constants;
import com.syrovia.xuanma.http.api.organization.OrganizationDecodeApi;
import com.syrovia.xuanma.http.api.organization.OrganizationOperationApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;
import com.syrovia.xuanma.http.model.organization.OrganizationDecodeBean;
import com.prirarel.shape.view.ShapeTextView;
import com.prirarel.widget.bar.TitleBar;
import com.prirarel.widget.layout.SelectView;

import core.AppContext;
import core.InputSource;

import okhttp3.Call;

import http.ApiCallback;

import request.CreateOrganizationRequest;
import request.DecodeOrganizationRequest;
import request.DeleteOrganizationRequest;
import request.UpdateOrganizationRequest;

import dialog.InputDialogs;

/**
 * 企业信息的注册、修改与删除
 */
public class OrganizationActivity extends ScanBaseActivity {

    /**
     * Intent extra keys; start writes both and initData reads them back, so the two sides must use
     * the same keys.
     */
    public static final String EXTRA_ORGANIZATION_DATA = "organizationData";
    public static final String EXTRA_ACTION_TYPE = "actionType";

    public CardView statusContainer;
    public AppCompatImageView statusIcon;
    public SelectView statusView;
    public SelectView nameView, codeView, contactNameView, contactPhoneView;
    public AppCompatImageView ocrButton;
    public ShapeTextView deleteButton;
    /**
     * organizationCode holds the full, unmasked code. In edit mode codeView shows only a masked
     * form, so requests read this field rather than the view.
     */
    public String actionType, organizationCode;
    public OrganizationBean organization;
    /**
     * The default only lasts until initData recomputes the mode from the action type.
     */
    public boolean isCreateMode = true;

    /**
     * Opens the screen for a result. A null callback is ignored, and any result code other than
     * RESULT_OK, such as a cancel, never reaches the callback.
     */
    public static void start(AppContext context, OrganizationBean data, String actionType, ResultCallback callback) {
        Intent intent = new Intent(context, OrganizationActivity.class);
        intent.putExtra(EXTRA_ORGANIZATION_DATA, data);
        intent.putExtra(EXTRA_ACTION_TYPE, actionType);
        context.startActivityForResult(intent, (resultCode, data1) -> {
            if (callback == null) return;
            if (resultCode == RESULT_OK) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_organization;
    }

    @Override
    public void initData() {
        actionType = getStringExtra(EXTRA_ACTION_TYPE);
        organization = (OrganizationBean) getExtra(EXTRA_ORGANIZATION_DATA);
        // Only the exact action type "modify" selects edit mode; any other value selects create
        // mode.
        isCreateMode = !StringUtils.equalsNullSafe(actionType, "modify");
        // Fields are pre-filled only when both an action type and a bean are present. Otherwise
        // organizationCode stays null, and submit rejects the form until a code is typed or
        // scanned.
        if (!StringUtils.isEmpty(actionType) && organization != null) {
            organizationCode = organization.getOrganizationCode();
            nameView.setValue(StringUtils.defaultIfEmpty(organization.getOrganizationName(), ""));
            if (!isCreateMode) {
                // 修改模式下组织代码只部分显示，且不能重新识别
                codeView.setValue(StringUtils.maskPartial(organization.getOrganizationCode(), 3, 3, 6));
                ocrButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                codeView.setValue(StringUtils.defaultIfEmpty(organization.getOrganizationCode(), ""));
            }
            contactNameView.setValue(StringUtils.defaultIfEmpty(organization.getContactName(), ""));
            contactPhoneView.setValue(StringUtils.defaultIfEmpty(organization.getContactNumber(), ""));
        }
        // Runs after isCreateMode is settled, because the status card is hidden in create mode.
        updateStatusView();
    }

    @Override
    public void initView() {
        statusContainer = findViewById(R.id.select_organization_status_container);
        statusIcon = findViewById(R.id.select_organization_status_icon);
        statusView = findViewById(R.id.select_organization_status);
        nameView = findViewById(R.id.select_organization_name);
        codeView = findViewById(R.id.select_organization_code);
        contactNameView = findViewById(R.id.select_contact_name);
        contactPhoneView = findViewById(R.id.select_contact_phone);
        deleteButton = findViewById(R.id.organization_delete_btn);
        ocrButton = findViewById(R.id.select_image_ocr);

        // initData reads these view fields, so they must be bound before it runs.
        setOnClickListener(nameView, codeView, contactNameView, contactPhoneView, ocrButton, deleteButton);
    }

    @Override
    public void onRightClick(TitleBar titleBar) {
        submit();
    }

    /**
     * A successful scan goes through the same validation and decode path as any other scan result;
     * a failure only shows its message.
     */
    @Override
    public ScanResultListener getScanListener() {
        return new ScanResultListener() {
            @Override
            public void onSuccess(String content) {
                handleScanResult(content);
            }

            @Override
            public void onFailed(String message) {
                showMessage(message);
            }
        };
    }

    @Override
    public void onClick(View view) {
        // In edit mode a click on codeView matches no branch and does nothing, so the code cannot
        // be changed there.
        if (view == ocrButton) {
            requestScan(false);
            return;
        } else if (view == nameView) {
            showInputDialog(nameView);
            return;
        } else if (view == deleteButton) {
            showConfirmDialog(getString(R.string.common_delete_dialog_title), getString(R.string.common_delete),
                    (dialog, which, text) -> deleteOrganization());
            return;
        } else if (view == codeView && isCreateMode) {
            showCodeDialog();
            return;
        } else if (view == contactNameView) {
            showInputDialog(contactNameView);
            return;
        } else if (view == contactPhoneView) {
            showInputDialog(contactPhoneView);
            return;
        }
    }

    /**
     * Unlike showInputDialog, the listener also stores the entered text in organizationCode, which
     * is the value submit validates and sends.
     */
    public final void showCodeDialog() {
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(getContext());
        builder.titleView.setText(codeView.getTitle());
        builder = builder.setContent(codeView.getValue());
        builder.inputView.setHint(getResources().getString(R.string.input_hint));
        builder = builder.setCancelable(false);
        builder.listener = (source, text) -> {
            organizationCode = text;
            codeView.setValue(text);
        };
        builder.show();
    }

    /**
     * Writes the entered text back to the view it was opened for; submit later reads the name and
     * contact values from these views.
     */
    public final void showInputDialog(SelectView selectView) {
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(getContext());
        builder.titleView.setText(selectView.getTitle());
        builder = builder.setContent(selectView.getValue());
        builder.inputView.setHint(getResources().getString(R.string.input_hint));
        builder = builder.setCancelable(false);
        builder.listener = (source, text) -> selectView.setValue(text);
        builder.show();
    }

    public final void updateStatusView() {
        // The card is hidden in create mode, when there is no bean, or when the status is 0.
        if (isCreateMode || organization == null || organization.getPurchaseStatus() == 0) {
            statusContainer.setVisibility(View.GONE);
            return;
        }

        statusContainer.setVisibility(View.VISIBLE);
        int purchaseStatus = organization.getPurchaseStatus();
        String statusText = Constants.OrganizationVIPStatus.get(purchaseStatus);
        // The icon's current drawable is tinted according to the status.
        Drawable foregroundDrawable = statusIcon.getDrawable();
        // Status 2 tints with the accent color and shows "will expire on" plus the valid-to date.
        // Status 1 tints gray and shows "expired on" plus that date. Status 3 tints with the
        // accent color and keeps the text from Constants. Any other nonzero status clears the icon
        // and keeps the Constants text.
        switch (purchaseStatus) {
            case 2:
                foregroundDrawable = ImageUtils.tintList(foregroundDrawable, getResources().getColorStateList(R.color.common_accent_color));
                statusText = String.format("将于 %s 到期", organization.getValidToDate());
                break;
            case 1:
                foregroundDrawable = ImageUtils.tintList(foregroundDrawable, getResources().getColorStateList(R.color.wf_gray_color));
                statusText = String.format("已于 %s 到期", organization.getValidToDate());
                break;
            case 3:
                foregroundDrawable = ImageUtils.tintList(foregroundDrawable, getResources().getColorStateList(R.color.common_accent_color));
                break;
            default:
                foregroundDrawable = null;
        }

        statusIcon.setImageDrawable(foregroundDrawable);
        statusView.setValue(statusText);
    }

    /**
     * Static bridges let the separate listener classes reach the screen's handlers. The code one
     * does what showCodeDialog's listener does; confirmDelete uses only the activity.
     */
    public static void forwardScanResult(OrganizationActivity activity, String result) {
        activity.handleScanResult(result);
    }

    /**
     * Does the same as showInputDialog's listener; the source argument is not used.
     */
    public static void setViewText(SelectView selectView, InputSource source, String text) {
        selectView.setValue(text);
    }

    public static void forwardCodeInput(OrganizationActivity activity, InputSource source, String code) {
        activity.organizationCode = code;
        activity.codeView.setValue(code);
    }

    public static void confirmDelete(OrganizationActivity activity, InputSource source, int which, String text) {
        activity.deleteOrganization();
    }

    private void handleScanResult(String content) {
        // Content that fails the check shows an unsupported-content message and sends no request.
        if (OcrHelper.isScIdValid(content)) {
            decodeScanResult(content);
        } else {
            showMessage(getString(R.string.un_support_match));
        }
    }

    public final void decodeScanResult(String content) {
        // The scanned content is passed to the decode API through two separate setters.
        new DecodeOrganizationRequest(this)
            .api(new OrganizationDecodeApi()
                .setExtraContent(content)
                .setZ(content)
            ).request(new ApiCallback<HttpData<OrganizationDecodeBean>>(this) {

                @Override
                public void onEnd(Call call) {
                    OrganizationActivity.this.hideLoading();
                }

                @Override
                public void onStart(Call call) {
                    // The loading indicator appears only after a delay and is hidden in onEnd.
                    OrganizationActivity.this.showLoadingAfterDelay("正在识别");
                }

                @Override
                public void onSucceed(HttpData<OrganizationDecodeBean> result) {
                    OrganizationDecodeBean data = result.getData();
                    // A response without data leaves every field unchanged.
                    if (data != null) {
                        // organizationCode is overwritten even when the decoded code is empty, and
                        // submit will then reject the form until a code is entered.
                        organizationCode = data.getUniScID();
                        codeView.setValue(StringUtils.defaultIfEmpty(organizationCode, ""));
                        nameView.setValue(StringUtils.defaultIfEmpty(data.getEntName(), ""));
                    }
                }
            });
    }

    public final void submit() {
        String name, contactName, contactPhone;
        // Name and contacts come from the views. The code comes from organizationCode, so text
        // shown in codeView counts only if one of its setters also updated that field.
        name = String.valueOf(nameView.getValue());
        contactName = String.valueOf(contactNameView.getValue());
        contactPhone = String.valueOf(contactPhoneView.getValue());
        // Name and code are required, while the contact fields may be empty; the name is checked
        // first, so its message wins when both are missing.
        if (StringUtils.isEmpty(name)) {
            showMessage("请填写组织名称！");
            return;
        }
        if (StringUtils.isEmpty(organizationCode)) {
            showMessage("请填写组织代码！");
            return;
        }
        if (isCreateMode) {
            createOrganization(organizationCode, name, contactName, contactPhone);
        } else {
            updateOrganization(organizationCode, name, contactName, contactPhone);
        }
    }

    public final void createOrganization(String code, String name, String contactName, String contactPhone) {
        // Whitespace is stripped before the credit-code check, and the code is uppercased only
        // after it passes, so the request carries the stripped, uppercased form.
        code = StringUtils.removeWhitespace(code);
        if (!CreditCodeUtils.isValidCreditCode(code)) {
            showMessage(ResourceUtils.getString(R.string.organization_valid_error));
            return;
        }
        code = code.toUpperCase();
        new CreateOrganizationRequest(this)
            .api(new OrganizationOperationApi()
                .setOrganizationCode(code)
                .setOrganizationName(name)
                .setContactName(contactName)
                .setContactNumber(contactPhone)
            ).request(new ApiCallback<HttpData<OrganizationBean>>(this) {
                @Override
                public void onSucceed(HttpData<OrganizationBean> result) {
                    // finishWithResult sets RESULT_OK, which is what triggers the callback
                    // registered in start.
                    OrganizationActivity.this.finishWithResult("企业注册成功！");
                }
            });
    }

    public final void updateOrganization(String code, String name, String contactName, String contactPhone) {
        // No credit-code check or uppercasing is done here; the code was supplied when the record
        // was created.
        code = StringUtils.removeWhitespace(code);
        new UpdateOrganizationRequest(this)
            .api(new OrganizationOperationApi()
                .setOriginOrganizationCode(code)
                .setOrganizationCode(code)
                .setOrganizationName(name)
                .setContactName(contactName)
                .setContactNumber(contactPhone)
            ).request(new ApiCallback<HttpData<OrganizationBean>>(this) {
                @Override
                public void onSucceed(HttpData<OrganizationBean> result) {
                    OrganizationActivity.this.finishWithResult("修改企业信息成功！");
                }
            });
    }

    public final void deleteOrganization() {
        new DeleteOrganizationRequest(this)
            .api(new OrganizationOperationApi()
                .setOriginOrganizationCode(organizationCode)
            ).request(new ApiCallback<HttpData<OrganizationBean>>(this) {
                @Override
                public void onSucceed(HttpData<OrganizationBean> result) {
                    OrganizationActivity.this.showMessage("删除成功！");
                    // Setting RESULT_OK lets the caller's callback from start run after a delete,
                    // just as after a save.
                    OrganizationActivity.this.setResult(RESULT_OK);
                    OrganizationActivity.this.finish();
                }
            });
    }

    /**
     * Sets the result before finishing, and an empty message falls back to a generic success text.
     */
    public final void finishWithResult(String message) {
        setResult(RESULT_OK);
        showMessage(StringUtils.isEmpty(message) ? "操作成功！" : message);
        finish();
    }

    /**
     * Called by start only when this screen finishes with RESULT_OK, after a create, update or
     * delete succeeds.
     */
    public interface ResultCallback {
        void onSuccess();
    }
}
