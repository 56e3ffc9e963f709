/*
 * Drives a UHF RFID reader through the RFIDWithUHFUART API. open() obtains the reader and
 * initialises it on a background thread. startReading() begins an inventory and a worker thread
 * that forwards each buffered tag to messageHandler; five seconds later the inventory stops and
 * the collected tags go to the caller's handler. Tags are deduplicated by EPC in epcList, kept in
 * step with tagList, and their RSSI strings are scaled to 0 to 100.
 */
package app.uhf;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DecimalUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.HandlerUtils;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

import reader.ReaderBase;

import model.UhfTag;

import java.util.ArrayList;
import java.util.List;

public class UhfTagScanner extends ReaderBase {

    public RFIDWithUHFUART reader ;
    public Handler callbackHandler = null;

    public List<String> epcList = new ArrayList<>();//单标签唯一识别
    /**
     * This is volatile because TagReadThread polls it while the delayed main-handler task clears
     * it.
     */
    public volatile boolean running = false;
    public List<UhfTag> tagList = new ArrayList<>();

    public int highPower = 30;//高功率

    public int lowPower = 5;//小功率

    public int frequencyMode = 8;

    @Override
    public void release() {
        if (reader != null) {
            reader.free();
        }
    }

    @Override
    public ReaderBase open() {

        // Only devices whose Build.MANUFACTURER matches the expected value, ignoring case, go on;
        // others get null with reader left unset.
        String manufacturer = Build.MANUFACTURER;
        if (!StringUtils.equalsIgnoreCase(manufacturer,"DeTonger"))
        {
            return null;
        }
        try {
            reader = RFIDWithUHFUART.getInstance();
        } catch (Exception ex) {
            return null;
        }

        // Initialisation runs off the calling thread, and open() returns null at once, so the
        // reader may not be set up yet when startReading is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //init
                reader.init();
                if (reader.isPowerOn()) {
                    ConnectionStatus connectionStatus = reader.getConnectStatus();
                    // Claims ReaderBase.activeReader only if the reader is connected and no other
                    // reader already holds the slot.
                    if (connectionStatus == ConnectionStatus.CONNECTED && ReaderBase.activeReader == null) {
                        activeReader = UhfTagScanner.this;
                    }
                }
                //set default
                reader.setEPCAndTIDMode();
                reader.setPower(highPower);
                reader.setFrequencyMode(frequencyMode);
            }
        }).start();
        return null;
    }

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Each message carries one UHFTAGInfo posted by TagReadThread.
            UHFTAGInfo uhftagInfo =(UHFTAGInfo)message.obj;
            addTag(uhftagInfo);
            return true;
        }
    });

    @Override
    public void startReading(Handler handler) {
        if (callbackHandler == null || callbackHandler !=  handler)
        {
            callbackHandler = handler;
        }
        if (reader !=null) {
            reader.startInventoryTag();
        }
        // running is set before the worker starts, so its loop does not exit at once. The lists
        // are replaced rather than cleared, so a list sent in an earlier result is left untouched.
        running = true;
        epcList = new ArrayList<>();
        tagList = new ArrayList<>();
        if (reader != null) {
            new TagReadThread().start();
        }

        // After 5000 ms the worker loop is stopped, the inventory ends and the results are
        // delivered; if reader is null nothing is sent.
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                running = false;
                if (reader!=null) {
                    reader.stopInventory();
                    notifyTagList();
                }
            }
        }, 5000);
    }

    @Override
    public void restoreHighPower() {
        if (reader !=null) {
            int power = reader.getPower();
            // Calls setPower only when the level differs, avoiding a redundant write.
            if (power != highPower) {
                reader.setPower(highPower);
            }
        }
    }

    @Override
    public void restoreLowPower() {
        if (reader !=null) {
            int power = reader.getPower();
            if (power != lowPower) {
                reader.setPower(lowPower);
            }
        }
    }

    @Override
    public void setPowerLevel(int power) {
        if (reader !=null) {
            int currentPower = reader.getPower();
            if (currentPower != power) {
                reader.setPower(power);
            }
        }
    }

    public class TagReadThread extends Thread {
        @Override
        public void run() {
            // Polls the reader buffer continuously while running; a null read means nothing is
            // buffered yet.
            while (running) {
                UHFTAGInfo uhftagInfo = reader.readTagFromBuffer();
                if (uhftagInfo != null) {
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = uhftagInfo;
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }


    public final void addTag(UHFTAGInfo uhftagInfo) {
        if (StringUtils.isEmpty(uhftagInfo.getEPC())) {
            return;
        }
        // The first read of an EPC is kept; later reads of the same EPC, even with a stronger
        // RSSI, are ignored.
        if (indexOfEpc(uhftagInfo.getEPC()) == -1) {
            epcList.add(uhftagInfo.getEPC());
            int rssi = convertRssi(uhftagInfo.getRssi());
            UhfTag uhfTag = new UhfTag(uhftagInfo.getEPC(), uhftagInfo.getTid(), rssi);
            tagList.add(uhfTag);
        }
    }

    public final int indexOfTag(List<String> epcs, String epc) {
        int i = 0;
        int j = -1;
        // Each pass checks index i from the front and k from the back. For example, size 5
        // compares 0 and 4, then 1 and 3, then 2 alone, because i == k skips the second check.
        int k = epcs.size() - 1;
        // search from both ends towards the middle
        while ((i <= k)) {
            j = i;
            if (isSameEpc(epcs.get(j), epc)) {
                return i;
            }
            if (i != k && (isSameEpc(epcs.get(k), epc))) {
                return k;
            }
            i += 1;
            k -= 1;
        }
        return -1;
    }

    public final int indexOfEpc(String epc) {
        if (StringUtils.isEmpty(epc)) {
            return -1;
        }
        return indexOfTag(epcList, epc);
    }

    public final boolean isSameEpc(String epc1, String epc2) {
        if (epc1.length() != epc2.length()) {
            return false;
        }
        // The hash comparison rejects most mismatches cheaply; equal hashes still need the full
        // character comparison below.
        if (epc1.hashCode() != epc2.hashCode()) {
            return false;
        }
        char[] chars1 = epc1.toCharArray();
        char[] chars2 = epc2.toCharArray();
        int i = chars1.length;
        int j = 0;
        while (j < i) {
            if (chars1[j] != chars2[j]) {
                return false;
            }
            j += 1;
        }
        return true;
    }

    public final int convertRssi(String rssi) {
        if (StringUtils.isEmpty(rssi)) {
            return 0;
        }

        //去掉小数部分
        int beginIndex = rssi.length()-2;
        int endIndex = rssi.length();
        // Expects two digits after a decimal point. For "-58.30", jishu is the last two characters
        // (30) and rssi0 is the part before the point (-58); a shorter string throws from
        // substring.
        int jishu =  Integer.parseInt(rssi.substring(beginIndex, endIndex));


        int beginIndex1 = 0;
        int endIndex1 = rssi.length()-3;
        int rssi0 = Integer.parseInt(rssi.substring(beginIndex1, endIndex1));
        int rssi1 = 0;
        if (jishu > 5) {
            rssi1 = rssi0 -1;
        }
        else
        {
            rssi1 = rssi0 +1;
        }

        // rssi1 is clamped to -75..-25, so after +76 rssiVal is 1..51, and 51/47 would give 108
        // before Math.min caps it at 100. For example, "-58.30" gives -59, then 17, then 17/47 ≈
        // 0.3617, so 36.
        int minRssi = -25;
        int maxRssi = -75;
        int rssiVal = 0;
        if (rssi1 < minRssi) {
            if (rssi1 > maxRssi) {
                rssiVal = rssi1;
            } else {
                rssiVal = maxRssi;
            }
        } else {
            rssiVal = minRssi;
        }
        rssiVal += 76;

        return Math.min(100, (int) DecimalUtils.multiply(DecimalUtils.divide(rssiVal, 47, 4), 100.0));
    }

    public final void notifyTagList()
    {
        // A non-empty result goes in a Bundle under "chooseUHFResult"; an empty list sends message
        // 0 directly. Both paths need callbackHandler, which startReading sets.
        if (!ArrayUtil.isEmpty(tagList))
        {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // The cast relies on tagList being an ArrayList, as every assignment in this
                    // class makes it.
                    bundle.putParcelableArrayList("chooseUHFResult", (ArrayList<UhfTag>)tagList);
                    msg.setData(bundle);
                    callbackHandler.sendMessage(msg);
                }
            });
        }
        else
        {
            callbackHandler.sendEmptyMessage(0);
        }

    }
}
