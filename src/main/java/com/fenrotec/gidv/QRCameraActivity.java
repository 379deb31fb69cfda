/*
 * Runs a timed camera scan for a barcode. onCreate dims the screen except for a rounded window
 * framed by thumbView's margins, starts a TimeoutTimer, and connects a CameraSource to the preview
 * surface so the camera starts when the surface exists and stops when it goes away. The detector's
 * processor returns the first detected value in a result intent under "QRScan". If the timer runs
 * out first, the activity finishes with the same result code but no intent, and both of these
 * exits run under scanLock.
 */
package com.fenrotec.gidv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.barcode.Barcode;
import app.binding.CardPreviewBinding;
import app.ui.NfcBaseActivity;

import java.io.IOException;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.CameraSource;

public class QRCameraActivity extends NfcBaseActivity
{
    private QRCameraActivity activity;

    /**
     * Guards the two finishing paths, the detection callback and the timeout callback, so each
     * path's check, setResult and finish happen as one step.
     */
    private final Object scanLock = new Object();

    private  CardPreviewBinding binding;

    /**
     * Ticks only to log the remaining seconds; onFinish is what ends the scan.
     */
    class TimeoutTimer extends CountDownTimer
    {
        TimeoutTimer(final long millisInFuture, final long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            logger.debug("QRScanTimeoutTimer", "onFinish");
            synchronized (scanLock)
            {
                // If a detection has already called finish, the timeout returns here and leaves
                // the scanned result in place.
                if (activity.isFinishing())
                {
                    return;
                }
                logger.debug("onFinish","QR scan is running, cancelling QRScan");
                // RESULT_FIRST_USER with no data tells the caller the scan timed out; a successful
                // scan sends the same code plus the QRScan extra.
                activity.setResult(RESULT_FIRST_USER);
                QRCameraActivity.this.finish();
            }
        }

        @Override
        public void onTick(final long millisUntilFinished)
        {
            // Integer division, so 29,500 ms remaining logs as 29.
            logger.debug("QRScanTimeoutTimer", "onTick remaining:" + millisUntilFinished / 1000);
        }
    }

    private TimeoutTimer timeoutTimer;

    private CameraSource camera;

    /**
     * Builds a full-screen bitmap for imageOne that is half-transparent black except for a hole
     * set by thumbView's margins. For example, on a 1080x2340 display with every margin 60, the
     * window runs from (60,60) to (1020,2280).
     */
    private void drawScanOverlay() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) binding.thumbView.getLayoutParams();

        float leftMargin = margins.leftMargin; // left in pixels

        float rightMargin = margins.rightMargin; // right in pixels

        float topMargin = margins.topMargin; // top in pixels

        float bottomMargin = margins.bottomMargin; // bottom in pixels

        RectF r = new RectF(leftMargin,topMargin,width-rightMargin,height-bottomMargin);

        Paint p = new Paint();

        p.setColor(Color.BLACK);
        // An alpha of 127 out of 255 dims the preview to about half.
        p.setAlpha(127);

        Paint rBg = new Paint();

        rBg.setColor(Color.WHITE);
        rBg.setStyle(Paint.Style.STROKE);

        Paint rFg = new Paint();

        rFg.setColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        // CLEAR writes transparent pixels whatever the paint colour is, so drawing with it cuts
        // the window out of the dimmed fill.
        rFg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // ARGB_8888 keeps the alpha channel that the dimming and the hole both need.
        Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);

        c.drawRect(0,0,width,height,p);

        // Clear the scan window out of the dimmed background, then outline it
        c.drawRoundRect(r, 10, 10, rFg);
        c.drawRoundRect(r, 10, 10, rBg);

        binding.imageOne.setImageBitmap(output);
    }

    /**
     * Cancelling the timer first stops onFinish from setting a result after the user has already
     * left.
     */
    private void onCancelClicked(final View v) {

        timeoutTimer.cancel();
        this.finish();

    }

    private void setupCancelButton() {

        binding.imageTwo.setOnClickListener(this::onCancelClicked);

    }
    @Override
    public void onBackPressed() {
        timeoutTimer.cancel();
        this.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        logger.debug("QRCameraActivity", "onCreate started");
        super.onCreate(savedInstanceState);

        binding = CardPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        drawScanOverlay();
        setupCancelButton();

        // QR_TIMEOUT is given in seconds and defaults to 30. Multiplying by 1000L in long
        // arithmetic gives 30000 ms for the default.
        int countdownsec = getIntent().getIntExtra("QR_TIMEOUT",30);
        timeoutTimer = new TimeoutTimer(countdownsec * 1000L,1000L);
        timeoutTimer.start();
        // The timer and detection callbacks reach the activity through this field.
        activity = this;
        // The detector only reports the formats in the given bitmask, and the CameraSource built
        // around it feeds it frames with autofocus on.
        Detector<Barcode> challenge = new BarcodeDetector.Builder(this).setBarcodeFormats(272).build();
        final CameraSource cameraSource = new CameraSource.Builder(this, challenge).setAutoFocusEnabled(true).build();
        camera = cameraSource;

        binding.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback(){

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height)
            {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                try
                {
                    // The preview can only start once the surface exists. On IOException the
                    // failure is only logged, and the timeout is left to end the activity.
                    cameraSource.start(binding.surfaceView.getHolder());
                }
                catch (IOException e)
                {
                    logger.error("QRCameraActivity", "Unable to start camera", e);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                // Only stops the preview; onDestroy releases the camera and the detector.
                cameraSource.stop();
            }
        });

        challenge.setProcessor(new Detector.Processor<Barcode>()
        {
            @Override
            public void release()
            {


            }

            /**
             * Called by the detector to deliver detection results.
             * The value of the first detected code is returned to the caller.
             *
             * @param detectionResults the QR record detected by the camera.
             */
            @Override
            public void receiveDetections(final Detector.Detections<Barcode> detectionResults)
            {
                final SparseArray<Barcode> barcodes = detectionResults.getDetectedItems();
                // Frames with no codes arrive as an empty array and are ignored, so scanning
                // continues until a code is found or the timeout fires.
                if (barcodes.size() > 0) {
                    String value = barcodes.valueAt(0).rawValue;
                    //return string
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("QRScan", value);
                    synchronized (scanLock)
                    {
                        // Cancelling the timer under the lock, before setResult, keeps a pending
                        // timeout from replacing this result.
                        timeoutTimer.cancel();
                        activity.setResult(RESULT_FIRST_USER, returnIntent);
                        activity.finish();
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            // Stops the camera and releases the camera and the underlying detector.
            camera.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item finishes the scan and is reported as handled.
        finish();
        return true;
    }
}
