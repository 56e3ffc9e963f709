package com.syrovia.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The message broadcasts that LogReceiver reads: the intent extra extraKey holds a ParcelMessage
 * whose JSON starts with a MessageHeader; type 95 carries a PackageMessage, type 91 a
 * PaperMessage.
 */
public class MessageHelper {
    public static final AppLogger LOG = AppLogger.get("DzMessage");

    public static final String extraKey = "com.syrovia.common.MessageHelper.message";

    public static final int TYPE_PAPER = 91;
    public static final int TYPE_PACKAGE = 95;

    /** Paper status that starts paperStatusTask. */
    public static final int PAPER_STATUS_REPORT = 5;

    public static PaperStatusTask paperStatusTask = null;

    public static class ParcelMessage implements Parcelable {
        public String json;

        public ParcelMessage(String json) {
            this.json = json;
        }

        protected ParcelMessage(Parcel in) {
            json = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(json);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ParcelMessage> CREATOR = new Creator<ParcelMessage>() {
            @Override
            public ParcelMessage createFromParcel(Parcel in) {
                return new ParcelMessage(in);
            }

            @Override
            public ParcelMessage[] newArray(int size) {
                return new ParcelMessage[size];
            }
        };
    }

    public static class MessageHeader {
        public int type;
    }

    public static class PackageMessage extends MessageHeader {
        public String packageName;
        public String data;
    }

    public static class PaperMessage extends MessageHeader {
        public int status;
    }

    /** Data another program sent to this package; the receiver only logs it. */
    public static void handleData(String data) {
        LOG.info("Package data received: " + data);
    }

    /** Logs the paper state that a status-5 message reported. */
    public static class PaperStatusTask implements Runnable {
        @Override
        public void run() {
            MessageHelper.PaperMessage info = paper.PaperState.paperInfo;
            LOG.info("Paper status: " + (info == null ? "unknown" : String.valueOf(info.status)));
        }
    }
}
