/*
 * Declares switching of the sniffer and read LEDs, buzzer, and numbered LEDs.
 */
package app.hardware;

public interface IndicatorControl {
    void ledSnifferOn();

    void ledSnifferOff();

    void ledReadOn();

    void ledReadOff();

    void buzzerOn();

    void buzzerOff();

    void setLed(int index, boolean on);
}
