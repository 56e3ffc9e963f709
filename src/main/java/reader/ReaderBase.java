package reader;

import android.os.Handler;

/**
 * A UHF tag reader module. open starts it; the reader that has powered on and connected stands in
 * activeReader. startReading reports the tags read to the handler: a message whose data holds the
 * ArrayList&lt;UhfTag&gt; "chooseUHFResult", or an empty message 0 when none was read.
 */
public abstract class ReaderBase {
    public static ReaderBase activeReader;

    public abstract ReaderBase open();

    public abstract void release();

    public abstract void startReading(Handler handler);

    public abstract void restoreHighPower();

    public abstract void restoreLowPower();

    public abstract void setPowerLevel(int power);
}
