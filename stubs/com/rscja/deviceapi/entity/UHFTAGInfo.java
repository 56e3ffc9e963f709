// Stand-in for the Chainway device SDK's UHFTAGInfo (com.rscja.deviceapi.entity, not served by any
// registry): one UHF tag read, with its EPC, TID and signal strength (RSSI as text, e.g. "-63.45").
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private final String epc;
    private final String tid;
    private final String rssi;

    public UHFTAGInfo(String epc, String tid, String rssi) {
        this.epc = epc;
        this.tid = tid;
        this.rssi = rssi;
    }

    public String getEPC() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public String getRssi() {
        return rssi;
    }
}
