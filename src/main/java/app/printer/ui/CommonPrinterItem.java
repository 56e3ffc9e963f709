/*
 * Renders one printer as a non-clickable list row. initView reuses or inflates the row and keeps a
 * CommonViewHolder in the view's tag. It then fills the name, connection icon, optional connect
 * time and a signal label from the printer field. The signal label comes from getRssi, run through
 * rssiToLevel into one of three levels or hidden.
 */
package app.printer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrovia.common.StringUtils;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.CustomMenuItem;

import java.util.Date;

import com.syrovia.printer.R;

public class CommonPrinterItem extends CustomMenuItem {
	
	/**
	 * Printer shown by this row; if it is null or has no device name, initView leaves the row
	 * unfilled.
	 */
	public DzPrinterInfo printer;
	
	/**
	 * Maps an RSSI in dBm to a level: -55 gives 1, -70 gives 2 and -85 gives 3. Null, 0 or above,
	 * below -100, or -91 to -100 all give -1, which initView treats as hiding the label.
	 */
	public static int rssiToLevel(Integer rssi) {
		// RSSI无效时返回-1
		if (rssi == null || rssi >= 0 || rssi < -100) return -1;
		// RSSI不小于-60时，返回1（"信号良好"）
		if (rssi >= -60) return 1;
		// RSSI不小于-75时，返回2（"信号一般"）
		if (rssi >= -75) return 2;
		// RSSI不小于-90时，返回3（"信号较弱"）
		if (rssi >= -90) return 3;
		return -1;
	}
	
	public CommonPrinterItem(DzPrinterInfo printer) {
		super(null, null);
		this.printer = printer;
	}
	
	@Override
	public boolean isClickable() {
		return false;
	}
	
	/**
	 * Supplies the RSSI for rssiToLevel; 0 maps to -1, so the signal label stays invisible unless
	 * a subclass returns a real reading.
	 */
	public Integer getRssi(DzPrinterInfo printer) {
		return 0;
	}

	@Override
	public View initView(View convertView, ViewGroup parent) {
		CommonViewHolder holder;
		// A recycled row already carries its holder in the tag, but the lookups below still run on
		// every bind and refresh the holder's views.
		if (convertView != null) {
			holder = (CommonViewHolder) convertView.getTag();
		} else {
			holder = new CommonViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_printer_common, parent, false);
			convertView.setTag(holder);
		}
		
		holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_printer_common);
		holder.printerLayout = (RelativeLayout) convertView.findViewById(R.id.printerLayout);
		holder.connectIcon = (ImageView) convertView.findViewById(R.id.icon_connect_type);
		holder.nameView = (AutoScaleTextView) convertView.findViewById(R.id.printer_name_view);
		holder.connectTimeView = (AutoScaleTextView) convertView.findViewById(R.id.connect_time_view);
		holder.rssiTitleView = (AutoScaleTextView) convertView.findViewById(R.id.rssi_title_view);
		holder.rssiTypeView = (AutoScaleTextView) convertView.findViewById(R.id.rssi_type_view);
		
		// With no printer or device name, the row is returned as inflated or recycled, with none
		// of the fields below set.
		if (printer == null || StringUtils.isEmpty(printer.mDeviceName)) {
			return convertView;
		}

		// With no connect time, the time line is hidden and the top and bottom padding are equal
		// (padding3). With a connect time, the top gets half of padding2 and the bottom the full
		// padding2.
		if (StringUtils.isEmpty(printer.mConnectTime)) {
			int paddingVertical = (int) ResourceUtils.getDimension(R.dimen.view_vertical_padding3);
			holder.printerLayout.setPadding(holder.printerLayout.getPaddingLeft(), paddingVertical, holder.printerLayout.getPaddingRight(), paddingVertical);
			holder.connectTimeView.setVisibility(View.GONE);
		} else {
			int paddingVertical = (int) ResourceUtils.getDimension(R.dimen.view_vertical_padding2);
			holder.printerLayout.setPadding(holder.printerLayout.getPaddingLeft(), (paddingVertical / 2), holder.printerLayout.getPaddingRight(), paddingVertical);
			holder.connectTimeView.setVisibility(View.VISIBLE);
			// The stored connect-time string is parsed, reformatted to minute precision and
			// prefixed with the localized connect-time label.
			Date date = DateTimeUtils.parseDateTime(printer.mConnectTime);
			String timeString = DateTimeUtils.formatDateInFormat(date, DateTimeUtils.TimeFormat.Minute);
			String text = String.format("%s %s", ResourceUtils.getString(R.string.DzCommon_item_connect_time), timeString);
			holder.connectTimeView.setText(text);
		}
		
		// Connect type 240 selects the Wi-Fi drawable; every other type gets the BLE drawable.
		if (printer.mConnectType == 240) {
			holder.connectIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.printer_wifi));
		} else {
			holder.connectIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.printer_ble));
		}
		
		holder.nameView.setText(printer.getShownDeviceName());
		
		holder.rssiTitleView.setText(R.string.DzCommon_printer_signal);

		int rexx = rssiToLevel(getRssi(printer));
		if (rexx < 0) {
			// INVISIBLE rather than GONE keeps the label's space in the layout.
			holder.rssiTypeView.setVisibility(View.INVISIBLE);
		} else {
			holder.rssiTypeView.setVisibility(View.VISIBLE);
			if (rexx == 1) {
				holder.rssiTypeView.setText(R.string.DzCommon_printer_signal_good);
				holder.rssiTypeView.setTextColor(ResourceUtils.getColor(R.color.battery_green));
			} else if (rexx == 2) {
				holder.rssiTypeView.setText(R.string.DzCommon_printer_signal_yiban);
				holder.rssiTypeView.setTextColor(ResourceUtils.getColor(R.color.battery_orange));
			} else {
				holder.rssiTypeView.setText(R.string.DzCommon_printer_signal_jiaoruo);
				holder.rssiTypeView.setTextColor(ResourceUtils.getColor(R.color.battery_red));
			}
		}
		
		return convertView;
	}
	
	public class CommonViewHolder {
		public LinearLayout itemLayout;
		public RelativeLayout printerLayout;
		public ImageView connectIcon;
		public AutoScaleTextView nameView;
		public AutoScaleTextView connectTimeView;
		public AutoScaleTextView rssiTitleView;
		public AutoScaleTextView rssiTypeView;
	}
}
