package params;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.widget.ImageView;

import org.json.JSONObject;

/**
 * How the reader's screens look: colours, fonts, icons, frame and overlay settings. Every
 * setting starts unset, and the screens then use their own defaults.
 */
public class FeatureConfig {
    private boolean statusVisible;
    private Matrix transform;
    private ImageView.ScaleType scaleType;
    private Drawable overlayDrawable;
    private Matrix previewMatrix;
    private ImageView.ScaleType imageScaleType;
    private Double zoomFactor;
    private Drawable iconDrawable;
    private Matrix imageMatrix;
    private ImageView.ScaleType frameScaleType;
    private Drawable frameDrawable;
    private Matrix frameMatrix;
    private ImageView.ScaleType frameScale;
    private String textColor;
    private String fontName;
    private String secondaryColor;
    private Double lineSpacing;
    private String fontColor;
    private Typeface fontTypeface;
    private Integer fontSize;
    private String fontFamily;
    private String highlightColor;
    private Double borderWidth;
    private String borderColor;
    private Typeface borderTypeface;
    private Integer borderFontSize;
    private String defaultColor;
    private String tintColor;
    private Float cornerRadius;
    private Integer padding;
    private Drawable iconBackground;
    private Float alphaLevel;
    private Drawable iconForeground;
    private Drawable backgroundDrawable;
    private JSONObject localizedLabels;
    private Matrix secondaryMatrix;
    private boolean overlayHidden;
    private ImageView.ScaleType secondaryScaleType;
    private boolean textHidden;
    private String primaryColor;
    private boolean borderHidden;
    private Integer strokeWidth;
    private boolean guideEnabled;
    private Float radius;
    private boolean animated;
    private String shadowColor;
    private Double minDistance;
    private Paint.Cap capStyle;
    private Integer pointSizeDp;
    private Integer pointSize;
    private Double maxDistance;
    private Integer mode;
    private Double opacity;
    private String hintColor;
    private Drawable closeIcon;
    private Drawable backIcon;
    private Drawable nextIcon;
    private Drawable helpIcon;
    private Drawable infoIcon;
    private SpannableString cameraIcon;
    private Double labelText;
    private Drawable documentIcon;

    public Matrix getTransform() {
        return transform;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public Drawable getOverlayDrawable() {
        return overlayDrawable;
    }

    public Matrix getPreviewMatrix() {
        return previewMatrix;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public Double getZoomFactor() {
        return zoomFactor;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public Matrix getImageMatrix() {
        return imageMatrix;
    }

    public ImageView.ScaleType getFrameScaleType() {
        return frameScaleType;
    }

    public Drawable getFrameDrawable() {
        return frameDrawable;
    }

    public Matrix getFrameMatrix() {
        return frameMatrix;
    }

    public ImageView.ScaleType getFrameScale() {
        return frameScale;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getFontName() {
        return fontName;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public Double getLineSpacing() {
        return lineSpacing;
    }

    public String getFontColor() {
        return fontColor;
    }

    public Typeface getFontTypeface() {
        return fontTypeface;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public Double getBorderWidth() {
        return borderWidth;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public Typeface getBorderTypeface() {
        return borderTypeface;
    }

    public Integer getBorderFontSize() {
        return borderFontSize;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public String getTintColor() {
        return tintColor;
    }

    public Float getCornerRadius() {
        return cornerRadius;
    }

    public Integer getPadding() {
        return padding;
    }

    public Drawable getIconBackground() {
        return iconBackground;
    }

    public Float getAlphaLevel() {
        return alphaLevel;
    }

    public Drawable getIconForeground() {
        return iconForeground;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public JSONObject getLocalizedLabels() {
        return localizedLabels;
    }

    public Matrix getSecondaryMatrix() {
        return secondaryMatrix;
    }

    public boolean isOverlayHidden() {
        return overlayHidden;
    }

    public ImageView.ScaleType getSecondaryScaleType() {
        return secondaryScaleType;
    }

    public boolean isTextHidden() {
        return textHidden;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public boolean isBorderHidden() {
        return borderHidden;
    }

    public Integer getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isGuideEnabled() {
        return guideEnabled;
    }

    public Float getRadius() {
        return radius;
    }

    public boolean isAnimated() {
        return animated;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public Double getMinDistance() {
        return minDistance;
    }

    public Paint.Cap getCapStyle() {
        return capStyle;
    }

    public Integer getPointSizeDp() {
        return pointSizeDp;
    }

    public Integer getPointSize() {
        return pointSize;
    }

    public Double getMaxDistance() {
        return maxDistance;
    }

    public Integer getMode() {
        return mode;
    }

    public Double getOpacity() {
        return opacity;
    }

    public String getHintColor() {
        return hintColor;
    }

    public Drawable getCloseIcon() {
        return closeIcon;
    }

    public Drawable getBackIcon() {
        return backIcon;
    }

    public Drawable getNextIcon() {
        return nextIcon;
    }

    public Drawable getHelpIcon() {
        return helpIcon;
    }

    public Drawable getInfoIcon() {
        return infoIcon;
    }

    public SpannableString getCameraIcon() {
        return cameraIcon;
    }

    public Double getLabelText() {
        return labelText;
    }

    public Drawable getDocumentIcon() {
        return documentIcon;
    }

    public boolean isStatusVisible() {
        return statusVisible;
    }
}
