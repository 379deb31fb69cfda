/*
 * Binds the full-screen layout to typed view fields. inflate passes a freshly inflated tree to
 * bind, which looks up each required child by resource ID in a fixed order, hands them to the
 * private constructor, and throws a NullPointerException naming the first ID it cannot find.
 * getRoot and getRootLayout return the top-level FrameLayout. Every method except the constructor
 * steps two static counters, and the parity of each new value picks which of two code arms runs
 * next, so the counter values depend on the order of earlier calls.
 */
package com.jallelor.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.jallelor.sdk.R;
import com.jallelor.sdk.effects.BlurView;
import com.jallelor.sdk.privateoverlay.RectOverlayView;
import com.jallelor.sdk.privateoverlay.RingAnimationView;
import com.jallelor.sdk.privateoverlay.ShimmerImageView;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the activity_full_screen layout.
 */
public final class ActivityFullScreenBinding {
    public final ImageView closeButtonView;
    /**
     * Holds the same object as rootLayout, because bind passes the inflated root itself for both
     * constructor parameters; it is not a separate child lookup.
     */
    public final FrameLayout baseLayout;
    public final FrameLayout headerContainer;
    public final RingAnimationView hovalView;
    public final ImageView histogramPreView;
    public final ShimmerImageView jallelorLogoView;
    public final RectOverlayView livenessDebugOverlay;
    public final ImageView logoImageView;
    public final TextView promptTextView;
    public final BlurView rendererView;
    public final AppCompatTextView textViewDebug;
    public final AppCompatTextView titleTextView;
    /**
     * Private copy of the root, exposed through getRootLayout and, typed as View, through getRoot.
     */
    private final FrameLayout rootLayout;
    /**
     * Header LinearLayout found by bind; unlike the other fields it is not final, and no accessor
     * returns it.
     */
    private LinearLayout headerLayout;
    // Counters stepped by the control-flow obfuscation; they only pick between equivalent branches.
    private static int guardValue = 0;
    /**
     * Shared by every instance and call, like guardValue, and reduced modulo 128 each time it is
     * written.
     */
    private static int controlCounter = 1;

    /**
     * Stores the views as bind found them; the first and third arguments are the same root
     * FrameLayout.
     */
    private ActivityFullScreenBinding(FrameLayout frameLayout, ImageView imageView, FrameLayout frameLayout2, LinearLayout linearLayout, FrameLayout frameLayout3, RingAnimationView ringAnimationView, ImageView imageView2, ShimmerImageView shimmerImageView, RectOverlayView rectOverlayView, ImageView imageView3, TextView textView, BlurView blurView, AppCompatTextView appCompatTextView, AppCompatTextView appCompatTextView2) {
        this.rootLayout = frameLayout;
        this.closeButtonView = imageView;
        this.baseLayout = frameLayout2;
        this.headerLayout = linearLayout;
        this.headerContainer = frameLayout3;
        this.hovalView = ringAnimationView;
        this.histogramPreView = imageView2;
        this.jallelorLogoView = shimmerImageView;
        this.livenessDebugOverlay = rectOverlayView;
        this.logoImageView = imageView3;
        this.promptTextView = textView;
        this.rendererView = blurView;
        this.textViewDebug = appCompatTextView;
        this.titleTextView = appCompatTextView2;
    }

