// Stand-in for the Chainway device SDK's GpioInputState (com.rscja.deviceapi.entity, not served by any
// registry): the state (0 or 1) of one named GPIO input.
package com.rscja.deviceapi.entity;

public class GpioInputState {
    private final String name;
    private final int state;

    public GpioInputState(String name, int state) {
        this.name = name;
        this.state = state;
    }
}
