/*
 * Declares what a printer link must provide: an address, a PrinterParam configuration, a
 * PackageReader.PackageDecoder listener, raw and DataPackage writes, options from a
 * ConnectionState, and disconnect. The nested callbacks carry data chunks, progress and flags, and
 * text messages.
 */
package com.syrovia.data;

import com.syrovia.printer.PrinterConnector.PrinterParam;
import com.syrovia.printer.Printer.ConnectionState;

public interface PrinterConnection {

	public void setAddress(String address);

	public String getAddress();

	public boolean isConnected();

	public boolean setConfig(PrinterParam config);

	public void setListener(PackageReader.PackageDecoder listener);

	public boolean write(byte[] data, int position, int length);

	public void send(DataPackage dp);

	public void setOptions(ConnectionState state);

	public void disconnect();

	public interface DataListener {
		public void onData(byte[] data, boolean last);
	}

	public interface StatusListener {
		public void onProgress(int state);

		public boolean onFlag(boolean flag);
	}

	public interface MessageListener {
		public void onMessage(String msg);
	}
}
