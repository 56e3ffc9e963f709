/*
 * Callback that receives an int state: STATE_IDLE 0 or STATE_ACTIVE 1.
 */
package com.syrovia.view;

public interface StateListener {
     int STATE_IDLE = 0;
     int STATE_ACTIVE= 1;
    void onStateChanged(int state);
}
