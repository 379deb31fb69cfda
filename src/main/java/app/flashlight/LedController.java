/*
 * A single shared instance sets IR and UV LED brightness by writing a decimal number to the sysfs
 * brightness file of each LED. Each public method passes a path, a LedState ordinal and a value to
 * writeValue, which forces 0 for DISABLE and reports whether the write and close completed without
 * IOException.
 */
package app.flashlight;

import util.Logger2;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class LedController {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static LedController instance = new LedController();

    public static LedController getInstance() {
        return instance;
    }

    private LedController() {
    }

    public enum LedState {
        DISABLE, ENABLE
    }

    private boolean writeValue(String path, int state, int value) {
        BufferedWriter bw = null;
        FileWriter fw = null;
        boolean success = false;
        // DISABLE's ordinal is 0, so any disable call writes "0" whatever value it passes.
        if (state == LedState.DISABLE.ordinal()) {
            value = 0;
        }
        try {
            fw = new FileWriter(path);
            bw = new BufferedWriter(fw);
            bw.write(String.valueOf(value));
            // Closing here flushes the buffered text and also closes the FileWriter; the later
            // closes in finally then have no effect on the closed streams.
            bw.close();
            // Set only after close, so a failure while flushing still returns false.
            success = true;
            Logger2.info("write success to value=" + value + " to " + path);
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.error("can't write the " + path);
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }

    public boolean disableIrLed() {
        return writeValue("/sys/class/leds/ir_led/brightness", LedState.DISABLE.ordinal(), 0);
    }

    public boolean enableIrLed(int value) {
        return writeValue("/sys/class/leds/ir_led/brightness", LedState.ENABLE.ordinal(), value);
    }

    public boolean disableUvLed() {
            return writeValue("/sys/class/leds/uv_led/brightness", LedState.DISABLE.ordinal(), 0);
    }

    public boolean enableUvLed(int value) {
        return writeValue("/sys/class/leds/uv_led/brightness", LedState.ENABLE.ordinal(), value);
    }
}
