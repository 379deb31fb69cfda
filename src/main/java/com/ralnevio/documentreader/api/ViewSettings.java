/*
 * Resolves the look of the reader screens from DocumentReader's feature settings. Most methods
 * read one setting on every call and return it when it is set and in range, or a fixed or resource
 * default otherwise. Color strings go through Color.parseColor, and a parse failure is logged and
 * leaves the default in place. Several colors chain their defaults: getProgressColor falls back to
 * getTintColor, which, like getTextColor and getSecondaryColor, falls back to getDefaultColor.
 * Sizes given in dp are converted to pixels with the display metrics, and the frame-ratio methods
 * take their values from the ScenarioInfo passed in.
 */
package com.ralnevio.documentreader.api;

import app.camera.DimenRes;
import app.camera.ColorRes;
import app.camera.DrawableRes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.widget.ImageView;

import app.docreader.result.ScenarioInfo;

import util.DeviceInfo2;
import util.Logger2;

import org.json.JSONObject;

abstract class ViewSettings {
    static Matrix getTransform() {

        return DocumentReader.getInstance().getFeatureSettings().getThumbnailMatrix();
    }

    /**
     * An unset placeholder scale type means CENTER_INSIDE. The other ScaleType getters here apply
     * the same null-to-CENTER_INSIDE rule to their own setting.
     */
    static ImageView.ScaleType getScaleType() {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
        ImageView.ScaleType param = DocumentReader.getInstance().getFeatureSettings().getPlaceholderScaleType();
        return param != null ? param : scaleType;
    }

    static Drawable getOverlayDrawable() {
        return DocumentReader.getInstance().getFeatureSettings().getOverlayDrawable();
    }

    static Matrix getPreviewMatrix() {
        return (DocumentReader.getInstance().getFeatureSettings().getBackdropMatrix());
    }

    static ImageView.ScaleType getImageScaleType() {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
        ImageView.ScaleType param = DocumentReader.getInstance().getFeatureSettings().getImageScaleType();
        return param != null ? param : scaleType;
    }

    /**
     * Null or negative gives 1.0, while 0 and any positive value pass through: -0.5 returns 1.0,
     * and 2.5 returns 2.5.
     */
    static double getZoomFactor() {
        return (DocumentReader.getInstance().getFeatureSettings().getScale() == null ||
                DocumentReader.getInstance().getFeatureSettings().getScale() < 0
                ? 1.0 : DocumentReader.getInstance().getFeatureSettings().getScale());
    }

    /**
     * The resource drawable is loaded before the setting is checked, so it is fetched even when
     * the configured empty drawable replaces it.
     */
    static Drawable getIconDrawable(Context context) {
        Drawable drawable = context.getResources().getDrawable(IconIds.iconId);
        Drawable param = DocumentReader.getInstance().getFeatureSettings().getEmptyDrawable();
        return param != null ? param : drawable;
    }

    static Matrix getImageMatrix() {
        return (DocumentReader.getInstance().getFeatureSettings().getImageMatrix());
    }

    static ImageView.ScaleType getFrameScaleType() {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
        ImageView.ScaleType param = DocumentReader.getInstance().getFeatureSettings().getOverlayScaleType();
        return param != null ? param : scaleType;
    }

    static Drawable getFrameDrawable(Context context) {
        Drawable drawable = context.getResources().getDrawable(IconIds.iconDocument);
        Drawable param = DocumentReader.getInstance().getFeatureSettings().getBorderDrawable();
        return param != null ? param : drawable;
    }

    static Matrix getFrameMatrix() {
        return (DocumentReader.getInstance().getFeatureSettings().getOverlayMatrix());
    }

    static ImageView.ScaleType getFrameScale() {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
        ImageView.ScaleType param = DocumentReader.getInstance().getFeatureSettings().getThumbnailScaleType();
        return param != null ? param : scaleType;
    }