    // Looks up every child view of the layout and throws if a required one is missing.
    private static ActivityFullScreenBinding bind(View view) {
        // On the first inflate after class load, inflate and inflateView have only written
        // guardValue, so controlCounter is still 1, i is 106 and guardValue becomes 106.
        int i = controlCounter + 106 - 1;
        guardValue = i % 128;
        int i1 = i % 2;
        // missingId is set to each ID before its lookup, so when a lookup returns null and control
        // leaves the labeled blocks, the report at the end names that ID.
        int missingId = R.id.jallelor__closeButtonImageView;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, missingId);
        int i2 = 0;
        lookup: {
            // A null close button skips the whole block and reaches the report with the close
            // button's ID.
            if ((imageView != null ? 0 : 1) != 1) {
                int i3 = guardValue;
                int i4 = 13;
                // (a ^ b) + ((a & b) << 1) equals a + b, so this is guardValue + 13: from 106 it
                // gives 119, which is odd, so the test picks 38 and control continues past the if
                // to the header lookup.
                int i5 = (i3 ^ 0xd) + ((i3 & 0xd) << 1);
                controlCounter = i5 % 128;
                int i6 = i5 % 2;
                int i7 = 78;
                if ((i6 == 0 ? 78 : 38) == 78) {
                    FrameLayout frameLayout = (FrameLayout) view;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.jallelor__header);
                    throw null;
                }
                // Casting the root throws ClassCastException if the layout's top element is not a
                // FrameLayout.
                FrameLayout frameLayout = (FrameLayout) view;
                missingId = R.id.jallelor__header;
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, missingId);
                headerLookup: {
                    // Each check compares a ternary's chosen constant with one of its arms, which
                    // comes down to a plain null test; here 70 means the header was found.
                    if ((linearLayout != null ? 70 : 23) == 70) {
                        int i8 = controlCounter;
                        // Works out to controlCounter + 29: from 119 it gives 148, stored as 20,
                        // which is even, so the test picks 92 and the container lookup below runs.
                        int i9 = (i8 ^ 0x1e) + ((i8 & 0x1e) << 1) - 1;
                        guardValue = i9 % 128;
                        if ((i9 % 2 == 0 ? 92 : i7) != 92) {
                            FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.jallelor_header_container);
                            throw null;
                        }
                        missingId = R.id.jallelor_header_container;
                        FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(view, missingId);
                        if ((frameLayout2 != null ? 58 : 54) != 54) {
                            int i10 = guardValue;
                            int i11 = i10 & 0x79;
                            // i12 is guardValue | 0x79, and adding (i11 & i12) to (i12 | i11)
                            // gives guardValue + 121: from 20 that is 141, stored as 13, which is
                            // odd, so 68 is picked and the ring view lookup follows.
                            int i12 = -(-(i10 ^ 0x79 | i11));
                            int i13 = (i11 & i12) + (i12 | i11);
                            controlCounter = i13 % 128;
                            if ((i13 % 2 != 0 ? 68 : i4) != 68) {
                                RingAnimationView ringAnimationView = (RingAnimationView) ViewBindings.findChildViewById(view, R.id.jallelor__hovalView);
                                throw null;
                            }
                            missingId = R.id.jallelor__hovalView;
                            RingAnimationView ringAnimationView = (RingAnimationView) ViewBindings.findChildViewById(view, missingId);
                            if ((ringAnimationView != null ? 34 : 86) == 34) {
                                int i14 = controlCounter;
                                // (a & b) + (a | b) equals a + b, so this is controlCounter + 107:
                                // from 13 it gives 120, which is even, so the second arm below
                                // does the histogram lookup.
                                int i15 = (i14 & 0x6b) + (i14 | 0x6b);
                                guardValue = i15 % 128;
                                ImageView imageView2;
                                if ((i15 % 2 != 0 ? 0 : 1) != 1) {
                                    missingId = R.id.jallelor__imageHistogramPreView;
                                    imageView2 = (ImageView) ViewBindings.findChildViewById(view, missingId);
                                    int i16 = 46 / 0;
                                    if ((imageView2 != null ? 22 : 40) != 22) {
                                        // Leaving the outer label reaches the same report as
                                        // leaving headerLookup, since nothing follows the inner
                                        // block inside the outer one.
                                        break lookup;
                                    }
                                } else {
                                    missingId = R.id.jallelor__imageHistogramPreView;
                                    imageView2 = (ImageView) ViewBindings.findChildViewById(view, missingId);
                                    if ((imageView2 != null ? 0 : 1) != 0) {
                                        break lookup;
                                    }
                                }
                                missingId = R.id.jallelor__jallelorLogoImageView;
                                ShimmerImageView shimmerImageView = (ShimmerImageView) ViewBindings.findChildViewById(view, missingId);
                                if ((shimmerImageView != null ? 1 : 0) == 1) {
                                    int i16 = guardValue;
                                    int i17 = i16 & 0x1b;
                                    int i18 = -(-(i16 ^ 0x1b | i17));
                                    // i18 contains every bit of i17, so this reduces to i17 + i18,
                                    // which is guardValue + 27: from 120 it gives 147, stored as
                                    // 19, which is odd, so the first arm does the overlay lookup.
                                    int i19 = ((i17 | i18) << 1) - (i18 ^ i17);
                                    controlCounter = i19 % 128;
                                    RectOverlayView rectOverlayView;
                                    if ((i19 % 2 == 0 ? 18 : 85) != 18) {
                                        missingId = R.id.jallelor__liveness_debug_overlay;
                                        rectOverlayView = (RectOverlayView) ViewBindings.findChildViewById(view, missingId);
                                        if ((rectOverlayView != null ? 64 : 99) != 64) {
                                            break headerLookup;
                                        }
                                    } else {
                                        missingId = R.id.jallelor__liveness_debug_overlay;
                                        rectOverlayView = (RectOverlayView) ViewBindings.findChildViewById(view, missingId);
                                        int i20 = 19 / 0;
                                        if ((rectOverlayView != null ? 38 : 48) != 38) {
                                            break headerLookup;
                                        }
                                    }
                                    int i20 = controlCounter;
                                    int i21 = i20 ^ 0x5f;
                                    // Shifting the OR left and subtracting the XOR gives OR plus
                                    // AND, which is controlCounter + 95: from 19 that is 114,
                                    // which is even, so i23 is 52 and the first arm does the logo
                                    // lookup.
                                    int i22 = ((i20 & 0x5f | i21) << 1) - i21;
                                    guardValue = i22 % 128;
                                    int i23 = i22 % 2 != 0 ? 26 : 52;
                                    int i24 = 47;
                                    ImageView imageView3;
                                    if (i23 != 26) {
                                        missingId = R.id.jallelor__logoImageView;
                                        imageView3 = (ImageView) ViewBindings.findChildViewById(view, missingId);
                                        if ((imageView3 != null ? 88 : 47) == 47) {
                                            break headerLookup;
                                        }
                                    } else {
                                        missingId = R.id.jallelor__logoImageView;
                                        imageView3 = (ImageView) ViewBindings.findChildViewById(view, missingId);
                                        int i25 = 99 / 0;
                                        if ((imageView3 != null ? 0 : 1) == 1) {
                                            break headerLookup;
                                        }
                                    }
                                    // The remainder i26 is not read; the line only moves
                                    // guardValue to controlCounter + 51.
                                    int i25 = controlCounter + 52 - 1;
                                    guardValue = i25 % 128;
                                    int i26 = i25 % 2;
                                    missingId = R.id.jallelor__promptTextView;
                                    TextView textView = (TextView) ViewBindings.findChildViewById(view, missingId);
                                    if ((textView != null ? 1 : 0) == 1) {
                                        int i27 = controlCounter;
                                        int i28 = (i27 ^ 0x2f | i27 & 0x2f) << 1;
                                        int i29 = -(i27 & ~0x2f | ~i27 & 0x2f);
                                        // Twice the OR minus the XOR is controlCounter + 47: from
                                        // 19 that is 66, which is even, so 36 is picked and the
                                        // renderer lookup below runs.
                                        int i30 = (i28 & i29) + (i29 | i28);
                                        guardValue = i30 % 128;
                                        if ((i30 % 2 != 0 ? 10 : 36) != 36) {
                                            BlurView blurView = (BlurView) ViewBindings.findChildViewById(view, R.id.jallelor__rendererView);
                                            throw null;
                                        }
                                        missingId = R.id.jallelor__rendererView;
                                        BlurView blurView = (BlurView) ViewBindings.findChildViewById(view, missingId);
                                        if ((blurView != null ? 82 : i24) == 82) {
                                            int i31 = controlCounter;
                                            // Since ~x equals -x - 1, this is twice the OR minus
                                            // the XOR, which is controlCounter + 121: from 19 it
                                            // gives 140, stored as guardValue 12.
                                            int i32 = ((i31 | 0x79) << 1) - ~-(i31 ^ 0x79) - 1;
                                            guardValue = i32 % 128;
                                            int i33 = i32 % 2;
                                            missingId = R.id.jallelor__textViewDebug;
                                            AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, missingId);
                                            if ((appCompatTextView != null ? 45 : 32) != 32) {
                                                // guardValue + 85: from 12 that is 97, which is odd,
                                                // so the first arm does the title lookup.
                                                int i34 = guardValue + 86 - 1;
                                                controlCounter = i34 % 128;
                                                AppCompatTextView appCompatTextView2;
                                                if ((i34 % 2 == 0 ? 48 : 14) != 48) {
                                                    missingId = R.id.jallelor__titleTextView;
                                                    appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, missingId);
                                                    if (appCompatTextView2 == null) {
                                                        break headerLookup;
                                                    }
                                                } else {
                                                    missingId = R.id.jallelor__titleTextView;
                                                    appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, missingId);
                                                    int i35 = 69 / 0;
                                                    if (appCompatTextView2 == null) {
                                                        break headerLookup;
                                                    }
                                                }
                                                // Reached only after all twelve lookups succeeded;
                                                // the root is passed twice, as rootLayout and as
                                                // baseLayout.
                                                ActivityFullScreenBinding activityFullScreenBinding = new ActivityFullScreenBinding((FrameLayout) view, imageView, frameLayout, linearLayout, frameLayout2, ringAnimationView, imageView2, shimmerImageView, rectOverlayView, imageView3, textView, blurView, appCompatTextView, appCompatTextView2);
                                                // guardValue + 47: from 12 that is 59, which is odd,
                                                // so the ternary yields 1 and the binding is
                                                // returned; controlCounter stays 59 for the next
                                                // call.
                                                int i35 = guardValue + 48 - 1;
                                                controlCounter = i35 % 128;
                                                if ((i35 % 2 != 0 ? 1 : i2) != 1) {
                                                    throw null;
                                                }
                                                return activityFullScreenBinding;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only through a null lookup; getResourceName turns the integer ID into its
        // package:type/name form for the message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ActivityFullScreenBinding inflate(LayoutInflater layoutInflater) {
        int i = controlCounter;
        // Equals controlCounter + 19 and writes only guardValue, so bind still sees the
        // controlCounter left by the previous call.
        int i1 = (i ^ 0x13) + ((i & 0x13) << 1);
        guardValue = i1 % 128;
        int i2 = i1 % 2;
        ActivityFullScreenBinding inflateView = inflateView(layoutInflater);
        int i3 = controlCounter;
        // Adding 1 and subtracting 1 cancel out, leaving controlCounter + 115: after a first bind
        // leaves 59, that is 174, stored as 46, which is even, so the ternary yields 0 and the
        // binding is returned.
        int i4 = (i3 & ~0x73 | ~i3 & 0x73) - ~((i3 & 0x73) << 1) - 1;
        guardValue = i4 % 128;
        if ((i4 % 2 == 0 ? 0 : 1) != 0) {
            int i5 = 60 / 0;
        }
        return inflateView;
    }

    private static ActivityFullScreenBinding inflateView(LayoutInflater layoutInflater) {
        // With controlCounter at 1 this is 18, which is even, so the first arm inflates with
        // attachToRoot false; both arms pass a null parent, so LayoutInflater returns the layout's
        // own root unattached either way.
        int i = controlCounter + 17;
        guardValue = i % 128;
        ActivityFullScreenBinding binding = bind((i % 2 != 0 ? 54 : 24) != 54
                ? layoutInflater.inflate(R.layout.activity_full_screen, null, false)
                : layoutInflater.inflate(R.layout.activity_full_screen, null, true));
        int i1 = controlCounter;
        int i2 = i1 & 0x79;
        int i3 = -(-(i1 ^ 0x79 | i2));
        // Reduces to controlCounter + 121 and only updates guardValue before the binding is
        // returned.
        int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
        guardValue = i4 % 128;
        int i5 = i4 % 2;
        return binding;
    }

    public final FrameLayout getRootLayout() {
        int i = controlCounter;
        // controlCounter + 71: with 59 that is 130, stored as 2, which is even, so the test
        // selects the plain read of rootLayout.
        int i1 = i + 71;
        guardValue = i1 % 128;
        FrameLayout frameLayout;
        if ((i1 % 2 != 0 ? 0 : 1) != 1) {
            frameLayout = this.rootLayout;
            int i2 = 11 / 0;
        } else {
            frameLayout = this.rootLayout;
        }
        // (i ^ 0x1a) + ((i & 0x1a) << 1) is i + 26, so this is i + 25: with 59 that is 84, which
        // is even, so the field is returned.
        int i2 = (i ^ 0x1a) + ((i & 0x1a) << 1) - 0 - 1;
        guardValue = i2 % 128;
        if ((i2 % 2 != 0 ? 46 : 70) == 46) {
            throw null;
        }
        return frameLayout;
    }

    public final View getRoot() {
        int i = controlCounter;
        // (i & 0x68) + (i | 0x68) - 1 is controlCounter + 103; the remainder i2 is not read.
        int i1 = (i & 0x68) + (i | 0x68) - 1;
        guardValue = i1 % 128;
        int i2 = i1 % 2;
        FrameLayout rootLayout = getRootLayout();
        int i3 = guardValue;
        int i4 = i3 ^ 0x63;
        int i5 = -(-((i3 & 0x63) << 1));
        // Adds i4 and i5, which is guardValue + 99: after getRootLayout leaves 84, that is 183,
        // stored as controlCounter 55; the returned View is the same object as rootLayout.
        int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
        controlCounter = i6 % 128;
        int i7 = i6 % 2;
        return rootLayout;
    }
}
