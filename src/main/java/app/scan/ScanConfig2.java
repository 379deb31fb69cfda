/*
 * Holds display settings for a view: drawables, texts, text sizes, typefaces, scale types,
 * matrices, interaction flags and a few numeric defaults, behind public getters and setters
 * visible only inside the package. Code outside the package changes values through Builder:
 * toBuilder copies every field copyAll lists into a fresh instance, the with methods edit that
 * copy, and apply copies it back over the original. Drawable, Matrix and JSONObject values move by
 * reference, so the original, the copy and callers share those instances. The status, help
 * animation, progress colour and torch hint fields have only getters and are never copied.
 */
package app.scan;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.widget.ImageView;

import org.json.JSONObject;

public class ScanConfig2 {

    /**
     * visible, clickable, focusable and longClickable start true, while enabled, a plain boolean
     * below, starts false, so a fresh instance reports isEnabled() false until setEnabled or
     * withEnabled changes it.
     */
    private boolean visible = true;
    /**
     * The nine fields from here through torchHintDuration have no setter in this class and copyAll
     * skips them, so a Builder copy keeps them at null or false and apply leaves the original's
     * values unchanged.
     */
    private boolean statusVisible;
    private Drawable helpAnimation;
    private Integer helpAnimationDelay;
    private Integer helpAnimationDuration;
    private String progressColor;
    private Drawable torchHintImage;
    private Float torchHintScale;
    private Integer torchHintPosition;
    private Integer torchHintDuration;
    private Drawable errorDrawable;
    private Drawable emptyDrawable;
    private Drawable fallbackDrawable;
    private Drawable loadingDrawable;
    private Drawable disabledDrawable;
    private Drawable selectedDrawable;
    private Drawable pressedDrawable;
    private Drawable focusedDrawable;
    private Drawable hoverDrawable;
    private String title;
    private String subtitle;
    private String caption;
    private String footer;
    private String description;
    private String label;
    private String summary;
    private String hint;
    private String link;
    private SpannableString styledText;
    private Float titleTextSize;
    private Float subtitleTextSize;
    private Float captionTextSize;
    private Float footerTextSize;
    private Float headerTextSize;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    /**
     * The boxed Integer and Float settings stay null until set; getters then return null, so
     * unboxing them into int or float without a check throws NullPointerException.
     */
    private Integer gravity;
    private Integer minLines;
    private Integer maxLines;
    private Integer minHeight;
    private Integer maxHeight;
    private Drawable foregroundDrawable;
    /**
     * Each image slot pairs a ScaleType with a Matrix; the Matrix is stored as given, so later
     * changes to the object a caller passed in also change this configuration.
     */
    private ImageView.ScaleType imageScaleType;
    private Matrix imageMatrix;
    private ImageView.ScaleType thumbnailScaleType;
    private Matrix thumbnailMatrix;
    private ImageView.ScaleType secondaryScaleType;
    private Matrix secondaryMatrix;
    private Drawable overlayDrawable;
    private ImageView.ScaleType overlayScaleType;
    private Matrix overlayMatrix;
    private Matrix backdropMatrix;
    private boolean clickable = true;
    /**
     * Non-null defaults: padding 0, alpha 25, dimAmount 0.3, cornerRadius 10, stroke cap ROUND,
     * and both scale limits 1, so minScale equals maxScale until one of them is changed.
     */
    private Integer padding = 0;
    private boolean focusable = true;
    private boolean longClickable = true;
    private Integer alpha = 25;
    private Float dimAmount = 0.3F;
    private Float cornerRadius = 10F;
    private Paint.Cap strokeCap = Paint.Cap.ROUND;
    private Float minScale = 1F;
    private Float maxScale = 1F;
    private Drawable borderDrawable;
    private String tooltip;
    private String contentDescription;
    private String url;
    private ImageView.ScaleType placeholderScaleType;
    private Float scale;
    /**
     * Stored by reference; entries put into the returned JSONObject appear in every configuration
     * sharing it, including Builder copies.
     */
    private JSONObject extras;
    private boolean enabled;