    /**
     * Starts from getDefaultColor, so an empty, null or unparsable caption string yields that
     * default. "#FF0000" gives red, while "abc" throws inside parseColor, is logged and leaves the
     * default.
     */
    static int getTextColor(Context context) {
        int colorId = getDefaultColor(context);
        String param = DocumentReader.getInstance().getFeatureSettings().getCaption();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    static String getFontName() {
        return (DocumentReader.getInstance().getFeatureSettings().getSubtitle());
    }

    static int getSecondaryColor(Context context) {
        int colorId = getDefaultColor(context);
        String param = DocumentReader.getInstance().getFeatureSettings().getFooter();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    /**
     * -1 marks an unset or negative value; 0 and positive values pass through unchanged.
     */
    static double getLineSpacing() {
        return (DocumentReader.getInstance().getFeatureSettings().getSubtitleTextSize() == null ||
                DocumentReader.getInstance().getFeatureSettings().getSubtitleTextSize() < 0
                ? -1 : DocumentReader.getInstance().getFeatureSettings().getSubtitleTextSize());
    }

    /**
     * Unlike the color getters that take a context, the fallback here is the plain int -1 rather
     * than a resource color.
     */
    static int getFontColor() {
        int colorId = -1;
        String param = DocumentReader.getInstance().getFeatureSettings().getDescription();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    static Typeface getFontTypeface() {
        Typeface default_val = Typeface.DEFAULT;
        Typeface param = DocumentReader.getInstance().getFeatureSettings().getSecondaryTypeface();
        return param != null ? param : default_val;
    }

    /**
     * Null or values below 8 give 14: 6 becomes 14, and 8 stays 8.
     */
    static int getFontSize() {
        return (DocumentReader.getInstance().getFeatureSettings().getMinLines() == null ||
                DocumentReader.getInstance().getFeatureSettings().getMinLines() < 8
                ? 14 : DocumentReader.getInstance().getFeatureSettings().getMinLines());
    }

    static String getFontFamily() {
        return (DocumentReader.getInstance().getFeatureSettings().getTitle());
    }

    /**
     * Falls back to Color.TRANSPARENT; only a parseable label string gives another color.
     */
    static int getHighlightColor(Context context) {
        int colorId = Color.TRANSPARENT;
        int defaultColor = getDefaultColor(context);
        String param = DocumentReader.getInstance().getFeatureSettings().getLabel();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    /**
     * Applies the same -1 rule as getLineSpacing to the title text size.
     */
    static double getBorderWidth() {
        return (DocumentReader.getInstance().getFeatureSettings().getTitleTextSize() == null ||
                DocumentReader.getInstance().getFeatureSettings().getTitleTextSize() < 0
                ? -1 : DocumentReader.getInstance().getFeatureSettings().getTitleTextSize());
    }

    static int getBorderColor() {
        int colorId = Color.WHITE;
        String param = DocumentReader.getInstance().getFeatureSettings().getSummary();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    static Typeface getBorderTypeface() {
        Typeface default_val = Typeface.DEFAULT;
        Typeface param = DocumentReader.getInstance().getFeatureSettings().getPrimaryTypeface();
        return param != null ? param : default_val;
    }

    /**
     * Applies the same rule as getFontSize to the max lines setting: null or below 8 gives 14.
     */
    static int getBorderFontSize() {
        return (DocumentReader.getInstance().getFeatureSettings().getMaxLines() == null ||
                DocumentReader.getInstance().getFeatureSettings().getMaxLines() < 8
                ? 14 : DocumentReader.getInstance().getFeatureSettings().getMaxLines());
    }

    /**
     * Base color for getTextColor, getSecondaryColor and getTintColor. It comes from the
     * ColorRes.defaultColor resource unless the content description string parses as a color.
     */
    static int getDefaultColor(Context context) {
        int colorId = context.getResources().getColor(ColorRes.defaultColor);
        String param = DocumentReader.getInstance().getFeatureSettings().getContentDescription();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    static int getTintColor(Context context) {
        int colorId = getDefaultColor(context);
        String param = DocumentReader.getInstance().getFeatureSettings().getUrl();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    /**
     * A positive setting is treated as dp and scaled by the display density, so 8 at density 2.0
     * gives 16 px. Null, 0 or a negative value returns the resource dimension, which getDimension
     * already gives in pixels.
     */
    static float getCornerRadius(Context context) {
        float def_value = context.getResources().getDimension(DimenRes.cornerRadius);
        if (DocumentReader.getInstance().getFeatureSettings().getCornerRadius() != null &&
                DocumentReader.getInstance().getFeatureSettings().getCornerRadius() > 0) {
            return TypedValue.
                    applyDimension(TypedValue.COMPLEX_UNIT_DIP, DocumentReader.getInstance().getFeatureSettings().getCornerRadius(),
                            context.getResources().getDisplayMetrics());
        }
        return def_value;
    }

    /**
     * Positive dp values are converted and truncated to int; anything else gives 0 rather than a
     * resource size.
     */
    static int getPaddingPx(Context context) {
        Integer param = DocumentReader.getInstance().getFeatureSettings().getPadding();
        if (param != null && param > 0) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, param, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    static Drawable getIconBackground(Context context) {
        Drawable drawable = context.getResources().getDrawable(DrawableRes.iconBackground);
        return DocumentReader.getInstance().getFeatureSettings().getFallbackDrawable() != null ?
                DocumentReader.getInstance().getFeatureSettings().getFallbackDrawable() :
                drawable;
    }

    /**
     * Only values from 0 to 1 inclusive are used; 1.5 or null gives 0.3.
     */
    static float getAlphaLevel() {
        return DocumentReader.getInstance().getFeatureSettings().getDimAmount() != null &&
                DocumentReader.getInstance().getFeatureSettings().getDimAmount() >= 0 &&
                DocumentReader.getInstance().getFeatureSettings().getDimAmount() <= 1.0f ?
                DocumentReader.getInstance().getFeatureSettings().getDimAmount() :
                0.3f;
    }

    static Drawable getIconForeground(Context context) {
        Drawable drawable = context.getResources().getDrawable(DrawableRes.iconForeground);
        return DocumentReader.getInstance().getFeatureSettings().getForegroundDrawable() != null ?
                DocumentReader.getInstance().getFeatureSettings().getForegroundDrawable() :
                drawable;
    }

    static Drawable getBackgroundDrawable(Context context) {
        Drawable drawable = context.getResources().getDrawable(android.R.color.transparent);
        return DocumentReader.getInstance().getFeatureSettings().getHoverDrawable() != null ?
                DocumentReader.getInstance().getFeatureSettings().getHoverDrawable() :
                drawable;
    }

    static JSONObject getLocalizedLabels() {
        return DocumentReader.getInstance().getFeatureSettings().getExtras();
    }

    static Matrix getSecondaryMatrix() {
        return DocumentReader.getInstance().getFeatureSettings().getSecondaryMatrix();
    }

    /**
     * Capture and FullAuth with matching values on a scanner or infrared device never hide; other
     * cases follow the isClickable setting. The info argument must not be null.
     */
    static boolean shouldHideOverlay(ScenarioInfo info, int val1, int val2) {

        if ((info.name.equals("Capture") ||
                info.name.equals("FullAuth")) &&
                ScanSettings.isSameValue(val1, val2) &&
                ((DeviceInfo2.isScannerDevice() || DeviceInfo2.isInfraredDevice()))) {
            return false;
        }

        return DocumentReader.getInstance().getFeatureSettings().isClickable();
    }

    static ImageView.ScaleType getSecondaryScaleType() {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
        ImageView.ScaleType param = DocumentReader.getInstance().getFeatureSettings().getSecondaryScaleType();
        return param != null ? param : scaleType;
    }

    static boolean isTextHidden() {
        return DocumentReader.getInstance().getFeatureSettings().isLongClickable();
    }

    static int getPrimaryColor() {
        int colorId = Color.GREEN;
        String param = DocumentReader.getInstance().getFeatureSettings().getTooltip();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    static boolean isBorderHidden() {
        return DocumentReader.getInstance().getFeatureSettings().isEnabled();
    }

    /**
     * The default is the DimenRes.strokeWidth dimension truncated to int; a positive min height
     * setting is read as dp instead.
     */
    static int getStrokeWidthPx(Context context) {

        int def_value = (int) context.getResources().getDimension(DimenRes.strokeWidth);
        Integer param = DocumentReader.getInstance().getFeatureSettings().getMinHeight();
        if (param != null && param > 0) {
            Resources resources = context.getResources();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, param, resources.getDisplayMetrics());
        }
        return def_value;
    }

    static boolean isGuideEnabled() {
        return DocumentReader.getInstance().getFeatureSettings().isFocusable();
    }

    /**
     * Only positive values are used; null, 0 or a negative value gives 10.
     */
    static float getRadius() {
        return DocumentReader.getInstance().getFeatureSettings().getFooterTextSize() != null &&
                DocumentReader.getInstance().getFeatureSettings().getFooterTextSize() > 0
                ? DocumentReader.getInstance().getFeatureSettings().getFooterTextSize()
                : 10;
    }

    static boolean isAnimated() {
        return DocumentReader.getInstance().getFeatureSettings().isVisible();
    }

    static int getShadowColor() {
        int colorId = Color.WHITE;
        String param = DocumentReader.getInstance().getFeatureSettings().getLink();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    /**
     * The order of checks decides the result: "max" returns 0 first, then a positive configured
     * min scale, then, for fromSame, a positive double-page landscape ratio, then 1.59 for
     * "document", and last the scenario's landscape ratio, or 1.59 when that ratio is not
     * positive. The scenario is dereferenced only after the first two checks, and mode must not be
     * null.
     */
    static double getMinDistance(String mode, boolean fromSame, ScenarioInfo scenarioInfo) {
        if (mode.equals("max")) return 0;

        if (DocumentReader.getInstance().getFeatureSettings().getMinScale() != null &&
                DocumentReader.getInstance().getFeatureSettings().getMinScale() > 0)
            return DocumentReader.getInstance().getFeatureSettings().getMinScale();
        if (fromSame && scenarioInfo.frameKWHDoublePageSpreadLandscape > 0)
            return scenarioInfo.frameKWHDoublePageSpreadLandscape;
        else if (mode.equals("document"))
            return 1.59;
        return scenarioInfo.frameKWHLandscape > 0 ? scenarioInfo.frameKWHLandscape : 1.59;
    }

    static Paint.Cap getCapStyle() {
        Paint.Cap default_val = Paint.Cap.ROUND;
        Paint.Cap param = DocumentReader.getInstance().getFeatureSettings().getStrokeCap();
        return param != null ? param : default_val;
    }

    /**
     * Defaults to 25 dp, so an unset value at density 3.0 gives 75 px. A positive setting replaces
     * the dp count before conversion.
     */
    static int getPointSizePx(Context context) {
        Integer param = DocumentReader.getInstance().getFeatureSettings().getMaxHeight();
        int value = 25;
        if (param != null && param > 0) {
            value = param;
        }

        return (int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads getAlpha and returns it only when it is positive, otherwise 0, with no pixel
     * conversion.
     */
    static int getPointSize() {
        Integer param = DocumentReader.getInstance().getFeatureSettings().getAlpha();
        int value = 0;
        if (param != null && param > 0) {
            value = DocumentReader.getInstance().getFeatureSettings().getAlpha();
        }
        return value;
    }

    /**
     * Mirrors getMinDistance with the portrait ratios and a 1.42 default. With no configured max
     * scale and a "document" mode the result is 1.42, unless fromSame and a positive double-page
     * portrait ratio come first.
     */
    static double getMaxDistance(String mode, boolean fromSame, ScenarioInfo scenarioInfo) {
        if (mode.equals("max")) return 0;
        if (DocumentReader.getInstance().getFeatureSettings().getMaxScale() != null &&
                DocumentReader.getInstance().getFeatureSettings().getMaxScale() > 0)
            return DocumentReader.getInstance().getFeatureSettings().getMaxScale();
        if (fromSame && scenarioInfo.frameKWHDoublePageSpreadPortrait > 0)
            return scenarioInfo.frameKWHDoublePageSpreadPortrait;
        else if (mode.equals("document"))
            return 1.42;
        return scenarioInfo.frameKWHPortrait > 0 ? scenarioInfo.frameKWHPortrait : 1.42;
    }

    /**
     * Only 0 and 1 are accepted; null, negatives and values of 2 or more give 0.
     */
    static int getMode() {
        Integer param = DocumentReader.getInstance().getFeatureSettings().getGravity();

        return param != null && param >= 0 && param <= 1 ? param : 0;
    }

    /**
     * Values from 0 to 2 inclusive pass; others, such as 3 or null, give 1.
     */
    static double getOpacity() {
        return (DocumentReader.getInstance().getFeatureSettings().getHeaderTextSize() != null &&
                DocumentReader.getInstance().getFeatureSettings().getHeaderTextSize() >= 0 &&
                DocumentReader.getInstance().getFeatureSettings().getHeaderTextSize() <= 2
                ? DocumentReader.getInstance().getFeatureSettings().getHeaderTextSize() : 1);
    }

    static int getHintColor() {
        int colorId = Color.BLACK;
        String param = DocumentReader.getInstance().getFeatureSettings().getHint();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    /**
     * Each icon getter from here on loads its DrawableRes default first, and returns the
     * configured drawable instead when that is not null.
     */
    static Drawable getCloseIcon(Context context) {
        Drawable drawable = context.getResources().getDrawable(DrawableRes.closeIcon);
        return DocumentReader.getInstance().getFeatureSettings().getDisabledDrawable() != null ?
                DocumentReader.getInstance().getFeatureSettings().getDisabledDrawable() :
                drawable;
    }

    static Drawable getBackIcon(Context context) {
        Drawable drawable = context.getResources().getDrawable(DrawableRes.backIcon);
        return DocumentReader.getInstance().getFeatureSettings().getPressedDrawable() != null ?
                DocumentReader.getInstance().getFeatureSettings().getPressedDrawable() :
                drawable;
    }

    static Drawable getNextIcon(Context context) {
        Drawable drawable = context.getResources().getDrawable(DrawableRes.nextIcon);
        return DocumentReader.getInstance().getFeatureSettings().getSelectedDrawable() != null ?
                DocumentReader.getInstance().getFeatureSettings().getSelectedDrawable() :
                drawable;
    }

    static Drawable getHelpIcon(Context context) {
        Drawable drawable = context.getResources().getDrawable(DrawableRes.helpIcon);

        return DocumentReader.getInstance().getFeatureSettings().getFocusedDrawable() != null ?
                DocumentReader.getInstance().getFeatureSettings().getFocusedDrawable() :
                drawable;
    }

    static Drawable getInfoIcon(Context context) {
        Drawable drawable = context.getResources().getDrawable(DrawableRes.infoIcon);

        return DocumentReader.getInstance().getFeatureSettings().getErrorDrawable() != null ?
                DocumentReader.getInstance().getFeatureSettings().getErrorDrawable() :
                drawable;
    }

    static SpannableString getCameraIcon() {
        return DocumentReader.getInstance().getFeatureSettings().getStyledText();
    }

    static double getLabelText() {
        return (DocumentReader.getInstance().getFeatureSettings().getCaptionTextSize() == null ||
                DocumentReader.getInstance().getFeatureSettings().getCaptionTextSize() < 0 ? -1
                : DocumentReader.getInstance().getFeatureSettings().getCaptionTextSize());
    }

    /**
     * The CreditCard scenario gets the credit card icon tinted white with SRC_ATOP, and any other
     * scenario gets the document icon; a configured loading drawable replaces either. The scenario
     * must not be null.
     */
    static Drawable getDocumentIcon(Context context, ScenarioInfo currentScenario) {
        Drawable drawable;
        if (currentScenario.name.equals("CreditCard")) {
            drawable = context.getResources().getDrawable(IconIds.iconCreditcard);
            drawable.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable = context.getResources().getDrawable(IconIds.iconDocument);
        }
        Drawable param = DocumentReader.getInstance().getFeatureSettings().getLoadingDrawable();
        return param != null ? param : drawable;
    }

    /**
     * True only when a help animation drawable is configured, even though getHelpAnimation falls
     * back to the document icon when none is.
     */
    static boolean hasHelpAnimation() {
        return DocumentReader.getInstance().getFeatureSettings().getHelpAnimation() != null;
    }

    /**
     * The help picture shown at start; the scenario's document icon when none is set.
     */
    static Drawable getHelpAnimation(Context context, ScenarioInfo scenarioInfo) {
        Drawable param = DocumentReader.getInstance().getFeatureSettings().getHelpAnimation();
        return param != null ? param : getDocumentIcon(context, scenarioInfo);
    }

    /**
     * Negative or null delays become 0, while 0 itself is kept.
     */
    static int getHelpAnimationDelay() {
        Integer param = DocumentReader.getInstance().getFeatureSettings().getHelpAnimationDelay();
        return param != null && param >= 0 ? param : 0;
    }

    /**
     * Only a positive duration is used; 0, negatives and null give 2000.
     */
    static int getHelpAnimationDuration() {
        Integer param = DocumentReader.getInstance().getFeatureSettings().getHelpAnimationDuration();
        return param != null && param > 0 ? param : 2000;
    }

    /**
     * Starts from getTintColor, so with neither a progress color nor a url color set, the result
     * is getDefaultColor.
     */
    static int getProgressColor(Context context) {
        int colorId = getTintColor(context);
        String param = DocumentReader.getInstance().getFeatureSettings().getProgressColor();
        if (param != null && !param.isEmpty())
            try {
                colorId = Color.parseColor(param);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        return colorId;
    }

    static Drawable getTorchHintImage() {
        return DocumentReader.getInstance().getFeatureSettings().getTorchHintImage();
    }

    /**
     * Null, 0 or negative scales give 1.0.
     */
    static float getTorchHintScale() {
        Float param = DocumentReader.getInstance().getFeatureSettings().getTorchHintScale();
        return param != null && param > 0 ? param : 1.0F;
    }

    /**
     * Any non-null position is returned as is, with no range check; null gives 0.
     */
    static int getTorchHintPosition() {
        Integer param = DocumentReader.getInstance().getFeatureSettings().getTorchHintPosition();
        return param != null ? param : 0;
    }

    /**
     * Applies the same rule as getHelpAnimationDuration: a positive value, or else 2000.
     */
    static int getTorchHintDuration() {
        Integer param = DocumentReader.getInstance().getFeatureSettings().getTorchHintDuration();
        return param != null && param > 0 ? param : 2000;
    }
}
