/*
 * Shows the last scanned page image and lets the user drag a four-corner crop outline over it.
 * onCreateView loads the image from DocumentReader's last results; if no corner set exists yet, it
 * stores one inset 20% from every edge. 300 ms after the view is created, setupPolygon works out
 * image-to-view scale factors and gives the PolygonView the corners divided by them, falling back
 * to the whole image when the shape is not accepted. Callers then read the adjusted corners with
 * getCropPoints and the source image with getBitmap.
 */
package com.ralnevio.documentreader.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.docreader.result.Point2;
import app.docreader.result.ScanMetrics;

import com.ralnevio.documentreader.api.internal.utils.DocReaderBitmap;
import com.ralnevio.documentreader.api.internal.utils.crop.PolygonView;

import util.Logger2;

import java.util.HashMap;
import java.util.Map;

public class CropFragment extends Fragment {

    private ImageView imageView;
    private PolygonView polygonView;
    private ProgressBar progressBar;
    /**
     * Image pixels per view pixel, 1 until setupPolygon measures the view. For example, a 2000 px
     * wide image in a 500 px wide view gives scaleX 4.
     */
    private float scaleX = 1, scaleY = 1;
    private Bitmap croppedImage;
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Converts image coordinates to view coordinates with keys 0 left-top, 1 right-top, 2
     * left-bottom and 3 right-bottom. For example, a corner at (800, 400) with scales 4 and 2
     * becomes (200, 200).
     */
    private Map<Integer, PointF> toScaledPoints(ScanMetrics line) {
        float scaledLeftTopX = line.leftTop.x / scaleX;
        float scaledLeftTopY = line.leftTop.y / scaleY;

        float scaledRightTopX = line.rightTop.x / scaleX;
        float scaledRightTopY = line.rightTop.y / scaleY;

        float scaledLeftBottomX = line.leftBottom.x / scaleX;
        float scaledLeftBottomY = line.leftBottom.y / scaleY;

        float scaledRightBottomX = line.rightBottom.x / scaleX;
        float scaledRightBottomY = line.rightBottom.y / scaleY;

        Map<Integer, PointF> map = new HashMap<>();
        map.put(0, new PointF(scaledLeftTopX, scaledLeftTopY));
        map.put(1, new PointF(scaledRightTopX, scaledRightTopY));
        map.put(2, new PointF(scaledLeftBottomX, scaledLeftBottomY));
        map.put(3, new PointF(scaledRightBottomX, scaledRightBottomY));

        return map;
    }

    private Map<Integer, PointF> getDefaultPoints() {
        Map<Integer, PointF> pointFMap = null;
        try {
            // Only the first corner set is used. A NullPointerException while reading results is
            // logged and leaves the map null, which then goes to validatePoints.
            if (DocumentReader.getInstance().lastResults.lines.size() > 0) {
                pointFMap = toScaledPoints((ScanMetrics) DocumentReader.getInstance().lastResults.lines.get(0));
            }
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }

        return validatePoints(pointFMap);
    }

    /**
     * The whole image's corners in the same key order. For example, a 2000 × 1000 image in a 500 ×
     * 250 view with scales 4 and 4 gives a right-bottom corner of (500, 250).
     */
    private Map<Integer, PointF> getFullImagePoints(Bitmap image) {
        Map<Integer, PointF> map = new HashMap<>();

        map.put(0, new PointF(0, 0));
        map.put(1, new PointF(image.getWidth() / scaleX, 0));
        map.put(2, new PointF(0, image.getHeight() / scaleY));
        map.put(3, new PointF(image.getWidth() / scaleX, image.getHeight() / scaleY));

        return map;
    }

    private boolean isValidPoints(Map<Integer, PointF> pointFMap) {
        // Checks only that exactly four corners exist, not their geometry.
        if (pointFMap != null && pointFMap.size() == 4) {
            return true;
        }
        return false;
    }

    private Map<Integer, PointF> validatePoints(Map<Integer, PointF> pointFMap) {
        // Any shape the PolygonView rejects is replaced by the full-image outline, so the user
        // always starts from some outline.
        if (!polygonView.isValidShape(pointFMap)) {
            return getFullImagePoints(croppedImage);
        } else {
            return pointFMap;
        }
    }

    private void bindViews(View view) {
        imageView = (ImageView) view.findViewById(ViewIds.cropImage);
        polygonView = (PolygonView) view.findViewById(ViewIds.polygon);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progress);
    }

    private void loadImage() {
        DocReaderBitmap bitmap = DocumentReader.getInstance().lastResults.findImage(207, 1, 0, 6);

        // Without a matching image, croppedImage stays null and setupPolygon later does nothing.
        if (bitmap == null) {
            return;
        }

        croppedImage = bitmap.getBitmap();
        if (croppedImage == null) {
            return;
        }

        // Creates a default outline inset by 20%. For example, a 1000 × 600 image gives offsets
        // 200 and 120, so the corners run from (200, 120) to (800, 480). It is added to the shared
        // results, so getDefaultPoints finds it.
        if (DocumentReader.getInstance().lastResults.lines.size() == 0) {
            ScanMetrics line = new ScanMetrics();

            int offsetX = (int) ((double) croppedImage.getWidth() * 0.2);
            int offsetY = (int) ((double) croppedImage.getHeight() * 0.2);

            line.leftTop = new Point2(offsetX, offsetY);
            line.leftBottom = new Point2(offsetX, croppedImage.getHeight() - offsetY);
            line.rightTop = new Point2(croppedImage.getWidth() - offsetX, offsetY);
            line.rightBottom = new Point2(croppedImage.getWidth() - offsetX, croppedImage.getHeight() - offsetY);
            DocumentReader.getInstance().lastResults.lines.add(line);
        }
        imageView.setImageBitmap(croppedImage);
    }

    private void showCropError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(StringResIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(StringResIds.cropErrorTitle);
        builder.setMessage("Can't crop the image, change the points");
        builder.show();
    }

    /**
     * Needs imageView laid out with a non-zero size, because the scales divide by its width and
     * height.
     */
    private void setupPolygon() {
        if (getContext() == null) {
            return;
        }

        if (croppedImage == null) {
            return;
        }

        // The scales are computed before getDefaultPoints, because both toScaledPoints and
        // getFullImagePoints divide by them.
        scaleX = (float) croppedImage.getWidth() / imageView.getWidth();
        scaleY = (float) croppedImage.getHeight() / imageView.getHeight();

        Map<Integer, PointF> pointFMap = getDefaultPoints();
        polygonView.setScale(scaleX, scaleY);
        polygonView.setPoints(pointFMap);
        polygonView.setVisibility(View.VISIBLE);
        int padding = (int) getResources().getDimension(DimenIds.polygonPadding);

        // The polygon view covers the image view plus padding on every side and is centered over
        // it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                imageView.getWidth() + 2 * padding, imageView.getHeight() + 2 * padding);
        layoutParams.gravity = Gravity.CENTER;
        polygonView.setLayoutParams(layoutParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup is delayed 300 ms so that imageView has been measured before the scales are taken.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                setupPolygon();
            }
        }, 300);
    }

    /**
     * Returns null, after showing an error dialog, whenever the polygon does not hold exactly four
     * points.
     */
    public Map<Integer, PointF> getCropPoints() {
        Map<Integer, PointF> pointFMap = polygonView.getPoints();
        if (isValidPoints(pointFMap)) {
            return pointFMap;
        } else {
            showCropError();
            return null;
        }
    }

    public Bitmap getBitmap() {
        return croppedImage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.cropFragment, null);
        bindViews(view);
        loadImage();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a still-pending delayed setup so it cannot touch views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
