/*
 * Drives the UV and IR LEDs through LedController and keeps their state in public static flags
 * that any caller can read. startFlashing retries enabling the UV LED every 50 ms until it
 * succeeds, then runs a chain of delayed steps on one shared single-thread scheduler, each step
 * scheduling the next. disableUv acts only once uvActive is set, which happens 400 ms after the
 * LED is enabled, and clears both UV flags before switching the LED off. IR control is a plain
 * enable and a disable guarded by irActive.
 */
package app.flashlight;

import app.smartcard.SmartCardListener;
import util.Logger2;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class FlashController {
    /**
     * Set only in the 400 ms step of startFlashing, so during the first 400 ms disableUv returns
     * without touching the LED.
     */
    public static boolean uvActive;
    public static boolean flashing;
    public static boolean irActive;

    /**
     * One thread runs every scheduled step from every startFlashing call, so steps from
     * overlapping sequences run one after another, never in parallel.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    /**
     * Runs the UV flash sequence on a scheduler thread, so every listener callback after
     * onStartFlashing arrives off the caller's thread. Timeline from a successful enable:
     * onStartFlashing at 0 ms, onStartFlashingWithDelay at 400, onStopBeforeFinishFlashing at
     * 1100, LED off and onStopFlashing at 1300, onStopFlashingWithDelay at 1700.
     */
    public static void startFlashing(final SmartCardListener listener) {
        // Each failed attempt reschedules the whole method 50 ms later with the same listener,
        // with no retry limit; onStartFlashing is called only on the attempt that succeeds.
        if (!LedController.getInstance().enableUvLed(100)) {
            Logger2.info("Failed to start flashing");

            // TimerTask is used here only as a Runnable; no Timer is involved and the scheduler
            // alone controls when it runs.
            SCHEDULER.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger2.info("Retry flashing after pause");
                    FlashController.startFlashing(listener);
                }
            }, 50L, TimeUnit.MILLISECONDS);
            return;
        }

        Logger2.info("send request to start flashing");

        // On a first-try success this runs on the caller's thread, but after a retry it runs on
        // the scheduler thread.
        listener.onStartFlashing();
        flashing = true;

        SCHEDULER.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger2.info("StartFlashingWithDelay: 400");

                uvActive = true;
                listener.onStartFlashingWithDelay();

                SCHEDULER.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Logger2.info("StopBeforeFinishFlashing: 400");

                        listener.onStopBeforeFinishFlashing();

                        SCHEDULER.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Logger2.info("Send request to stop flashing");
                                // disableUv clears uvActive and flashing before onStopFlashing, so
                                // the listener already sees both flags false.
                                FlashController.disableUv();
                                listener.onStopFlashing();

                                SCHEDULER.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Logger2.info("onStopFlashingWithDelay: 400");
                                        listener.onStopFlashingWithDelay();
                                    }
                                }, 400L, TimeUnit.MILLISECONDS);
                            }
                        }, 200L, TimeUnit.MILLISECONDS);
                    }
                }, 700L, TimeUnit.MILLISECONDS);
            }
        }, 400L, TimeUnit.MILLISECONDS);
    }

    public static void enableIr() {
        // The flag is set before the write and stays true even if enableIrLed returns false.
        irActive = true;
        LedController.getInstance().enableIrLed(100);
    }

    public static void disableIr() {
        // Makes disableIr idempotent: a second call writes nothing because the flag is already
        // false.
        if (!irActive) {
            return;
        }

        irActive = false;
        LedController.getInstance().disableIrLed();
    }

    public static void disableUv() {
        if (!uvActive) {
            return;
        }

        // Flags are cleared before the write, so a failed disableUvLed still leaves them false and
        // later calls return early.
        uvActive = false;
        flashing = false;

        LedController.getInstance().disableUvLed();
    }
}
