// Stand-in for the Chainway device SDK's ConnectionStatus (com.rscja.deviceapi.interfaces, not served
// by any registry).
package com.rscja.deviceapi.interfaces;

public enum ConnectionStatus {
    CONNECTED,
    DISCONNECTED
}
