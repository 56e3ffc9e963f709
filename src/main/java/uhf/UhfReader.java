package uhf;

import android.os.Handler;

/**
 * A UHF tag reader module. getReader opens it and returns it, or null when the device has none;
 * startRead reports the tags read to the handler: a message whose data holds the
 * ArrayList&lt;UhfTag&gt; "chooseUHFResult", or an empty message 0 when none was read.
 */
public abstract class UhfReader {
    public abstract UhfReader getReader();

    public abstract void close();

    public abstract void startRead(Handler handler);

    public abstract void setMaxPower();

    public abstract void setMinPower();

    public abstract void setPower(int power);
}
