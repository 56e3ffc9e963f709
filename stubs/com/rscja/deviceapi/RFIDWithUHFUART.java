// Stand-in for the Chainway device SDK's RFIDWithUHFUART (com.rscja.deviceapi, not served by any
// registry), written from the project's callers. This device has no Chainway UHF module: getInstance
// throws ConfigurationException, and an instance, were one made, reports the module off and reads no tag.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

public class RFIDWithUHFUART {
    private RFIDWithUHFUART() {
    }

    public static RFIDWithUHFUART getInstance() throws ConfigurationException {
        throw new ConfigurationException("no Chainway UHF module on this device");
    }

    public boolean init() {
        return false;
    }

    public boolean free() {
        return false;
    }

    public boolean isPowerOn() {
        return false;
    }

    public ConnectionStatus getConnectStatus() {
        return ConnectionStatus.DISCONNECTED;
    }

    public boolean setEPCAndTIDMode() {
        return false;
    }

    public boolean setPower(int power) {
        return false;
    }

    public int getPower() {
        return -1;
    }

    public boolean setFrequencyMode(int mode) {
        return false;
    }

    public boolean startInventoryTag() {
        return false;
    }

    public boolean stopInventory() {
        return false;
    }

    public UHFTAGInfo readTagFromBuffer() {
        return null;
    }
}
