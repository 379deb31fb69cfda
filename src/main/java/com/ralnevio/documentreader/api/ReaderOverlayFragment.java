/*
 * A camera-screen overlay fragment that inflates one of three layouts chosen by the orientation
 * argument, rotates and sizes the root to fit, binds its buttons, texts, images and frame views,
 * and forwards clicks and preview touches to the hosting activity through OverlayCallback. Most
 * public setters act only after onViewCreated sets isReady; calls made earlier are dropped. Style
 * setters such as stroke, corner radius, offsets and overlay mode only store fields, which take
 * effect the next time alignContent posts applyCardLayout or onViewCreated posts applyTextStyles.
 * The result, swap, help and tilt animations report through onAnimating, and animInProgress keeps
 * a result animation from starting while a swap is still running.
 */
package com.ralnevio.documentreader.api;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.ralnevio.common.customization.CustomizationBuilder;
import com.ralnevio.documentreader.api.internal.utils.DrawRectangleView;
import com.ralnevio.documentreader.api.internal.utils.PreviewMaskView;
import com.ralnevio.documentreader.api.internal.utils.ViewUtils;

import org.json.JSONObject;

import app.ui3.Id3Helper;
import app.ui3.ImageTiltAnimator;
import app.ui3.PercentLayoutPlacer;
import app.ui3.PercentLayoutPlacerBoth;
import app.ui3.PercentWidthLayout;
import app.ui3.ShapeDrawables;
import app.camera.DimenRes;
import rotation.Rotations;
import app.docreader.result.ScenarioInfo;

/**
 * The listener is the hosting activity from onAttach until onDetach. Every callback checks it for
 * null first, so posted work that runs after detach reaches no host.
 */
public class ReaderOverlayFragment extends Fragment {

    // Guards animInProgress between the swap animation and its end callback
    private static final Object stateLock = new Object();

    private ImageButton captureBtn;
    private ImageButton flashBtn;
    private ImageButton backBtn;
    private ImageButton helpBtn;
    private ImageButton galleryBtn;
    private ImageButton closeBtn;
    private ConstraintLayout headerLayout;
    private ConstraintLayout customLayoutFirst;
    private ConstraintLayout customLayoutSecond;
    private ConstraintLayout controlsLayout;
    private ConstraintLayout cardFrame;
    private ConstraintLayout rootContainer;
    private TextView titleTv;
    private TextView messageTv;
    private TextView captionTv;
    private TextView resultTv;
    private ProgressBar progressBar;
    private Drawable photoDr;
    private ImageView primaryImage;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView leftImgView;
    private ImageView ratingImg;
    private ImageView tintImage;
    private ImageView docImage;
    private View mStatusView;
    /**
     * Dims the preview outside the card; layoutChangeListener gives it the card rectangle after
     * each card layout.
     */
    private PreviewMaskView maskView;
    /**
     * Receives preview touches; the last touch point is kept in touchX/touchY for drawRectangle.
     */
    private DrawRectangleView rectangleOverlay;
    private Guideline guideline;
    private ImageTiltAnimator animHelper;
    private ReaderOverlayFragment.OverlayCallback listener;
    private ScenarioInfo readerConfig;
    /**
     * Chooses in alignContent whether the card layout waits for the guideline to be placed first.
     */
    private boolean mUseGuideline;
    /**
     * Only ever set, to true, in onViewCreated; it gates nearly every public setter.
     */
    private boolean isReady;
    /**
     * True from the start of animateImagesSwap until the flip-right set ends; animateResultImage
     * returns false while it is set.
     */
    private boolean animInProgress;
    private boolean mStrictBounds = false;
    /**
     * Vertical position of the card in orientation 0, on a 0 to 100 scale: applyCardLayout turns
     * 60 into a vertical bias of 0.3 and 100 into 0.5.
     */
    private double guidePercent;
    /**
     * Title placement for applyTextStyles; the value -1 makes alignContent pin the guideline to
     * the bottom of the title instead.
     */
    private double titlePercent;
    private double msgPercent;
    private double resPercent;
    /**
     * Set through setShapeKind and passed as the first argument to ShapeDrawables.createShape;
     * starts at 1.
     */
    private int docRotation = 1;
    private int overlayMode;
    /**
     * Used both for the frame shape and for all eight mask corner radii.
     */
    private float cornerRadius = 10.0f;
    /**
     * Holds the frameOffset dimension in pixels, read in onAttach and passed to computeSize.
     */
    private float mDensity;
    private Paint.Cap strokeCap;
    private int strokeWidth;
    private int strokeColor;
    /**
     * Colour applied to the close button background by showCloseButton; set through setTintColor.
     */
    private int tintMask;
    /**
     * 0, 1 or 2 from the arguments; selects the layout, the root rotation and several placement
     * branches.
     */
    private int orientation;
    /**
     * The width, height and four insets come from the fragment arguments; they are only read in
     * onCreateView.
     */
    private int width;
    private int height;
    private int mBottom;
    private int mLeft;
    private int mRight;
    private int mTop;
    /**
     * Card size given through setCardSize, which passes it to computeSize.
     */
    private int cardWidth;
    private int cardHeight;
    /**
     * The frame's available size, captured the first time applyCardLayout finds it non-zero and
     * reused after that.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Card size from the last applyCardLayout; animateResultImage scales the result picture to fit
     * inside it.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Last touch position on rectangleOverlay, in that view's own coordinates.
     */
    private int touchX;
    private int touchY;

