// Stand-in for the Chainway device SDK's ConfigurationException (com.rscja.deviceapi.exception, not
// served by any registry): thrown when this device has no Chainway hardware to configure.
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