    /**
     * Getters hand back the stored value itself, with no copy and no fallback, so for Drawable,
     * Matrix, SpannableString and JSONObject the caller receives the shared instance.
     */
    public String getContentDescription() {
        return contentDescription;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public Float getScale() {
        return scale;
    }

    public ImageView.ScaleType getPlaceholderScaleType() {
        return placeholderScaleType;
    }

    public String getUrl() {
        return url;
    }

    public SpannableString getStyledText() {
        return styledText;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The only flag that defaults to false; withEnabled(true) is the route to turn it on from
     * outside the package.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public Drawable getEmptyDrawable() {
        return emptyDrawable;
    }

    public Drawable getFallbackDrawable() {
        return fallbackDrawable;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public Drawable getDisabledDrawable() {
        return disabledDrawable;
    }

    public Drawable getSelectedDrawable() {
        return selectedDrawable;
    }

    public Drawable getPressedDrawable() {
        return pressedDrawable;
    }

    public Drawable getFocusedDrawable() {
        return focusedDrawable;
    }

    public Drawable getHoverDrawable() {
        return hoverDrawable;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCaption() {
        return caption;
    }

    public String getFooter() {
        return footer;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public String getSummary() {
        return summary;
    }

    public String getHint() {
        return hint;
    }

    public Float getTitleTextSize() {
        return titleTextSize;
    }

    public Float getSubtitleTextSize() {
        return subtitleTextSize;
    }

    public Float getCaptionTextSize() {
        return captionTextSize;
    }

    public Float getFooterTextSize() {
        return footerTextSize;
    }

    public Float getHeaderTextSize() {
        return headerTextSize;
    }

    public Typeface getPrimaryTypeface() {
        return primaryTypeface;
    }

    public Typeface getSecondaryTypeface() {
        return secondaryTypeface;
    }

    public Integer getGravity() {
        return gravity;
    }

    public Integer getMinLines() {
        return minLines;
    }

    public Integer getMaxLines() {
        return maxLines;
    }

    public Integer getMinHeight() {
        return minHeight;
    }

    public Integer getMaxHeight() {
        return maxHeight;
    }

    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    /**
     * Returns the live Matrix; calling its mutators alters this configuration and any Builder copy
     * made from it, because copyAll shares the same reference rather than cloning it.
     */
    public Matrix getImageMatrix() {
        return imageMatrix;
    }

    public ImageView.ScaleType getThumbnailScaleType() {
        return thumbnailScaleType;
    }

    public Matrix getThumbnailMatrix() {
        return thumbnailMatrix;
    }

    public ImageView.ScaleType getSecondaryScaleType() {
        return secondaryScaleType;
    }

    public Matrix getSecondaryMatrix() {
        return secondaryMatrix;
    }

    public Drawable getOverlayDrawable() {
        return overlayDrawable;
    }

    public ImageView.ScaleType getOverlayScaleType() {
        return overlayScaleType;
    }

    public Matrix getOverlayMatrix() {
        return overlayMatrix;
    }

    public Matrix getBackdropMatrix() {
        return backdropMatrix;
    }

    public boolean isClickable() {
        return clickable;
    }

    public Integer getPadding() {
        return padding;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public boolean isLongClickable() {
        return longClickable;
    }

    public Integer getAlpha() {
        return alpha;
    }

    public Float getDimAmount() {
        return dimAmount;
    }

    public Float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * ROUND on a new instance, but setStrokeCap stores whatever it gets, null included, and
     * copyAll passes that value on.
     */
    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    /**
     * Both limits start at 1; setMinScale and setMaxScale store each value on its own, without
     * comparing it to the other.
     */
    public Float getMaxScale() {
        return maxScale;
    }

    public Float getMinScale() {
        return minScale;
    }

    public Drawable getBorderDrawable() {
        return borderDrawable;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getLink() {
        return link;
    }

    /**
     * Setters assign without checks or copies and are package-private, so outside app.scan values
     * change only through Builder, which offers eight of them as with methods.
     */
    void setFooterTextSize(Float footerTextSize) {
        this.footerTextSize = footerTextSize;
    }

    void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }

    void setPressedDrawable(Drawable pressedDrawable) {
        this.pressedDrawable = pressedDrawable;
    }

    void setFocusedDrawable(Drawable focusedDrawable) {
        this.focusedDrawable = focusedDrawable;
    }

    void setDisabledDrawable(Drawable disabledDrawable) {
        this.disabledDrawable = disabledDrawable;
    }

    void setHoverDrawable(Drawable hoverDrawable) {
        this.hoverDrawable = hoverDrawable;
    }

    void setStyledText(SpannableString styledText) {
        this.styledText = styledText;
    }

    void setMinScale(Float minScale) {
        this.minScale = minScale;
    }

    void setForegroundDrawable(Drawable foregroundDrawable) {
        this.foregroundDrawable = foregroundDrawable;
    }

    void setImageMatrix(Matrix imageMatrix) {
        this.imageMatrix = imageMatrix;
    }

    void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    void setOverlayDrawable(Drawable overlayDrawable) {
        this.overlayDrawable = overlayDrawable;
    }

    void setThumbnailMatrix(Matrix thumbnailMatrix) {
        this.thumbnailMatrix = thumbnailMatrix;
    }

    void setOverlayScaleType(ImageView.ScaleType overlayScaleType) {
        this.overlayScaleType = overlayScaleType;
    }

    void setMaxScale(Float maxScale) {
        this.maxScale = maxScale;
    }

    void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    void setOverlayMatrix(Matrix overlayMatrix) {
        this.overlayMatrix = overlayMatrix;
    }

    void setThumbnailScaleType(ImageView.ScaleType thumbnailScaleType) {
        this.thumbnailScaleType = thumbnailScaleType;
    }

    void setBorderDrawable(Drawable borderDrawable) {
        this.borderDrawable = borderDrawable;
    }

    void setSecondaryMatrix(Matrix secondaryMatrix) {
        this.secondaryMatrix = secondaryMatrix;
    }

    void setSecondaryScaleType(ImageView.ScaleType secondaryScaleType) {
        this.secondaryScaleType = secondaryScaleType;
    }

    void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    void setSummary(String summary) {
        this.summary = summary;
    }

    void setTitleTextSize(Float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setSecondaryTypeface(Typeface secondaryTypeface) {
        this.secondaryTypeface = secondaryTypeface;
    }

    void setGravity(Integer gravity) {
        this.gravity = gravity;
    }

    void setLongClickable(boolean longClickable) {
        this.longClickable = longClickable;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    void setLink(String link) {
        this.link = link;
    }

    void setMinHeight(Integer minHeight) {
        this.minHeight = minHeight;
    }

    void setDimAmount(Float dimAmount) {
        this.dimAmount = dimAmount;
    }

    void setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    void setBackdropMatrix(Matrix backdropMatrix) {
        this.backdropMatrix = backdropMatrix;
    }

    void setPlaceholderScaleType(ImageView.ScaleType placeholderScaleType) {
        this.placeholderScaleType = placeholderScaleType;
    }

    void setFooter(String footer) {
        this.footer = footer;
    }

    void setMaxLines(Integer maxLines) {
        this.maxLines = maxLines;
    }

    void setCornerRadius(Float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    void setCaption(String caption) {
        this.caption = caption;
    }

    void setSubtitleTextSize(Float subtitleTextSize) {
        this.subtitleTextSize = subtitleTextSize;
    }

    void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    void setAlpha(Integer alpha) {
        this.alpha = alpha;
    }

    void setCaptionTextSize(Float captionTextSize) {
        this.captionTextSize = captionTextSize;
    }

    void setPadding(Integer padding) {
        this.padding = padding;
    }

    void setMaxHeight(Integer maxHeight) {
        this.maxHeight = maxHeight;
    }

    void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    void setHeaderTextSize(Float headerTextSize) {
        this.headerTextSize = headerTextSize;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setHint(String hint) {
        this.hint = hint;
    }

    void setPrimaryTypeface(Typeface primaryTypeface) {
        this.primaryTypeface = primaryTypeface;
    }

    void setMinLines(Integer minLines) {
        this.minLines = minLines;
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setEmptyDrawable(Drawable emptyDrawable) {
        this.emptyDrawable = emptyDrawable;
    }

    void setFallbackDrawable(Drawable fallbackDrawable) {
        this.fallbackDrawable = fallbackDrawable;
    }

    void setScale(Float scale) {
        this.scale = scale;
    }

    void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /**
     * Edits a private copy of one ScanConfig2 and writes it back on apply; until then the with
     * calls leave the original untouched.
     */
    public static class Builder {
        /**
         * target is the working copy the with methods change; source is the original that apply
         * overwrites.
         */
        private ScanConfig2 target;
        private ScanConfig2 source;

        /**
         * Package-private, so callers get a Builder through toBuilder; the snapshot of source is
         * taken here, at construction.
         */
        Builder(ScanConfig2 object) {
            source = object;
            target = new ScanConfig2();
            copyAll(target, source);
        }

        /**
         * Copies field by field through getter and setter pairs, with arguments reversed when
         * apply calls it. A field not listed here is neither copied into a Builder nor written
         * back by apply, and object values end up shared between both instances.
         */
        private static void copyAll(ScanConfig2 target, ScanConfig2 source) {
            target.setStyledText(source.getStyledText());
            target.setLink(source.getLink());
            target.setMinHeight(source.getMinHeight());
            target.setDimAmount(source.getDimAmount());
            target.setErrorDrawable(source.getErrorDrawable());
            target.setBackdropMatrix(source.getBackdropMatrix());
            target.setPlaceholderScaleType(source.getPlaceholderScaleType());
            target.setFooter(source.getFooter());
            target.setMaxLines(source.getMaxLines());
            target.setCornerRadius(source.getCornerRadius());
            target.setCaption(source.getCaption());
            target.setSubtitleTextSize(source.getSubtitleTextSize());
            target.setStrokeCap(source.getStrokeCap());
            target.setAlpha(source.getAlpha());
            target.setCaptionTextSize(source.getCaptionTextSize());
            target.setPadding(source.getPadding());
            target.setFooterTextSize(source.getFooterTextSize());
            target.setMaxHeight(source.getMaxHeight());
            target.setMinScale(source.getMinScale());
            target.setForegroundDrawable(source.getForegroundDrawable());
            target.setImageMatrix(source.getImageMatrix());
            target.setImageScaleType(source.getImageScaleType());
            target.setLoadingDrawable(source.getLoadingDrawable());
            target.setOverlayMatrix(source.getOverlayMatrix());
            target.setThumbnailScaleType(source.getThumbnailScaleType());
            target.setBorderDrawable(source.getBorderDrawable());
            target.setSecondaryMatrix(source.getSecondaryMatrix());
            target.setSecondaryScaleType(source.getSecondaryScaleType());
            target.setTooltip(source.getTooltip());
            target.setSubtitle(source.getSubtitle());
            target.setSummary(source.getSummary());
            target.setClickable(source.isClickable());
            target.setTitleTextSize(source.getTitleTextSize());
            target.setDescription(source.getDescription());
            target.setSecondaryTypeface(source.getSecondaryTypeface());
            target.setGravity(source.getGravity());
            target.setTitle(source.getTitle());
            target.setLongClickable(source.isLongClickable());
            target.setEnabled(source.isEnabled());
            target.setFocusable(source.isFocusable());
            target.setVisible(source.isVisible());
            target.setHeaderTextSize(source.getHeaderTextSize());
            target.setLabel(source.getLabel());
            target.setHint(source.getHint());
            target.setPrimaryTypeface(source.getPrimaryTypeface());
            target.setMinLines(source.getMinLines());
            target.setUrl(source.getUrl());
            target.setOverlayDrawable(source.getOverlayDrawable());
            target.setMaxScale(source.getMaxScale());
            target.setOverlayScaleType(source.getOverlayScaleType());
            target.setThumbnailMatrix(source.getThumbnailMatrix());
            target.setEmptyDrawable(source.getEmptyDrawable());
            target.setFallbackDrawable(source.getFallbackDrawable());
            target.setHoverDrawable(source.getHoverDrawable());
            target.setPressedDrawable(source.getPressedDrawable());
            target.setFocusedDrawable(source.getFocusedDrawable());
            target.setDisabledDrawable(source.getDisabledDrawable());
            target.setSelectedDrawable(source.getSelectedDrawable());
            target.setScale(source.getScale());
            target.setExtras(source.getExtras());
            target.setContentDescription(source.getContentDescription());
        }

        // Writes the edited copy back into the original object.
        public void apply() {
            // Overwrites every listed field of source, including ones changed on source after
            // toBuilder: if the title was "A" at snapshot time and the original later got "B",
            // apply restores "A" unless withTitle set something else. apply can run again, and
            // later with calls keep editing the same target.
            copyAll(source, target);
        }

        /**
         * Each with method changes only target and returns this for chaining; nothing reaches the
         * original until apply.
         */
        public Builder withLoadingDrawable(Drawable loadingDrawable) {
            this.target.setLoadingDrawable(loadingDrawable);

            return this;
        }

        public Builder withBorderDrawable(Drawable borderDrawable) {
            this.target.setBorderDrawable(borderDrawable);

            return this;
        }

        public Builder withSubtitle(String subtitle) {
            this.target.setSubtitle(subtitle);

            return this;
        }

        public Builder withEnabled(boolean enabled) {
            this.target.setEnabled(enabled);

            return this;
        }

        public Builder withFocusable(boolean focusable) {
            this.target.setFocusable(focusable);

            return this;
        }

        public Builder withClickable(boolean clickable) {
            this.target.setClickable(clickable);

            return this;
        }

        public Builder withVisible(boolean visible) {
            this.target.setVisible(visible);

            return this;
        }

        public Builder withTitle(String title) {
            this.target.setTitle(title);

            return this;
        }
    }

    /**
     * Every call makes an independent Builder with its own snapshot; when two builders are applied
     * in turn, the second one's values end up on every listed field.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Settings of the scan screen's status dot, help picture, progress colour and torch hint.
     */
    public boolean isStatusVisible() {
        // false on a new instance, since the field has no initializer and nothing in this class
        // assigns it.
        return statusVisible;
    }

    public Drawable getHelpAnimation() {
        return helpAnimation;
    }

    /**
     * Null until assigned; with no setter here and no entry in copyAll, builders never change it.
     */
    public Integer getHelpAnimationDelay() {
        return helpAnimationDelay;
    }

    public Integer getHelpAnimationDuration() {
        return helpAnimationDuration;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public Drawable getTorchHintImage() {
        return torchHintImage;
    }

    /**
     * Boxed Float that is null when not assigned, so callers check it before unboxing.
     */
    public Float getTorchHintScale() {
        return torchHintScale;
    }

    public Integer getTorchHintPosition() {
        return torchHintPosition;
    }

    /**
     * Like the other torch hint values, kept out of copyAll, so apply leaves it as it was.
     */
    public Integer getTorchHintDuration() {
        return torchHintDuration;
    }
}
