/*
 * Renders the connected printer as a row with status, name, a battery bar and action buttons.
 * initView inflates or reuses the row, keeps a ConnectedViewHolder in its tag and fills each part
 * from the printer field. showDetails decides whether the light and more-information buttons
 * appear. The more-information and disconnect buttons call onMoreInfo and onDisconnect, which do
 * nothing here and can be overridden by subclasses.
 */
package app.printer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.CustomMenuItem;

import com.syrovia.printer.R;

public class ConnectedPrinterItem extends CustomMenuItem {
	
	public DzPrinterInfo printer;
	/**
	 * When true, the light and more-information controls are shown and wired; otherwise they are
	 * hidden.
	 */
	public boolean showDetails;
	
	public ConnectedPrinterItem(DzPrinterInfo printer, boolean showDetails) {
		super(null, null);
		this.printer = printer;
		this.showDetails = showDetails;
	}

	@Override
	public View initView(View convertView, ViewGroup parent) {
		ConnectedViewHolder holder;
		if (convertView != null) {
			holder = (ConnectedViewHolder) convertView.getTag();
		} else {
			holder = new ConnectedViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_printer_connected, parent, false);
			convertView.setTag(holder);
		}
		
		holder.statusView = (TextView) convertView.findViewById(R.id.printer_status_view);
		holder.nameView = (TextView) convertView.findViewById(R.id.printer_name_view);
		holder.powerLeftView = convertView.findViewById(R.id.printer_power_left_view);
		holder.powerRightView = convertView.findViewById(R.id.printer_power_right_view);
		holder.lightButton = convertView.findViewById(R.id.btn_printer_light);
		holder.chargingView = (ImageView) convertView.findViewById(R.id.view_charging);
		holder.moreButton = (TextView) convertView.findViewById(R.id.btn_more_view);
		holder.moreInfoLine = convertView.findViewById(R.id.more_information_line);
		holder.disconnectButton = (TextView) convertView.findViewById(R.id.btn_disconnect_view);
		
		// With no printer, the row is returned without filling any of the fields below.
		if (printer == null) {
			return convertView;
		}
		
		if (holder.statusView != null) {
			String status = printer.getPrinterStatus();
			
			// Status text is red unless it equals the localized normal string, compared
			// case-insensitively, in which case it is gray.
			int colorId = R.color.battery_red;

			if (StringUtils.equalsIgnoreCase(ResourceUtils.getString(R.string.str_normal), status)) {
				colorId = R.color.MY_GRAY_COLOR;
			}


			holder.statusView.setText(printer.getPrinterStatus());
			holder.statusView.setTextColor(ResourceUtils.getColor(colorId));
		}
		
		if (holder.nameView != null && !StringUtils.isEmpty(printer.mDeviceName)) {
			holder.nameView.setText(printer.getShownDeviceName());
		}
		
		// The battery bar is two zero-width views split by layout weight. A power of 70 gives
		// weights 70 and 30; charging forces 100 and 0 so the bar shows full.
		int power = printer.getPowerPercentValue();
		int nopower = 100 - power;
		if (printer.isCharging()) {
			holder.chargingView.setVisibility(View.VISIBLE);
			power = 100;
			nopower = 0;
		} else {
			holder.chargingView.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, power);
		holder.powerLeftView.setLayoutParams(leftParams);
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, nopower);
		holder.powerRightView.setLayoutParams(rightParams);
		// Fill colour follows the weight in use: 60 and above is rich, 20 to 59 is normal, below
		// 20 is less. While charging it is always rich, since power was forced to 100.
		if (power >= 60) {
			holder.powerLeftView.setBackgroundResource(R.drawable.shape_battery_power_rich);
		} else if (power >= 20) {
			holder.powerLeftView.setBackgroundResource(R.drawable.shape_battery_power_normal);
		} else {
			holder.powerLeftView.setBackgroundResource(R.drawable.shape_battery_power_less);
		}

		if (showDetails) {
			holder.lightButton.setVisibility(View.VISIBLE);
			if (holder.lightButton != null) {
				// On click, sends a newly allocated 35-byte buffer through the shared
				// BluetoothPrinter instance.
				holder.lightButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						byte[] data = new byte[35];
						BluetoothPrinter.getInstance().sendData(data);
					}
				});
			}
		} else {
			holder.lightButton.setVisibility(View.INVISIBLE);
		}
		
		if (showDetails && holder.moreButton != null) {
			holder.moreInfoLine.setVisibility(View.VISIBLE);
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.moreButton.setText(R.string.DzCommon_printer_more_information);
			// Listeners are set again on each bind, so a recycled row always calls back into the
			// item it currently shows.
			holder.moreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getPrinter hands the outer item's printer to the hook from inside the
					// anonymous listener.
					onMoreInfo(getPrinter(ConnectedPrinterItem.this));
				}
			});
		} else {
			holder.moreInfoLine.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);
		}
		
		if (holder.disconnectButton != null) {
			holder.disconnectButton.setText(R.string.DzCommon_printer_disconnect);
			holder.disconnectButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onDisconnect();
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Static accessor for an item's printer field; a null item throws NullPointerException.
	 */
	public static DzPrinterInfo getPrinter(ConnectedPrinterItem item) {
		return item.printer;
	}
	
	/**
	 * Hook for the more-information button; does nothing here, so a subclass overrides it to
	 * react.
	 */
	public void onMoreInfo(DzPrinterInfo printer) {
		
	}
	
	public void onDisconnect() {
		
	}
	
	public class ConnectedViewHolder {
		public TextView statusView;
		public TextView nameView;
		public View powerLeftView;
		public View powerRightView;
		public View lightButton;
		public ImageView chargingView;
		public TextView moreButton;
		public View moreInfoLine;
		public TextView disconnectButton;
	}
}
