/*
 * Lists organizations with their name, partly masked code, print, scan and getSZSBMCount counts, a
 * purchase-status badge and a delete button. It highlights the row whose organization code matches
 * selectedOrganization. The match is by code, not by object identity, so a different bean with the
 * same code is still highlighted. The mode field controls the delete button: "select" and
 * "setDefault" hide it, and any other value shows it. setSelectedOrganization only stores the
 * bean, so visible rows change when they are next bound.
 */
package app.ui.select;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.ImageUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;

import app.base.BaseListAdapter;

/**
 * 组织列表适配器
 */
public final class OrganizationAdapter extends BaseListAdapter<OrganizationBean> {
	@Nullable
	public OrganizationBean selectedOrganization;
	/**
	 * 使用{@code select/setDefault}表示单选/设置为默认
	 */
	@NonNull
	public String mode;

	public OrganizationAdapter(Context context, @NonNull String mode, @Nullable OrganizationBean selected) {
		super(context);
		this.mode = mode;
		selectedOrganization = selected;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return createOrganizationHolder(parent, viewType);
	}

	@NonNull
	public OrganizationHolder createOrganizationHolder(@NonNull ViewGroup parent, int viewType) {
		return new OrganizationHolder();
	}

	public void setSelectedOrganization(@Nullable OrganizationBean selected) {
		selectedOrganization = selected;
	}

	/**
	 * 组织列表项持有者
	 */
	public final class OrganizationHolder extends BaseHolder {
		public final LinearLayout container;
		public final AppCompatTextView nameView;
		public final AppCompatImageView vipStatusView;
		public final AppCompatTextView codeView;
		public final AppCompatTextView printCountView;
		public final AppCompatTextView scanCountView;
		public final AppCompatTextView sbmCountView;
		public final AppCompatButton deleteButton;

		public OrganizationHolder() {
			super(R.layout.item_organization);
			container = findViewById(R.id.item_organization_container);
			nameView = findViewById(R.id.organization_name);
			vipStatusView = findViewById(R.id.organization_vip_status);
			codeView = findViewById(R.id.organization_code);
			printCountView = findViewById(R.id.organization_print_count);
			scanCountView = findViewById(R.id.organization_scan_count);
			sbmCountView = findViewById(R.id.organization_sbm_count);
			deleteButton = findViewById(R.id.organization_delete);
		}

		@Override
		public void bind(int position) {
			final OrganizationBean item = getItem(position);
			nameView.setText(StringUtils.defaultDashIfEmpty(item.getOrganizationName()));
			// The code is only ever displayed through StringUtils.maskPartial and is never set
			// raw.
			codeView.setText(StringUtils.maskPartial(item.getOrganizationCode(), 3, 3, 6));
			// Counts are converted with String.valueOf, so a zero shows as "0" rather than the
			// dash fallback the name field uses.
			printCountView.setText(String.valueOf(item.getPrintCount()));
			scanCountView.setText(String.valueOf(item.getScanCount()));
			sbmCountView.setText(String.valueOf(item.getSZSBMCount()));

			// A null selection skips the code comparison entirely. The else branch removes a
			// highlight that a recycled row may still carry.
			if (selectedOrganization != null && StringUtils.equalsNullSafe(selectedOrganization.getOrganizationCode(), item.getOrganizationCode())) {
				container.setBackground(ResourceUtils.getDrawable(R.drawable.item_selected_bg));
			} else {
				container.setBackground(null);
			}

			if (StringUtils.equalsNullSafe(mode, "select") || StringUtils.equalsNullSafe(mode, "setDefault"))
				deleteButton.setVisibility(View.GONE);
			else
				deleteButton.setVisibility(View.VISIBLE);

			// Status 0 hides the badge and status 1 tints it gray. Any other value, for example 2,
			// tints it with the accent color.
			if (item.getPurchaseStatus() == 0) {
				vipStatusView.setVisibility(View.GONE);
			} else {
				vipStatusView.setVisibility(View.VISIBLE);
				// The tint starts from the drawable currently in the view. The colors come from
				// the adapter's getResources() as ColorStateLists, and the drawable returned by
				// ImageUtils.tintList is set back on the view.
				final Drawable drawable = vipStatusView.getDrawable();
				final Drawable tintList = item.getPurchaseStatus() == 1
					? ImageUtils.tintList(drawable, OrganizationAdapter.this.getResources().getColorStateList(R.color.wf_gray_color))
					: ImageUtils.tintList(drawable, OrganizationAdapter.this.getResources().getColorStateList(R.color.common_accent_color));
				vipStatusView.setImageDrawable(tintList);
			}
		}
	}
}