    /**
     * Implemented by the hosting activity. onViewReady fires once per onViewCreated;
     * onAnimating(true) and onAnimating(false) bracket each animation; onButtonClick carries the
     * clicked view's id; onPreviewTouch receives every touch event on the preview overlay.
     */
    public interface OverlayCallback {
        void onViewReady();

        void onAnimating(boolean animating);

        void onButtonClick(int viewId);

        void onPreviewTouch(MotionEvent event);
    }


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // With no arguments bundle every field stays 0, which selects the default layout with no
        // rotation.
        Bundle args = getArguments();
        if (args != null) {
            this.orientation = args.getInt("Orientation", 0);
            this.width = args.getInt("Width", 0);
            this.height = args.getInt("Height", 0);
            this.mBottom = args.getInt("Bottom", 0);
            this.mLeft = args.getInt("Left", 0);
            this.mRight = args.getInt("Right", 0);
            this.mTop = args.getInt("Top", 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Orientation 2 and 1 get their own layouts; any other value uses the default one.
        int rootLayoutId = LayoutIds2.overlayDefault;
        if (this.orientation == 2) {
            rootLayoutId = LayoutIds2.overlayRotatedReverse;
        } else if (this.orientation == 1) {
            rootLayoutId = LayoutIds2.overlayRotated;
        }
        View root = inflater.inflate(rootLayoutId, container, false);
        // The root is turned against the orientation, so its content reads upright in the rotated
        // frame.
        root.setRotation(-Rotations.toDegrees(this.orientation));
        // For a rotated layout, width and height are swapped. An area of 1080 by 1920 gives a root
        // laid out at 1920 by 1080 and centred, so that it covers the parent once turned. The top
        // and bottom insets become the horizontal margins.
        if (this.orientation != 0) {
            RelativeLayout.LayoutParams rectF = new RelativeLayout.LayoutParams(this.height, this.width);
            int shift = Math.abs(this.height - this.width) / 2;
            rectF.setMargins(this.mTop, 0, this.mBottom, 0);
            // Rule 13 is RelativeLayout.CENTER_IN_PARENT. The view turns around its own centre, so
            // centring keeps the rotated root over the parent.
            rectF.addRule(13);
            root.setLayoutParams(rectF);
        }

        // Every view field is filled here, before any setter or posted runnable can use it.
        this.bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so that the placers run after the views are attached; they read the title id and
        // the three stored percents.
        view.post(new Runnable() {
            public void run() {
                ReaderOverlayFragment.this.applyTextStyles();
            }
        });
        // Set before onViewReady so that a host calling setters from that callback is not ignored.
        this.isReady = true;
        this.initExtras();
        if (this.listener != null) {
            this.listener.onViewReady();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the preview overlay after the fragment returns to the foreground.
        this.rectangleOverlay.invalidate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless getActivity() returns an OverlayCallback or null.
        this.listener = (ReaderOverlayFragment.OverlayCallback) this.getActivity();
        // Read here because getResources needs the attached context.
        this.mDensity = getResources().getDimension(DimenRes.frameOffset);
    }

    private void initExtras() {
    }

    /**
     * Looks up every view by id and wires the six built-in buttons to one shared listener that
     * reports the view id.
     */
    private void bindViews(View root) {
        this.headerLayout = root.findViewById(ViewIds.headerLayout);
        this.customLayoutFirst = root.findViewById(ViewIds.customLayoutFirst);
        this.customLayoutSecond = root.findViewById(ViewIds.customLayoutSecond);
        this.progressBar = root.findViewById(ViewIds.progressBar);
        this.titleTv = root.findViewById(ViewIds.titleText);
        this.messageTv = root.findViewById(ViewIds.messageText);
        this.resultTv = root.findViewById(ViewIds.resultText);
        this.leftImage = root.findViewById(ViewIds.leftImage);
        this.rightImage = root.findViewById(ViewIds.rightImage);
        this.primaryImage = root.findViewById(ViewIds.primaryImage);
        this.leftImgView = root.findViewById(ViewIds.faceImage);
        this.docImage = root.findViewById(ViewIds.docImage);
        this.captureBtn = root.findViewById(ViewIds.captureButton);
        this.flashBtn = root.findViewById(ViewIds.flashButton);
        this.backBtn = root.findViewById(ViewIds.backButton);
        this.helpBtn = root.findViewById(ViewIds.helpButton);
        this.galleryBtn = root.findViewById(ViewIds.galleryButton);
        this.closeBtn = root.findViewById(ViewIds.closeButton);
        this.controlsLayout = root.findViewById(ViewIds.controlsLayout);
        this.rectangleOverlay = root.findViewById(ViewIds.rectangleOverlay);
        this.cardFrame = root.findViewById(ViewIds.cardFrame);
        this.rootContainer = root.findViewById(ViewIds.rootContainer);
        this.maskView = root.findViewById(ViewIds.maskView);
        this.ratingImg = root.findViewById(ViewIds.ratingImage);
        this.tintImage = root.findViewById(ViewIds.tintImage);
        this.mStatusView = root.findViewById(ViewIds.statusView);
        this.captionTv = root.findViewById(ViewIds.captionText);
        this.guideline = root.findViewById(ViewIds.guideline);
        this.closeBtn.setOnClickListener(this.buttonClickListener);
        this.captureBtn.setOnClickListener(this.buttonClickListener);
        this.flashBtn.setOnClickListener(this.buttonClickListener);
        this.backBtn.setOnClickListener(this.buttonClickListener);
        this.helpBtn.setOnClickListener(this.buttonClickListener);
        this.galleryBtn.setOnClickListener(this.buttonClickListener);
        // An ARGB colour of 0 is fully transparent, so nothing is visible until drawRectangle sets
        // a colour.
        this.rectangleOverlay.setDrawingColor(0);
        // Returning true consumes the whole gesture, so later move and up events keep arriving
        // here and each one updates touchX/touchY.
        this.rectangleOverlay.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ReaderOverlayFragment.this.touchX = (int) event.getX();
                ReaderOverlayFragment.this.touchY = (int) event.getY();
                if (ReaderOverlayFragment.this.listener != null) {
                    ReaderOverlayFragment.this.listener.onPreviewTouch(event);
                }

                return true;
            }
        });
    }

    /**
     * The host tells the buttons apart by view id. Clicks after onDetach are dropped because the
     * listener is then null.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (ReaderOverlayFragment.this.listener != null) {
                ReaderOverlayFragment.this.listener.onButtonClick(v.getId());
            }

        }
    };

    /**
     * Runs once after the next cardFrame layout, once its new bounds exist, and copies them into
     * the mask. It removes itself, and applyCardLayout adds it again on each call.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            ReaderOverlayFragment.this.maskView.setRect(ReaderOverlayFragment.this.getCardRect());
            ReaderOverlayFragment.this.maskView.invalidate();
            ReaderOverlayFragment.this.cardFrame.removeOnLayoutChangeListener(this);
        }
    };

    /**
     * Puts the guideline at the title's bottom edge in pixels, so content tied to it starts below
     * the title.
     */
    private void alignGuideline() {
        this.guideline.setGuidelineBegin(this.titleTv.getBottom());
    }

    /**
     * Adds one more post hop, so the card layout runs after the guideline change has been laid
     * out.
     */
    private void showDeferred(String mode, int dimension) {
        this.postUpdate(mode, dimension);
    }

    /**
     * Posted on cardFrame so that applyCardLayout reads the frame's size after the pending layout
     * pass.
     */
    private void postUpdate(final String mode, final int dimension) {
        this.cardFrame.post(new Runnable() {
            public void run() {
                ReaderOverlayFragment.this.applyCardLayout(mode, dimension);
            }
        });
    }

    private void applyTextStyles() {
        PercentLayoutPlacer.applyPercent(this.titleTv, this.titlePercent, this.orientation);
        // The message placer gets the title id and title percent as well, so it is positioned
        // relative to the title.
        PercentLayoutPlacerBoth.applyPercent(this.messageTv, this.titlePercent, this.msgPercent, this.orientation, this.titleTv.getId());
        PercentWidthLayout.applyPercent(this.resultTv, this.resPercent);
    }

    private void applyCardLayout(String mode, int dimension) {
        // The frame's size is read only while either target is 0. Once set below, the frame has
        // the card's size, and reading it again would feed the shrunken card back in as the
        // available area.
        if (this.targetWidth == 0 || this.targetHeight == 0) {
            this.targetWidth = this.cardFrame.getWidth();
            this.targetHeight = this.cardFrame.getHeight();
        }

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) this.cardFrame.getLayoutParams();
        // Both distances depend on mode, strictness and the reader config, and they bound the
        // computed card size.
        double maxMargin = ViewSettings.getMaxDistance(mode, this.mStrictBounds, this.readerConfig);
        double minMargin = ViewSettings.getMinDistance(mode, this.mStrictBounds, this.readerConfig);
        ShapeDrawables.SizeInfo si = ShapeDrawables.computeSize(mode, this.orientation, this.targetWidth, this.targetHeight, this.cardWidth, this.cardHeight, maxMargin, minMargin, this.mDensity, this.overlayMode);
        // The computed size goes into the layout params and into contentWidth/contentHeight for
        // the result animation.
        this.contentWidth = lp.width = si.getWidth();
        this.contentHeight = lp.height = si.getHeight();
        // mode must not be null, because equals is called on it. Only orientation 0 outside "max"
        // mode uses guidePercent: 40 becomes a bias of 0.2. All other cases centre the card.
        if (this.orientation == 0 && !mode.equals("max")) {
            lp.verticalBias = (float) (this.guidePercent * 50.0D / 100.0D);
        } else {
            lp.verticalBias = 0.5F;
        }

        this.cardFrame.setLayoutParams(lp);
        // The status view is only ever shown here, never hidden.
        if (DocumentReader.getInstance().getFeatureSettings().isStatusVisible()) {
            this.mStatusView.setVisibility(View.VISIBLE);
        }

        // Eight values give the x and y radius for each of the four corners, all equal.
        float[] corners = new float[]{this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius};
        Shape shape = ShapeDrawables.createShape(this.docRotation, this.cornerRadius, this.strokeWidth, si.getWidth(), si.getHeight());
        // Mode "none" clears the frame background, so no border is drawn; any other mode draws the
        // stroked shape.
        Drawable drawable = mode.equals("none") ? null : ShapeDrawables.createStrokeDrawable(shape, this.strokeCap, this.strokeColor, dimension);
        this.cardFrame.setBackground(drawable);
        this.maskView.setRadius(corners);
        // Re-registered so that the mask picks up the card bounds set by this call once layout
        // finishes.
        this.cardFrame.addOnLayoutChangeListener(this.layoutChangeListener);
    }

    /**
     * Only read by alignContent, so it must be set before that call.
     */
    public void setUseGuideline(boolean useGuideline) {
        this.mUseGuideline = useGuideline;
    }

    /**
     * Does nothing before the view is ready. With a guideline, orientation 0 with a title percent
     * of -1 pins it under the title, orientation 2 pins it to the start, and any other non-zero
     * orientation pins it to the end. The card layout then waits two posts, through the guideline
     * and then the frame. Without a guideline it waits one post on the frame.
     */
    public void alignContent(final String mode, final int dimension) {
        if (this.isReady) {
            if (this.mUseGuideline && this.guideline != null) {
                if (this.orientation == 0) {
                    if (this.titlePercent == -1.0D) {
                        this.titleTv.post(new Runnable() {
                            public void run() {
                                ReaderOverlayFragment.this.alignGuideline();
                            }
                        });
                    }
                } else if (this.orientation == 2) {
                    this.guideline.setGuidelineBegin(0);
                } else {
                    this.guideline.setGuidelineEnd(0);
                }

                this.guideline.post(new Runnable() {
                    public void run() {
                        ReaderOverlayFragment.this.showDeferred(mode, dimension);
                    }
                });
            } else {
                this.postUpdate(mode, dimension);
            }
        }
    }

    /**
     * Not gated on isReady. A call before the views are bound fails inside the try and is only
     * printed. A null scale type keeps the current one, and MATRIX without a matrix sets the type
     * alone.
     */
    public void showFace(Drawable dr, ImageView.ScaleType scaleType, Matrix matrix) {
        try {
            this.photoDr = dr;
            this.leftImgView.setImageDrawable(dr);
            if (scaleType != null) {
                if (scaleType == ImageView.ScaleType.MATRIX && matrix != null) {
                    this.leftImgView.setScaleType(ImageView.ScaleType.MATRIX);
                    this.leftImgView.setImageMatrix(matrix);
                } else {
                    this.leftImgView.setScaleType(scaleType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setTintFilter(int color) {
        if (this.isReady) {
            this.tintImage.setColorFilter(color);
        }

    }

    /**
     * Uses SRC with tintMask, so the colour replaces the background drawable's pixels;
     * setTintColor must come first.
     */
    public void showCloseButton() {
        if (this.isReady) {
            this.closeBtn.getBackground().setColorFilter(this.tintMask, PorterDuff.Mode.SRC);
            this.closeBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The visibility setters here use INVISIBLE, so hidden views keep their layout space.
     */
    public void setCloseVisible(boolean visible) {
        if (this.isReady) {
            this.closeBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setCaptureImage(Drawable dr) {
        if (this.isReady) {
            this.captureBtn.setImageDrawable(dr);
        }

    }

    public void setCaptureEnabled(boolean enabled) {
        if (this.isReady) {
            this.captureBtn.setEnabled(enabled);
        }

    }

    public void setCaptureVisible(boolean visible) {
        if (this.isReady) {
            this.captureBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Stops and drops the tilt animator; a second call finds it null and does nothing.
     */
    public void releaseAnimation() {
        if (this.animHelper != null) {
            this.animHelper.stop();
            this.animHelper = null;
        }

    }

    public void setGalleryImage(Drawable dr) {
        if (this.isReady) {
            this.galleryBtn.setImageDrawable(dr);
        }

    }

    public void setGalleryEnabled(boolean enabled) {
        if (this.isReady) {
            this.galleryBtn.setEnabled(enabled);
        }

    }

    public void setGalleryVisible(boolean visible) {
        if (this.isReady) {
            this.galleryBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setBackImage(Drawable dr) {
        if (this.isReady) {
            this.backBtn.setImageDrawable(dr);
        }

    }

    public void setBackVisible(boolean visible) {
        if (this.isReady) {
            this.backBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setBackEnabled(boolean enabled) {
        if (this.isReady) {
            this.backBtn.setEnabled(enabled);
        }

    }

    public void setFlashImage(Drawable dr) {
        if (this.isReady) {
            this.flashBtn.setImageDrawable(dr);
        }

    }

    public void setFlashEnabled(boolean enabled) {
        if (this.isReady) {
            this.flashBtn.setEnabled(enabled);
        }

    }

    public void setFlashVisible(boolean visible) {
        if (this.isReady) {
            this.flashBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setHelpImage(Drawable dr) {
        if (this.isReady) {
            this.helpBtn.setImageDrawable(dr);
        }

    }

    public void setHelpVisible(boolean visible) {
        if (this.isReady) {
            this.helpBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setRatingVisible(boolean visible) {
        if (this.isReady) {
            this.ratingImg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Level buckets: 76 and above, 51 to 75, 26 to 50, and below 26, including negatives. 60
     * selects the third icon. The image is made visible in every case.
     */
    public void setRatingLevel(int level) {
        if (this.isReady) {
            if (level >= 76) {
                this.ratingImg.setImageResource(IconIds.ratingLevel4);
            } else if (level >= 51) {
                this.ratingImg.setImageResource(IconIds.ratingLevel3);
            } else if (level >= 26) {
                this.ratingImg.setImageResource(IconIds.ratingLevel2);
            } else {
                this.ratingImg.setImageResource(IconIds.ratingLevel1);
            }

            this.ratingImg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the text changes; visibility is left to setTextVisibility.
     */
    public void setMessage(String msg) {
        if (this.isReady) {
            this.messageTv.setText(msg);
        }

    }

    public void setTintVisible(boolean visible) {
        if (this.isReady) {
            this.tintImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * The colour is stored and only used by the next showCloseButton.
     */
    public void setTintColor(int color) {
        this.tintMask = color;
    }

    /**
     * The stroke colour, cap and width are stored and only used when applyCardLayout next builds
     * the frame drawable.
     */
    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeCap(Paint.Cap cap) {
        this.strokeCap = cap;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    /**
     * Hiding uses GONE, so the bar gives up its layout space.
     */
    public void setProgressVisible(boolean visible) {
        if (this.isReady) {
            if (visible) {
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.progressBar.setVisibility(View.GONE);
            }
        }

    }

    public void setProgressColor(int color) {
        if (this.isReady) {
            // SRC_ATOP colours only the drawable's opaque pixels and keeps its shape.
            this.progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

    }

    public void setProgressSize(int size) {
        // Sizes of 0 or below are ignored; the bar is kept square.
        if (this.isReady && size > 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.progressBar.getLayoutParams();
            params.width = size;
            params.height = size;
            this.progressBar.setLayoutParams(params);
        }

    }

    /**
     * The params are changed in place without setLayoutParams, so the new size shows at the next
     * layout pass. The close button keeps its size.
     */
    public void setButtonSize(int size) {
        if (this.isReady) {
            this.backBtn.getLayoutParams().width = size;
            this.backBtn.getLayoutParams().height = size;
            this.captureBtn.getLayoutParams().width = size;
            this.captureBtn.getLayoutParams().height = size;
            this.galleryBtn.getLayoutParams().width = size;
            this.galleryBtn.getLayoutParams().height = size;
            this.flashBtn.getLayoutParams().width = size;
            this.flashBtn.getLayoutParams().height = size;
            this.helpBtn.getLayoutParams().width = size;
            this.helpBtn.getLayoutParams().height = size;
        }

    }

    public void setResultText(SpannableString msg) {
        if (this.isReady) {
            // A null message hides the result text and leaves the previous text in place.
            if (msg != null) {
                this.resultTv.setText(msg);
                this.resultTv.setVisibility(View.VISIBLE);
            } else {
                this.resultTv.setVisibility(View.INVISIBLE);
            }

        }
    }

    public void setPrimaryImagesVisible(boolean visible) {
        if (this.isReady) {
            // Clearing the view animations first stops an animation such as the swap's fill-after
            // fade-in from overriding the visibility set next.
            this.leftImage.clearAnimation();
            this.rightImage.clearAnimation();
            this.primaryImage.clearAnimation();
            this.leftImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            this.rightImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            this.primaryImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Needs a ready overlay, since getCardRect returns null before then. Each call creates a new
     * tilt animator on docImage, which releaseAnimation stops.
     */
    public void showDocument(int docType, Drawable dr, double scale, ImageView.ScaleType type, Matrix matrix) {
        this.animHelper = new ImageTiltAnimator(this.docImage);
        this.setDocumentImage(dr, type, matrix);
        // Orientation 0 makes the document picture half as wide as the card.
        if (this.orientation == 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.docImage.getLayoutParams();
            params.width = this.getCardRect().width() / 2;
            this.docImage.setLayoutParams(params);
        }

        // A scale other than 1 becomes a vertical bias on the same half scale as guidePercent: 80
        // gives 0.4.
        if (scale != 1.0D) {
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) this.docImage.getLayoutParams();
            param.verticalBias = (float) (scale * 50.0D / 100.0D);
            this.docImage.setLayoutParams(param);
        }

        this.animHelper.startAnimation(docType);
    }

    public void setDocumentImage(Drawable dr, ImageView.ScaleType type, Matrix matrix) {
        if (this.isReady) {
            // The default icon depends on the tag type of the reader's last results. For type 2
            // the tint list is cleared so the alternative icon keeps its own colours.
            if (Id3Helper.getTagType(DocumentReader.getInstance().lastResults) == 2) {
                this.docImage.setImageResource(IconIds.docIconAlternative);
                this.docImage.setImageTintList(null);
            } else {
                this.docImage.setImageResource(IconIds.docIcon);
            }

            if (type != null) {
                if (type == ImageView.ScaleType.MATRIX && matrix != null) {
                    this.docImage.setScaleType(ImageView.ScaleType.MATRIX);
                    this.docImage.setImageMatrix(matrix);
                } else {
                    this.docImage.setScaleType(type);
                }
            }

            // A non-null drawable replaces the icon just set; null keeps the icon.
            if (dr != null) {
                this.docImage.setImageDrawable(dr);
            }

        }
    }

    /**
     * The message, title and result offsets are only read by applyTextStyles, which onViewCreated
     * posts, so they must be set before the view is created.
     */
    public void setMessageOffset(double offset) {
        this.msgPercent = offset;
    }

    public void setTitleOffset(double offset) {
        this.titlePercent = offset;
    }

    public void setResultOffset(double offset) {
        this.resPercent = offset;
    }

    public void setStrictBounds(Boolean strict) {
        // A null Boolean counts as false.
        this.mStrictBounds = strict != null && strict;
    }

    public void setMaskAlpha(float alpha) {
        if (this.isReady) {
            // Maps 0 to 1 onto 0 to 255, and the cast truncates: 0.5 gives 127.
            this.maskView.setBackgroundMaskAlpha((int) (alpha * 255.0F));
        }

    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
    }

    public void setShapeKind(int kind) {
        this.docRotation = kind;
    }

    public void setGuidelinePercent(double p) {
        this.guidePercent = p;
    }

    public void setOverlayMode(int mode) {
        this.overlayMode = mode;
    }

    /**
     * orientation is compared with Rotations.toDegrees(0), not with 0. When it matches, h becomes
     * the card width and w the card height; otherwise w is the width.
     */
    public void setCardSize(int orientation, int h, int w) {
        if (orientation != Rotations.toDegrees(0)) {
            this.cardWidth = w;
            this.cardHeight = h;
        } else {
            this.cardWidth = h;
            this.cardHeight = w;
        }

    }

    public void setReaderConfig(ScenarioInfo config) {
        this.readerConfig = config;
    }

    /**
     * In the text setters, isName true targets the title and false targets the message.
     */
    public void setTextBackgroundTint(boolean isName, int color) {
        if (this.isReady) {
            if (isName) {
                this.titleTv.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
            } else {
                this.messageTv.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
            }
        }

    }

    public void setTextColor(boolean isName, int color) {
        if (this.isReady) {
            if (isName) {
                this.titleTv.setTextColor(color);
            } else {
                this.messageTv.setTextColor(color);
            }
        }

    }

    public void setTextSize(boolean isName, int size) {
        if (this.isReady) {
            if (isName) {
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so size is in scaled pixels.
                this.titleTv.setTextSize(2, (float) size);
            } else {
                this.messageTv.setTextSize(2, (float) size);
            }
        }

    }

    public void setTypeface(boolean isName, Typeface typeface) {
        if (this.isReady) {
            if (isName) {
                this.titleTv.setTypeface(typeface);
            } else {
                this.messageTv.setTypeface(typeface);
            }
        }

    }

    public void setTextVisibility(boolean isName, int visibility) {
        if (this.isReady) {
            if (isName) {
                this.titleTv.setVisibility(visibility);
            } else if (visibility != View.VISIBLE || !this.messageTv.getText().toString().isEmpty()) {
                this.messageTv.setVisibility(visibility);
            }
        }

    }

    public void setCaption(String caption) {
        if (this.isReady) {
            this.captionTv.setText(caption);
            // Setting a caption also shows it.
            this.setCaptionVisible(true);
        }

    }

    public void setCaptionVisible(boolean visible) {
        if (this.isReady) {
            this.captionTv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Returns false when not ready or while a swap animation is running; true means the animation
     * has been scheduled. onAnimating(true) fires at once, and onAnimating(false) fires when the
     * fade ends.
     */
    public boolean animateResultImage(final Drawable dr, final ImageView.ScaleType type, final Matrix matrix) {
        if (!this.isReady) {
            return false;
        } else if (this.animInProgress) {
            return false;
        } else {
            if (this.listener != null) {
                this.listener.onAnimating(true);
            }

            this.primaryImage.setImageDrawable(dr);
            if (type != null) {
                if (type == ImageView.ScaleType.MATRIX && matrix != null) {
                    this.primaryImage.setScaleType(ImageView.ScaleType.MATRIX);
                    this.primaryImage.setImageMatrix(matrix);
                } else {
                    this.primaryImage.setScaleType(type);
                }
            }

            // Posted so that measurement sees the new drawable.
            this.primaryImage.post(new Runnable() {
                public void run() {
                    ReaderOverlayFragment.this.primaryImage.clearAnimation();
                    ViewUtils.measureView(ReaderOverlayFragment.this.primaryImage);
                    int srcWidth = ReaderOverlayFragment.this.primaryImage.getMeasuredWidth();
                    int srcHeight = ReaderOverlayFragment.this.primaryImage.getMeasuredHeight();
                    // Fits the picture inside the card, clamped to between 1 and 1.5 times. A card
                    // of 600 by 400 and a picture of 300 by 300 give min(2, 1.33), so 1.33. Before
                    // any alignContent the content size is 0, which clamps to 1.
                    float rate = Math.min((float) ReaderOverlayFragment.this.contentWidth / srcWidth, (float) ReaderOverlayFragment.this.contentHeight / srcHeight);
                    rate = Math.min(rate, 1.5F);
                    rate = Math.max(rate, 1.0F);
                    PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{rate});
                    PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{rate});
                    ObjectAnimator winkScale = ObjectAnimator.ofPropertyValuesHolder(ReaderOverlayFragment.this.primaryImage, new PropertyValuesHolder[]{pvhScaleX, pvhScaleY});
                    ObjectAnimator winkAlpha = ObjectAnimator.ofFloat(ReaderOverlayFragment.this.primaryImage, View.ALPHA, new float[]{0.0F});
                    // Slides in from two widths to the left back to its place.
                    ObjectAnimator winkTranslate = ObjectAnimator.ofFloat(ReaderOverlayFragment.this.primaryImage, View.TRANSLATION_X, new float[]{(float) (ReaderOverlayFragment.this.primaryImage.getWidth() * -2), 0.0F});
                    winkTranslate.setDuration((long) ReaderOverlayFragment.this.getResources().getInteger(LayoutIds.resultAnimDuration));
                    winkScale.setDuration((long) ReaderOverlayFragment.this.getResources().getInteger(LayoutIds.resultAnimDuration));
                    winkAlpha.setDuration((long) ReaderOverlayFragment.this.getResources().getInteger(LayoutIds.resultAnimDuration));
                    winkAlpha.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationEnd(Animator animation) {
                            if (ReaderOverlayFragment.this.listener != null) {
                                ReaderOverlayFragment.this.listener.onAnimating(false);
                            }

                            ReaderOverlayFragment.this.primaryImage.setVisibility(View.INVISIBLE);
                        }

                        public void onAnimationCancel(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    final AnimatorSet set = new AnimatorSet();
                    // Slide, then scale, then fade, each lasting resultAnimDuration, so the whole
                    // run takes three durations.
                    set.playSequentially(new Animator[]{winkTranslate, winkScale, winkAlpha});
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        public void run() {
                            ReaderOverlayFragment.this.primaryImage.setVisibility(View.VISIBLE);
                            set.start();
                        }
                    }, (long) (ReaderOverlayFragment.this.getResources().getInteger(LayoutIds.resultAnimDuration) / 2));
                }
            });
            return true;
        }
    }

    /**
     * A chain of steps: primaryImage fades out, leftImage fades in, both flip sets start together,
     * and rightImage fades out when the right flip ends, which is when onAnimating(false) fires.
     */
    public void animateImagesSwap(Drawable dr, ImageView.ScaleType type, Matrix matrix, final Drawable dr1, ImageView.ScaleType type1, Matrix matrix1) {

        if (this.isReady) {
            if (this.listener != null) {
                this.listener.onAnimating(true);
            }

            this.primaryImage.clearAnimation();
            // A ViewPropertyAnimator starts by itself, so no start call is needed.
            this.primaryImage.animate().alpha(0.0F).setDuration(300L);
            this.leftImage.setImageDrawable(dr);
            this.rightImage.setImageDrawable(dr1);
            if (type != null) {
                if (type == ImageView.ScaleType.MATRIX && matrix != null) {
                    this.leftImage.setScaleType(ImageView.ScaleType.MATRIX);
                    this.leftImage.setImageMatrix(matrix);
                } else {
                    this.leftImage.setScaleType(type);
                }
            }

            if (type1 != null) {
                if (type1 == ImageView.ScaleType.MATRIX && matrix1 != null) {
                    this.rightImage.setScaleType(ImageView.ScaleType.MATRIX);
                    this.rightImage.setImageMatrix(matrix1);
                } else {
                    this.rightImage.setScaleType(type1);
                }
            }

            // Blocks animateResultImage until the right flip ends.
            synchronized (stateLock) {
                this.animInProgress = true;
            }

            // Both resources must have an animator set at their root, or the casts fail.
            final AnimatorSet set_1 = (AnimatorSet) AnimatorInflater.loadAnimator(this.getContext(), DrawableIds.flipLeft);
            final AnimatorSet set_2 = (AnimatorSet) AnimatorInflater.loadAnimator(this.getContext(), DrawableIds.flipRight);
            set_2.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {

                }

                public void onAnimationEnd(Animator animation) {
                    // While the fragment is being removed it returns early, so neither the flag
                    // nor the listener is updated.
                    if (ReaderOverlayFragment.this.isRemoving()) {
                        return;
                    }
                    synchronized (stateLock) {
                        ReaderOverlayFragment.this.animInProgress = false;
                    }
                    ReaderOverlayFragment.this.rightImage.animate().alpha(0.0F).setDuration((long) ReaderOverlayFragment.this.getResources().getInteger(LayoutIds.flipDuration)).setListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationEnd(Animator animation) {
                            if (ReaderOverlayFragment.this.listener != null) {
                                ReaderOverlayFragment.this.listener.onAnimating(false);
                            }

                        }

                        public void onAnimationCancel(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The camera distance is density times a resource value, so flips look the same across
            // screen densities: density 2.0 and a value of 5000 give 10000. A larger distance
            // reduces perspective stretching while the images rotate.
            float scale = getResources().getDisplayMetrics().density;
            float distance = scale * (float) getResources().getInteger(LayoutIds.cameraDistance);
            this.leftImage.setCameraDistance(distance);
            this.rightImage.setCameraDistance(distance);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            // fillAfter keeps leftImage fully opaque after the fade, until setPrimaryImagesVisible
            // clears the animation.
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration((long) getResources().getInteger(LayoutIds.flipDuration));
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {

                    if (ReaderOverlayFragment.this.isRemoving()) {
                        return;
                    }
                    // Targets are set only now, so neither flip runs before the left picture has
                    // faded in.
                    set_1.setTarget(ReaderOverlayFragment.this.leftImage);
                    set_2.setTarget(ReaderOverlayFragment.this.rightImage);
                    set_1.start();
                    set_2.start();
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.leftImage.setVisibility(View.VISIBLE);
            this.leftImage.startAnimation(alphaAnimation);
        }

    }

    public void clickCapture() {
        if (this.isReady) {
            // Goes through buttonClickListener, so the host receives onButtonClick with the
            // capture button's id.
            this.captureBtn.callOnClick();
        }

    }

    /**
     * Returns null before the view is ready. Otherwise the frame's drawing rect, in its own
     * coordinates, is moved into rootContainer coordinates, which is the space the mask draws in.
     */
    public Rect getCardRect() {
        Rect rect = null;
        if (this.isReady && this.cardFrame != null && this.rootContainer != null) {
            rect = new Rect();
            this.cardFrame.getDrawingRect(rect);
            this.rootContainer.offsetDescendantRectToMyCoords(this.cardFrame, rect);
        }

        return rect;
    }

    public void fadeOutHeader() {
        // Alpha and visibility are reset first, so a repeated call fades again from fully shown.
        // The header stays VISIBLE at alpha 0 afterwards; resetTitle brings it back.
        this.headerLayout.setAlpha(1.0F);
        this.headerLayout.setVisibility(View.VISIBLE);
        this.headerLayout.animate().alpha(0.0F).setDuration(250L).start();
    }

    public void drawRectangle(int color, int size, boolean horizontallyCentered) {
        if (this.rectangleOverlay != null) {
            this.rectangleOverlay.setFadeAfter(1000);
            this.rectangleOverlay.setStrokeWidth(4);
            this.rectangleOverlay.setDrawingColor(color);
            // Draws a square of side size at the last touch point, with fixed stroke 4 and
            // fade-after value 1000.
            this.rectangleOverlay.drawRectangle(this.touchX, this.touchY, size, size, horizontallyCentered);
        }

    }

    public void setTitle(String title) {
        if (this.isReady) {
            this.titleTv.setText(title);
        }

    }

    public void applyCustomization(JSONObject object) {
        // Both containers are emptied on every call, so repeated calls do not pile up views; a
        // null object just clears them.
        if (this.customLayoutFirst != null && this.customLayoutSecond != null) {
            this.customLayoutFirst.removeAllViews();
            this.customLayoutSecond.removeAllViews();
            if (object != null) {
                CustomizationBuilder.addCustomViews(this.customLayoutFirst, this.customLayoutSecond, object, this.customClickListener);
            }

            this.customLayoutFirst.requestLayout();
            this.customLayoutSecond.requestLayout();
        }
    }

    // Tags of custom views map onto the built-in buttons
    private final View.OnClickListener customClickListener = new View.OnClickListener() {
        // The reader's global click listener sees every custom view click first. Integer tags 1001
        // to 1006 then click flash, capture, back, help, close and gallery; tag 1002, for example,
        // reaches the host as the capture button's click. Any other tag or type is ignored.
        public void onClick(View v) {
            if (DocumentReader.getInstance().clickListener != null) {
                DocumentReader.getInstance().clickListener.onClick(v);
            }

            if (v.getTag() instanceof Integer) {
                switch ((Integer) v.getTag()) {
                    case 1001:
                        ReaderOverlayFragment.this.flashBtn.callOnClick();
                        break;
                    case 1002:
                        ReaderOverlayFragment.this.captureBtn.callOnClick();
                        break;
                    case 1003:
                        ReaderOverlayFragment.this.backBtn.callOnClick();
                        break;
                    case 1004:
                        ReaderOverlayFragment.this.helpBtn.callOnClick();
                        break;
                    case 1005:
                        ReaderOverlayFragment.this.closeBtn.callOnClick();
                        break;
                    case 1006:
                        ReaderOverlayFragment.this.galleryBtn.callOnClick();
                }
            }

        }
    };

    @Override
    public void onDetach() {
        // Once cleared, callbacks from posted runnables and animations are skipped.
        super.onDetach();
        this.listener = null;
    }

    private boolean frontCamera;

    /**
     * Shows or hides one of the screen's optional buttons (skip, switch camera, torch, frame mode)
     * and routes its taps like the others.
     */
    private void setButtonVisible(int viewId, boolean visible) {
        if (this.isReady) {
            // The button is looked up on each call, and an id missing from the current layout is
            // ignored. Hiding uses GONE, so nothing keeps its space.
            View button = this.rootContainer.findViewById(viewId);
            if (button != null) {
                button.setOnClickListener(this.buttonClickListener);
                button.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setSkipButtonVisible(boolean visible) {
        setButtonVisible(ViewIds.skipButton, visible);
    }

    public void setSwitchCameraVisible(boolean visible) {
        setButtonVisible(ViewIds.switchCameraButton, visible);
    }

    public void setTorchVisible(boolean visible) {
        setButtonVisible(ViewIds.torchButton, visible);
    }

    public void setFrameModeVisible(boolean visible) {
        setButtonVisible(ViewIds.frameModeButton, visible);
    }

    public void setBleIndicatorVisible(boolean visible) {
        if (this.isReady) {
            // Only visibility changes; the indicator gets no click listener.
            View indicator = this.rootContainer.findViewById(ViewIds.bleIndicator);
            if (indicator != null) {
                indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setCloseEnabled(boolean enabled) {
        if (this.isReady) {
            this.closeBtn.setEnabled(enabled);
        }
    }

    public void setHelpEnabled(boolean enabled) {
        if (this.isReady) {
            this.helpBtn.setEnabled(enabled);
        }
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    /**
     * Brings the header back after fadeOutHeader.
     */
    public void resetTitle() {
        if (this.isReady) {
            // The running fade is cancelled first; otherwise it would keep lowering alpha after
            // the reset.
            this.headerLayout.animate().cancel();
            this.headerLayout.setAlpha(1.0F);
            this.headerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the help picture over the frame after the delay, for the duration; false when the
     * overlay is not ready.
     */
    public boolean showHelpAnimation(final Drawable help, int delay, final int duration) {
        // A null picture also returns false.
        if (!this.isReady || help == null) {
            return false;
        }
        // Two nested delays: with delay 500 and duration 2000 the picture appears at 500 and is
        // cleared at 2500. primaryImage's visibility and alpha are not changed here.
        this.primaryImage.postDelayed(new Runnable() {
            public void run() {
                ReaderOverlayFragment.this.primaryImage.setImageDrawable(help);
                ReaderOverlayFragment.this.primaryImage.postDelayed(new Runnable() {
                    public void run() {
                        ReaderOverlayFragment.this.primaryImage.setImageDrawable(null);
                    }
                }, duration);
            }
        }, delay);
        return true;
    }

    /**
     * Shows how to tilt the document for the flash (the tilt type as the animation axis), for
     * the duration. The hint sits where the document picture does.
     */
    public void showTorchAnimation(int tiltType, Drawable image, float scale, int position, int duration) {
        // Does nothing when not ready or when image is null.
        if (!this.isReady || image == null) {
            return;
        }
        // The scale is widened to double, and a null scale type keeps docImage's current one. The
        // tilt starts at once and releaseAnimation stops it after duration.
        showDocument(tiltType, image, scale, null, null);
        this.docImage.postDelayed(new Runnable() {
            public void run() {
                ReaderOverlayFragment.this.releaseAnimation();
            }
        }, duration);
    }
}
