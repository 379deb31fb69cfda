package com.jallelor.sdk.effects;

import android.content.Context;

import com.jallelor.sdk.blur.PreviewController;
import com.jallelor.sdk.breakevents.BlurFilter;
import com.jallelor.sdk.breakevents.ComposedFilter;
import com.jallelor.sdk.breakevents.CropFilter;
import com.jallelor.sdk.breakevents.FlashingFilter;
import com.jallelor.sdk.breakevents.KeywordActions;
import com.jallelor.sdk.breakevents.NormalizingFilter;
import com.jallelor.sdk.breakevents.SobelFilter;
import com.jallelor.sdk.breakevents.VignetteFilter;

/** The image effects of the preview and the GL pass that draws each. */
public final class EffectHolder {
    public enum ImageEffect {
        FLASHING_LITE,
        COMPOSED_LITE,
        SOBEL_LITE,
        COLOR_ADJUSTMENT_LITE,
        CROP,
        BLUR_WITH_HOVAL,
        VIGNETTE,
        ROUND_CORNERS_MASK
    }

    private EffectHolder() {
    }

    /**
     * Loads the effect's shaders, so it must run on the GL thread. The rounded-corner mask is part
     * of the composed pass.
     */
    static KeywordActions createFilter(Context context, ImageEffect effect, PreviewController controller) {
        switch (EnumSwitchMap.$SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect[effect.ordinal()]) {
            case 1:
                return new FlashingFilter(context, controller);
            case 3:
                return new SobelFilter(context, controller);
            case 4:
                return new NormalizingFilter(context, controller);
            case 5:
                return new CropFilter(context, controller);
            case 6:
                return new BlurFilter(context, controller);
            case 7:
                return new VignetteFilter(context, controller);
            default:
                return new ComposedFilter(context, controller);
        }
    }
}
