/*
 * Abstract list row showing one printer's name, link label, signal icon, address and, once
 * connected, a table of details. initView inflates the row if needed and looks up every view on
 * each call. It fills them from the final printer and enabled fields and the static showSignal and
 * showAddress flags. Subclasses supply the signal input through getSignalLevel, which feeds
 * PrinterConnector's grading into the rssiIcons table.
 */
package app.printer.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.PrinterUtils;
import com.syrovia.printer.PrinterConnector;
import com.syrovia.view.ViewHelper;
import com.syrovia.view.menu.CustomMenuItem;

import com.syrovia.printer.R;

/**
 * @ClassName: PrinterInfoItem
 * @Description:打印机信息
 */
@SuppressLint("InflateParams")
public abstract class PrinterInfoItem extends CustomMenuItem {
    /**
     * Icon per signal grade, indexed by grade plus one; index 0 holds 0 rather than a drawable id,
     * so a grade of -1 lands there.
     */
    public static final int[] rssiIcons = new int[] {
            0,
            R.drawable.printer_rssi_0,
            R.drawable.printer_rssi_1,
            R.drawable.printer_rssi_2,
            R.drawable.printer_rssi_3,
            R.drawable.printer_rssi_4,
            R.drawable.printer_rssi_5,
    };

    /**
     * Static, so the flag is shared by every row and applies to rows bound after it changes.
     */
    public static boolean showSignal;
    public static boolean showAddress;    //是否显示打印机地址的类型
    public final DzPrinterInfo printer;
    /**
     * When true, the row is labeled USB, and the address type and signal icon are not shown.
     */
    public final boolean enabled;

    /**
     * printer must be non-null, since its shown name is read for the menu title before it is
     * stored.
     */
    public PrinterInfoItem(DzPrinterInfo printer, boolean enabled) {
        super(null, printer.getShownName());
        this.printer = printer;
        this.enabled = enabled;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    public abstract Integer getSignalLevel();

    @Override
    public View initView(View convertView, ViewGroup parent) {
        // Rows are inflated without a parent, hence the suppressed lint warning. There is no view
        // holder, so every view is looked up on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_printer, null);
        }

        TableRow trConnectTime = (TableRow) convertView.findViewById(R.id.tr_item_connect_time);
        TableRow trPrinterType = (TableRow) convertView.findViewById(R.id.tr_item_printer_type);
        TableRow trSoftVersion = (TableRow) convertView.findViewById(R.id.tr_item_printer_softversion);
        TableRow trHardVersion = (TableRow) convertView.findViewById(R.id.tr_item_printer_hardversion);
        TableRow trPower = (TableRow) convertView.findViewById(R.id.tr_item_printer_power);
        TableRow trCharge = (TableRow) convertView.findViewById(R.id.tr_item_printer_charge);
        TableRow trStatus = (TableRow) convertView.findViewById(R.id.tr_item_printer_status);

        TextView txtName = (TextView) convertView.findViewById(R.id.txt_item_printer_name);
        TextView txtBtType = (TextView) convertView.findViewById(R.id.txt_item_printer_bttype);
        ImageView imgRssi = (ImageView) convertView.findViewById(R.id.img_item_printer_rssi);

        TextView txtConnectTime = (TextView) convertView.findViewById(R.id.txt_item_connect_time);
        TextView txtPrinterType = (TextView) convertView.findViewById(R.id.txt_item_printer_type);
        TextView txtAddress = (TextView) convertView.findViewById(R.id.txt_item_printer_address);
        TextView txtSoftVersion = (TextView) convertView.findViewById(R.id.txt_item_printer_softversion);
        TextView txtHardVersion = (TextView) convertView.findViewById(R.id.txt_item_printer_hardversion);
        TextView txtPower = (TextView) convertView.findViewById(R.id.txt_item_printer_power);
        TextView txtCharge = (TextView) convertView.findViewById(R.id.txt_item_printer_charge);
        TextView txtStatus = (TextView) convertView.findViewById(R.id.txt_item_printer_status);

        // A view lacking the name field yields null instead of a row.
        if (txtName == null) {
            return null;
        }

        // The name line uses mDeviceName directly, while the menu title uses getShownName.
        ViewHelper.setTextObject(txtName, printer.mDeviceName);
        // enabled overrides both static flags: the label is always the USB string and the signal
        // icon is hidden.
        if (enabled) {
            ViewHelper.setTextObject(txtBtType, R.string.str_usb);
            txtBtType.setVisibility(View.VISIBLE);
            imgRssi.setVisibility(View.GONE);
        } else {
            if (showAddress) {
                ViewHelper.setTextObject(txtBtType, printer.getAddressType());
                txtBtType.setVisibility(View.VISIBLE);
            } else {
                txtBtType.setVisibility(View.GONE);
            }
            if (showSignal) {
                // The grade is shifted by one to index rssiIcons; any result outside 0 to 6 clears
                // the image instead of reading past the array.
                int level = PrinterConnector.PrinterAddress.rssiGrade(getSignalLevel()) + 1;
                if (level >= 0 && level < rssiIcons.length) {
                    ViewHelper.setImageObject(imgRssi, rssiIcons[level]);
                } else {
                    ViewHelper.setImageObject(imgRssi, null);
                }
                imgRssi.setVisibility(View.VISIBLE);
            } else {
                imgRssi.setVisibility(View.GONE);
            }
        }

        // The address is filled in whether or not showAddress is set; that flag only governs the
        // address-type label.
        ViewHelper.setTextObject(txtAddress, printer.mDeviceAddress);
        // Only a connected printer shows the detail rows; a disconnected one hides all seven,
        // including status.
        if (printer.isConnected()) {
            trConnectTime.setVisibility(View.VISIBLE);
            ViewHelper.setTextObject(txtConnectTime, printer.getShownConnectTime());
            trPrinterType.setVisibility(View.VISIBLE);
            ViewHelper.setTextObject(txtPrinterType, PrinterUtils.getPrinterTypeName(printer.mDeviceType));
            trSoftVersion.setVisibility(View.VISIBLE);
            ViewHelper.setTextObject(txtSoftVersion, printer.mSoftwareVersion);
            trHardVersion.setVisibility(View.VISIBLE);
            ViewHelper.setTextObject(txtHardVersion, printer.mHardwareVersion);
            trPower.setVisibility(View.VISIBLE);
            // Power is shown as a percentage, so 85 becomes 85%.
            ViewHelper.setTextObject(txtPower, printer.getPowerPercentValue() + "%");
            trCharge.setVisibility(View.VISIBLE);
            ViewHelper.setTextObject(txtCharge, printer.getChargeStatus());
            String status = printer.getPrinterStatus();
            // An empty status hides the status row.
            if (!StringUtils.isEmpty(status)) {
                trStatus.setVisibility(View.VISIBLE);
                ViewHelper.setTextObject(txtStatus, status);
            } else {
                trStatus.setVisibility(View.GONE);
            }
        } else {
            trConnectTime.setVisibility(View.GONE);
            trPrinterType.setVisibility(View.GONE);
            trSoftVersion.setVisibility(View.GONE);
            trHardVersion.setVisibility(View.GONE);
            trPower.setVisibility(View.GONE);
            trCharge.setVisibility(View.GONE);
            trStatus.setVisibility(View.GONE);
        }

        return convertView;
    }

}
