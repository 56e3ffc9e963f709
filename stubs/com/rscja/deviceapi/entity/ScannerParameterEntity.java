// Stand-in for the Chainway device SDK's ScannerParameterEntity (com.rscja.deviceapi.entity, not served
// by any registry): the scanner settings the project reads from its settings file.
package com.rscja.deviceapi.entity;

public class ScannerParameterEntity {
    private boolean releaseScanKeyOnStopScan;

    public void setReleaseScanKeyOnStopScan(boolean release) {
        releaseScanKeyOnStopScan = release;
    }
}
