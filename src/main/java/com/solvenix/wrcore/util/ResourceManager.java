/*
 * Keeps one shared instance that holds server-supplied text replacements, base64 images and a
 * UITheme, and applies them to Android views, action bars, menu items and windows. The usual flow
 * is applyTheme, then commitReplacements followed by addTextReplacement and addImageSource for a
 * new batch, then styleViewTree on a layout. styleViewTree walks the view tree depth-first: for
 * each child it translates hints and text, sets fonts, tagged images and button icons, recurses
 * into nested groups, and finally colors the child through styleView. Every color comes from
 * getThemeData, which maps a ThemeSlot to a field of the theme's ColorTheme and yields null until
 * applyTheme has run. The nested Parcelable classes carry the theme between components.
 */
package com.solvenix.wrcore.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.solvenix.wrcore.restapi.RestClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.ui2.DialogHelper;
import app.ui2.StringIds;
import app.ui2.ViewIds;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Singleton that owns the replacement maps, the image map, the current theme and the locale. Each
 * styling method reads this shared state, so a theme change or a new batch of replacements only
 * shows on views after they are styled again.
 */
public final class ResourceManager {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ResourceManager instance;

    private final String tag = "ResourceManager";
    /**
     * Maps lowercased keys to display text in which every literal backslash-n pair has been turned
     * into a line separator. It is a raw HashMap, so values are cast to String when read.
     */
    private final HashMap textReplacements = new HashMap();
    /**
     * Maps lowercased image keys to base64-encoded image bytes.
     */
    private final HashMap imageSources = new HashMap();

    private final Context context;
    /**
     * Null until changeLocale is first called.
     */
    private String locale;
    /**
     * Null until applyTheme runs. Most styling paths check it, and getThemeData returns null while
     * it is unset.
     */
    private UITheme theme;
    /**
     * Copy of textReplacements taken by commitReplacements. translateHint and translateText use it
     * to map text that is already translated back to its key, so the key can be translated again
     * with the new map.
     */
    private HashMap savedReplacements = new HashMap();

    /**
     * Only getInstance calls this, passing the application context.
     */
    private ResourceManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * Set the button icon if the button is tagged as an image button or a clear button
     *
     * @param view a Button whose `tag` is one of the tag strings
     */
    private void setButtonIcon(Button view) {
        // Views whose tag is null, or whose tag is neither the image-button string nor the
        // clear-button string, are left untouched.
        Object tag = view.getTag();
        if (tag != null) {
            String slot = tag.toString();
            if (slot.equals(context.getString(StringIds.tagImageButton)) || slot.equals(context.getString(StringIds.tagClearButton))) {
                // Both tags look up the same key, the image-button tag string, so image buttons
                // and clear buttons show the same icon.
                String imageKey = context.getString(StringIds.tagImageButton);
                if (TextFormatUtil.isBlank(getImageSource(imageKey))) {
                    return;
                }
                // decodeBitmap hands the bytes to BitmapFactory, which returns null when they are
                // not a decodable image; the button then keeps its current drawables.
                Bitmap thumbnail = decodeBitmap(imageKey);
                if (thumbnail == null) {
                    return;
                }
                // The icon is scaled to exactly 150x150 pixels, so images that are not square get
                // stretched.
                thumbnail = Bitmap.createScaledBitmap(thumbnail, 150, 150, true);
                Drawable d = new BitmapDrawable(this.context.getResources(), thumbnail);
                if (view.getContentDescription() != null) {
                    String contentDescription = translate(view.getContentDescription().toString());
                    view.setContentDescription(contentDescription);
                }
                // The icon goes in the right-hand compound slot. The left, top and bottom slots
                // are cleared to null.
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            }
        }
    }

    /**
     * Edit texts are only given a font here; their content is never sent through translate.
     */
    private void applyEditTextFont(EditText view) {
        applyFont(view);
    }

    /**
     * Decodes the string with Base64.DEFAULT, so line breaks inside the string are accepted.
     * Malformed base64 makes Base64.decode throw IllegalArgumentException.
     */
    private void setBase64Image(ImageView view, String base64) {
        final byte[] d = Base64.decode(base64, Base64.DEFAULT);

        if (view.getContentDescription() != null) {
            String contentDescription = translate(view.getContentDescription().toString());
            view.setContentDescription(contentDescription);
        }

        // GifImageView gets a GifDrawable so an animated image plays. Any other ImageView gets a
        // static bitmap.
        if (view instanceof GifImageView) {
            try {
                GifImageView gifImage = (GifImageView) view;
                GifDrawable gifDrawable = new GifDrawable(d);
                gifImage.setImageDrawable(gifDrawable);
            } catch (IOException exception) {
                // When the bytes are not a valid GIF, the failure is logged and the view keeps
                // whatever drawable it had.
                Logger2.getInstance().error(tag, exception.toString());
            }
        } else {
            // decodeByteArray returns null for bytes that are not an image, and passing that null
            // clears the view's image.
            view.setImageBitmap(BitmapFactory.decodeByteArray(d, 0, d.length));
        }
    }

    private void setResourceImage(ImageView view) {
        if (view.getTag() != null) {
            // The tag is the image key; it is lowercased to match how addImageSource stores keys.
            String imageName = view.getTag().toString();
            String imageBase64String = (String) this.imageSources.get(imageName.toLowerCase());
            // This debug line logs the whole base64 payload, which can be very long.
            Logger2.getInstance().debug("ResourceManager-setResourcesImageView", "image being set to: " + imageBase64String);

            // With no source for the key, the view keeps the image from its layout.
            if (!TextFormatUtil.isBlank(imageBase64String)) {
                Logger2.getInstance().debug("ResourceManager-setResourcesImageView", "Loading image \"" + imageName);

                setBase64Image(view, imageBase64String);
            }
        }
    }

    /**
     * Apply translation to a TextInputLayout's hints
     *
     * @param view TextInputLayout to have it's hint translated
     */
    private void translateHint(TextInputLayout view) {
        // First undoes an earlier translation. If the hint equals a value from the previous batch,
        // the hint is set to that value's key. Example: the previous batch held "login.hint"
        // mapped to "Email", so the hint becomes "login.hint", and the translate call below turns
        // it into the new batch's text. HashMap iteration order is unspecified, so when two keys
        // share a value, which key is restored is undefined.
        for (Object o : this.savedReplacements.entrySet()) {
            Map.Entry thisValue = (Map.Entry) o;

            // Empty saved values are skipped so that an empty hint never matches them.
            if (view.getHint() != null && !view.getHint().toString().isEmpty() && !thisValue.getValue().toString().isEmpty() && view.getHint().toString().equals(thisValue.getValue())) {
                view.setHint((String) thisValue.getKey());
                break;
            }
        }

        if (view.getHint() != null && !TextFormatUtil.isBlank(view.getHint().toString())) {
            String toReplace = view.getHint().toString();
            String replacement = translate(toReplace);

            // The hint is replaced only when translate found an entry, so hints without one keep
            // their original CharSequence and spans.
            if (!toReplace.equals(replacement)) {
                view.setHint(toSpannable(replacement));
                Logger2.getInstance().debug(tag, "\tString \"" + toReplace + "\" being replaced with \"" + replacement + "\"");
            }

            // The regular font is applied to every non-blank hint, whether or not it was
            // translated.
            applyRegularFont(view);
        }
    }

    /**
     * Translate the text in a TextView
     *
     * @param view TextView to translate the text of
     */
    private void translateText(TextView view) {
        // Works the same way as translateHint: restore the key from savedReplacements, then
        // translate it with the current map. Example: saved "btn.ok" mapped to "OK", new map
        // "btn.ok" mapped to "Aceptar"; the text "OK" becomes "btn.ok", then "Aceptar".
        for (Object o : this.savedReplacements.entrySet()) {
            Map.Entry thisValue = (Map.Entry) o;

            if (!view.getText().toString().isEmpty() && !thisValue.getValue().toString().isEmpty() && view.getText().toString().equals(thisValue.getValue())) {
                view.setText((String) thisValue.getKey());
                break;
            }
        }

        String toReplace = view.getText().toString();
        String replacement = translate(toReplace);

        if (!toReplace.equals(replacement)) {
            // toSpannable also reformats the text when it contains bullet characters.
            view.setText(toSpannable(replacement));
            Logger2.getInstance().debug(tag, "\tString \"" + toReplace + "\" being replaced with \"" + replacement + "\"");
        }

        // The font is applied even when the text was not translated.
        applyFont(view);
    }

    private void applyRegularFont(TextInputLayout textInputLayout) {
        if (this.theme != null && this.theme.fonts != null) {
            textInputLayout.setTypeface(loadTypeface(this.theme.fonts.regular));
        }
    }

    /**
     * Get the proper button color.
     * <p>
     * The clear button tag means to return a clear background no matter what
     * <p>
     * The secondary button tag means to return a colored (page) background no matter what
     *
     * @param button Button to get the color of the background for
     * @return a color in integer format
     */
    private int getButtonColor(Button button) {
        // Tags are compared with equals against String resources, so only String tags can match. A
        // clear button gets a transparent fill. A secondary button gets the page background as its
        // fill, while styleButton takes its text color from the SecondaryButton slot.
        // Color.parseColor throws IllegalArgumentException for a malformed color string.
        if (button.getTag() != null && button.getTag().equals(context.getString(StringIds.tagClearButton))) {
            return Color.TRANSPARENT;
        } else if (button.getTag() != null && button.getTag().equals(context.getString(StringIds.tagSecondaryButton))) {
            String hexColor = getThemeData(ThemeSlot.Page).background;
            return Color.parseColor(hexColor);
        } else {
            String hexColor = getButtonTheme(button).background;
            return Color.parseColor(hexColor);
        }
    }

    /**
     * Get the specific theme data for a button based on its tag
     *
     * @param button button to find the type
     * @return The proper theme data
     */
    private ThemeData getButtonTheme(Button button) {
        // Intro buttons map to IntroButton, image buttons to Page, secondary buttons to
        // SecondaryButton, and clear buttons and untagged or unknown tags to Button. For clear
        // buttons only the text color of this slot is used, because getButtonColor makes the fill
        // transparent.
        if (button.getTag() != null) {
            if (button.getTag().equals(context.getString(StringIds.tagIntroButton))) {/* if intro button */
                return getThemeData(ThemeSlot.IntroButton);
            } else if (button.getTag().equals(context.getString(StringIds.tagImageButton))) {/* if image button */
                return getThemeData(ThemeSlot.Page);
            } else if (button.getTag().equals(context.getString(StringIds.tagSecondaryButton))) {/* if secondary button */
                return getThemeData(ThemeSlot.SecondaryButton);
            } else if (button.getTag().equals(context.getString(StringIds.tagClearButton))) { /* no background - use the button colors as to not get the page color */
                return getThemeData(ThemeSlot.Button);
            }
        }

        return getThemeData(ThemeSlot.Button);
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The application context is
     * stored, so the static field does not keep an Activity alive. Contexts passed on later calls
     * are ignored.
     */
    public static synchronized ResourceManager getInstance(Context context) {
        if (ResourceManager.instance == null) {
            ResourceManager.instance = new ResourceManager(context.getApplicationContext());
        }
        return ResourceManager.instance;
    }

    /**
     * Get the specific theme data for a TextView based on its tag
     *
     * @param textView TextView to get the style of
     * @return The proper theme data
     */
    private ThemeData getTextTheme(TextView textView) {
        // Returns null for the plain-text tag, and styleTextView leaves such views uncolored. The
        // inverted-text tag swaps the Button slot, so the text takes the button's background
        // color.
        if (textView.getTag() != null) {
            if (textView.getTag().equals(context.getString(StringIds.tagIntroText))) {
                return this.getThemeData(ThemeSlot.IntroPage);
            } else if (textView.getTag().equals(context.getString(StringIds.tagNavBarText))) {
                return this.getThemeData(ThemeSlot.NavBar);
            } else if (textView.getTag().equals(context.getString(StringIds.tagPlainText))) {
                return null;
            } else if (textView.getTag().equals(context.getString(StringIds.tagInvertedText))) {
                return this.getInvertedTheme(ThemeSlot.Button);
            }
        }

        return this.getThemeData(ThemeSlot.Page);
    }

    /**
     * Builds a new object and leaves the source slot unchanged. The argument must be non-null;
     * with no theme applied getThemeData returns null, and dereferencing it here throws
     * NullPointerException.
     */
    private ThemeData invertTheme(ThemeData themeData) {
        ThemeData inverted = new ThemeData();
        inverted.text = themeData.background;
        inverted.background = themeData.text;
        return inverted;
    }

    private void styleButton(Button button) {
        if (this.theme != null) {
            ThemeData styles = getButtonTheme(button);
            int backgroundColor = getButtonColor(button);

            // set text color
            button.setTextColor(Color.parseColor(styles.text));

            // create drawable for the background
            GradientDrawable drawable = new GradientDrawable();

            // A negative attribute means that state is absent, so the first row matches enabled
            // buttons and the second matches disabled ones.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled},
            };

            // The disabled color keeps the RGB of the enabled color and forces alpha to 0x80,
            // about half opacity; & binds tighter than |. Example: 0xFF2196F3 & 0xFFFFFF gives
            // 0x002196F3, and | 0x80000000 gives 0x802196F3.
            int[] colors = new int[]{
                    backgroundColor,
                    backgroundColor & 0xffffff | 0x80000000
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);
            // set fill color
            drawable.setColor(colorStateList);

            // Opaque or tinted fills replace the background with the rounded or square drawable.
            // The corner switch needs theme.styles.button.corner to be non-null, because a switch
            // on a null String throws. Corner values other than the two constants leave the
            // drawable's default radius.
            if (backgroundColor != Color.TRANSPARENT) {
                // set corners
                switch (this.theme.styles.button.corner) {
                    case com.solvenix.wrcore.util.ResourceManager.ButtonTheme.BUTTON_THEME_SQUARE:
                        drawable.setCornerRadius(0);
                        break;
                    case com.solvenix.wrcore.util.ResourceManager.ButtonTheme.BUTTON_THEME_ROUNDED:
                        // setCornerRadius takes pixels, so a radius of 10 looks smaller on dense
                        // screens.
                        drawable.setCornerRadius(10);
                        break;
                }
                button.setBackground(drawable);
            } else {
                // tint the existing background instead of replacing it
                Drawable buttonRipple = button.getBackground();
                // The color here is fully transparent. With SRC_ATOP a zero-alpha source leaves
                // the destination pixels unchanged, so the existing background, such as a ripple,
                // stays visible without a fill.
                buttonRipple.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                button.setBackground(buttonRipple);
            }
        }
    }

    /**
     * Paints a ConstraintLayout parent: intro-tagged layouts get the IntroPage background and all
     * others get the Page background. Other ViewGroup types are ignored.
     */
    private void styleConstraintGroup(ViewGroup viewGroup) {
        if (viewGroup instanceof ConstraintLayout) {
            ConstraintLayout constraintLayout = (ConstraintLayout) viewGroup;

            String colorValue;

            if (constraintLayout.getTag() != null && constraintLayout.getTag().equals(context.getString(StringIds.tagIntroLayout))) {
                ThemeData themeData = getThemeData(constraintLayout.getTag() != null && constraintLayout.getTag().equals(context.getString(StringIds.tagIntroLayout)) ? ThemeSlot.IntroPage : ThemeSlot.Page);
                colorValue = themeData.background;
                // A slot with no background color falls back to transparent instead of letting
                // parseColor fail.
                constraintLayout.setBackgroundColor(colorValue != null ? Color.parseColor(colorValue) : Color.TRANSPARENT);
            } else { // otherwise apply the background of the normal page
                ThemeData themeData = getThemeData(ThemeSlot.Page);
                colorValue = themeData.background;
                constraintLayout.setBackgroundColor(colorValue != null ? Color.parseColor(colorValue) : Color.TRANSPARENT);
            }
        }
    }

    /**
     * Runs once for each child, so the parent ConstraintLayout is repainted once per child. The
     * instanceof order matters: RadioButton must come before Button and EditText before TextView,
     * because each extends the type tested later. Button is also a TextView, so buttons never
     * reach styleTextView.
     */
    private void styleView(View view, ViewGroup ancestor) {
        if (this.theme != null) {
            this.styleConstraintGroup(ancestor);

            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;

                // The radio tint is the inverted Button slot's text, which is the button
                // background color.
                ThemeData themeData = this.getInvertedTheme(ThemeSlot.Button);
                int buttonTintColor = Color.parseColor(themeData.text);

                radioButton.setButtonTintList(new ColorStateList(
                                new int[][]{new int[]{android.R.attr.state_enabled},}, new int[]{buttonTintColor}
                        )
                );
            } else if (view instanceof Button) {
                styleButton((Button) view);

            } else if (view instanceof TextInputLayout) {
                styleTextInputLayout((TextInputLayout) view);

            } else if (view instanceof EditText) {
                styleEditText((EditText) view);

            } else if (view instanceof TextView) {
                this.styleTextView((TextView) view);

            } else if (view instanceof WebView) {
                WebView webView = (WebView) view;
                ThemeData themeData = this.getThemeData(ThemeSlot.Page);
                webView.setBackgroundColor(Color.parseColor(themeData.background));
            } else if (view instanceof ConstraintLayout) {
                // Only an intro-tagged ConstraintLayout is painted here. Other layouts are painted
                // through styleConstraintGroup when their own children are styled, so an empty
                // non-intro layout keeps its color.
                ConstraintLayout constraintLayout = (ConstraintLayout) view;

                String colorValue;

                if (constraintLayout.getTag() != null && constraintLayout.getTag().equals(context.getString(StringIds.tagIntroLayout))) {
                    ThemeData themeData = getThemeData(constraintLayout.getTag() != null && constraintLayout.getTag().equals(context.getString(StringIds.tagIntroLayout)) ? ThemeSlot.IntroPage : ThemeSlot.Page);
                    colorValue = themeData.background;
                    constraintLayout.setBackgroundColor(colorValue != null ? Color.parseColor(colorValue) : Color.TRANSPARENT);
                }
            } else if (view instanceof ProgressBar) {
                ProgressBar progressBar = (ProgressBar) view;

                Object tag = progressBar.getTag();
                // Black is the fallback for tagged spinners whose tag matches neither spinner tag.
                // Untagged spinners use the page spinner color.
                int tint = Color.parseColor("#000000");

                if (tag != null) {
                    if (tag.toString().equals(context.getString(StringIds.tagIntroSpinner))) {
                        tint = Color.parseColor(this.theme.styles.introSpinner.color);
                    } else if (tag.toString().equals(context.getString(StringIds.tagButtonSpinner))) {
                        tint = Color.parseColor(getThemeData(ThemeSlot.Button).background);
                    }
                } else {
                    tint = Color.parseColor(this.theme.styles.pageSpinner.color);
                }

                if (progressBar.getIndeterminateDrawable() != null) {
                    // SRC_IN keeps the drawable's shape and alpha and replaces its color, so the
                    // spinner keeps its outline in the theme color.
                    progressBar.getIndeterminateDrawable().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                }

                // Covers determinate bars, which draw with the progress tint rather than the
                // indeterminate drawable.
                progressBar.setProgressTintList(ColorStateList.valueOf(tint));

            } else if (view instanceof TableRow) {
                TableRow tableRow = (TableRow) view;
                String colorValue;
                ThemeData pageTheme = getThemeData(ThemeSlot.Page);
                colorValue = pageTheme.background;
                tableRow.setBackgroundColor(colorValue != null ? Color.parseColor(colorValue) : Color.TRANSPARENT);
            }
        }

    }

    /**
     * Views tagged with the fixed-font tag are skipped. Only BOLD and NORMAL styles are remapped;
     * italic and bold-italic views keep their current typeface. A blank font name for the matching
     * style also leaves the view unchanged.
     */
    public void applyFont(TextView textView) {
        if (this.theme != null && this.theme.fonts != null) {
            Typeface f = textView.getTypeface();

            if (textView.getTag() == null || !textView.getTag().equals(context.getString(StringIds.tagFixedFont))) {
                if (f.getStyle() == Typeface.BOLD && !TextFormatUtil.isBlank(this.theme.fonts.bold)) {
                    textView.setTypeface(loadTypeface(this.theme.fonts.bold));
                } else if (f.getStyle() == Typeface.NORMAL && !TextFormatUtil.isBlank(this.theme.fonts.regular)) {
                    textView.setTypeface(loadTypeface(this.theme.fonts.regular));
                }
            }
        }
    }

    /**
     * Unlike applyFont, this sets the regular font regardless of the view's current style and does
     * not check whether the name is blank.
     */
    public void applyCheckedTextFont(AppCompatCheckedTextView checkedTextView) {
        if (this.theme != null && this.theme.fonts != null) {

            checkedTextView.setTypeface(loadTypeface(this.theme.fonts.regular));
        }
    }

    public void applyTextViewFont(AppCompatTextView appCompatTextView) {
        if (this.theme != null && this.theme.fonts != null) {

            appCompatTextView.setTypeface(loadTypeface(this.theme.fonts.regular));
        }
    }

    /**
     * The key is lowercased inside getImageSource, so lookups ignore case.
     */
    public void setImageByKey(final ImageView imageView, String key) {
        setBase64Image(imageView, getImageSource(key));
    }

    public void tintImage(final ImageView imageView) {
        // ImageView.setColorFilter(int) uses SRC_ATOP, so opaque pixels take the intro button
        // background color and transparent ones stay transparent.
        imageView.setColorFilter(Color.parseColor(getThemeData(ThemeSlot.IntroButton).background));
    }

    /**
     * Only the stored locale and the REST client's locale change. The replacement maps are not
     * touched, so views change only after a new batch is committed, added and applied.
     */
    public void changeLocale(String newLocale) {
        Log.d(tag, "Locale changed from " + this.locale + " to " + newLocale);
        this.locale = newLocale;

        // Set the locale in the client
        RestClient.setLocale(newLocale);
    }

    public void styleMenuItem(final MenuItem item) {
        // The span covers the whole title. Flags of 0 are passed, and Android treats them as
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        SpannableString title = new SpannableString(item.getTitle().toString());
        ThemeData colorTheme = this.getThemeData(ThemeSlot.Page);
        // Needs an applied theme with a Page slot; otherwise the slot is null and dereferencing it
        // throws.
        int foregroundColor = Color.parseColor(colorTheme.text);
        title.setSpan(new ForegroundColorSpan(foregroundColor), 0, title.length(), 0 );

        // The font span is added only when both regular and bold fonts are named. A theme without
        // fonts gets no font span.
        if (this.theme != null && this.theme.fonts != null && !TextFormatUtil.isBlank(this.theme.fonts.regular) && !TextFormatUtil.isBlank(this.theme.fonts.bold)) {
            Typeface regular = loadTypeface(this.theme.fonts.regular);
            Typeface bold = loadTypeface(this.theme.fonts.bold);
            FontSpan customFontSpan = new FontSpan(regular, bold);
            title.setSpan(customFontSpan, 0, title.length(), 0);
        }

        item.setTitle(title);
    }

    /**
     * Uses the Page slot even for intro layouts; a missing color becomes transparent.
     */
    public void styleLayoutBackground(final ConstraintLayout constraintLayout) {
        ThemeData themeData = getThemeData(ThemeSlot.Page);
        String colorValue = themeData.background;
        constraintLayout.setBackgroundColor(colorValue != null ? Color.parseColor(colorValue) : Color.TRANSPARENT);
    }

    /**
     * For each child the steps run in a fixed order: hint translation, text translation, edit-text
     * font, tagged image, button icon, recursion into nested groups, and only then styleView.
     * Because recursion comes first, a nested layout's contents are styled before the layout
     * itself.
     */
    public void styleViewTree(ViewGroup ancestorViewGroup) {
        for (int i = 0; i < ancestorViewGroup.getChildCount(); i++) {
            if (ancestorViewGroup.getChildAt(i) instanceof TextInputLayout) {
                translateHint((TextInputLayout) ancestorViewGroup.getChildAt(i));
            }

            // EditTexts are excluded so text typed by the user is never replaced. Buttons and
            // checkable views are TextViews too, so their labels are translated.
            if (ancestorViewGroup.getChildAt(i) instanceof TextView) {
                if (!(ancestorViewGroup.getChildAt(i) instanceof EditText)) {
                    translateText((TextView) ancestorViewGroup.getChildAt(i));
                }
            }

            if (ancestorViewGroup.getChildAt(i) instanceof EditText) {
                applyEditTextFont((EditText) ancestorViewGroup.getChildAt(i));
            }

            // GifImageView extends ImageView, so the first test already matches it; setBase64Image
            // then chooses the GIF path.
            if (ancestorViewGroup.getChildAt(i) instanceof ImageView || ancestorViewGroup.getChildAt(i) instanceof GifImageView) {
                setResourceImage((ImageView) ancestorViewGroup.getChildAt(i));
            }

            if (ancestorViewGroup.getChildAt(i) instanceof Button) {
                setButtonIcon((Button) ancestorViewGroup.getChildAt(i));
            }

            // Call recursion for layouts already found
            if (ancestorViewGroup.getChildAt(i) instanceof ViewGroup) {
                Logger2.getInstance().debug(tag, "Layout found, going deeper...");
                styleViewTree((ViewGroup) ancestorViewGroup.getChildAt(i));
            }

            // The parent is passed so styleView can repaint it when it is a ConstraintLayout.
            styleView(ancestorViewGroup.getChildAt(i), ancestorViewGroup);
        }
    }

    public void styleWindow(Window window) {
        styleWindowWithTheme(window, ThemeSlot.NavBar);
    }

    /**
     * The flag is added even when no theme exists; the status bar color changes only when the slot
     * has data.
     */
    public void styleWindowWithTheme(Window window, ThemeSlot slot) {
        // let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        ThemeData themeData = getThemeData(slot);
        if (!(themeData == null)) {
            window.setStatusBarColor(Color.parseColor(themeData.background));
        }
    }

    public void styleTextInputLayout(TextInputLayout textInputLayout) {
        ThemeData pageTheme = getThemeData(ThemeSlot.Page);
        textInputLayout.setBackgroundColor(Color.parseColor(pageTheme.background));
        // A single empty state set matches every state, so hint, placeholder and error text all
        // use the page text color.
        int[][] indicatorStates = new int[][]{new int[]{}};
        ColorStateList colorStateList = new ColorStateList(indicatorStates, new int[]{Color.parseColor(pageTheme.text)});
        textInputLayout.setDefaultHintTextColor(colorStateList);
        textInputLayout.setPlaceholderTextColor(colorStateList);
        textInputLayout.setErrorTextColor(colorStateList);
    }

    public void styleTextView(TextView textView) {
        // A null result, from the plain-text tag or from having no theme, leaves the view's colors
        // untouched.
        ThemeData textTheme = getTextTheme(textView);

        if (!(textTheme == null)) {
            int foregroundColor = Color.parseColor(textTheme.text);
            int backgroundColor = Color.parseColor(textTheme.background);

            // inverted text keeps its own background
            if (textView.getTag() == null || !textView.getTag().equals(this.context.getString(StringIds.tagInvertedText))) {
                textView.setBackgroundColor(backgroundColor);
            }
            textView.setTextColor(foregroundColor);
        }
    }

    public void applyTheme(final com.solvenix.wrcore.util.ResourceManager.UITheme theme) {
        // The theme is stored before the fonts are loaded, so loadTypeface and getThemeData
        // already see the new theme. The argument must be non-null, and its colors must include a
        // Button slot for the inversion below to succeed.
        ResourceManager.UITheme resource = this.theme = theme;

        // Each typeface stays null when its font name is missing or blank, and DialogHelper
        // receives that null.
        Typeface defaultTypeface = null;
        if (resource.fonts != null && !TextFormatUtil.isBlank(resource.fonts.regular)) {
            defaultTypeface = loadTypeface(this.theme.fonts.regular);
        }

        Typeface boldTypeface = null;
        if (resource.fonts != null && !TextFormatUtil.isBlank(resource.fonts.bold)) {
            boldTypeface = loadTypeface(this.theme.fonts.bold);
        }

        // Dialogs receive the page colors and the inverted button colors, so the dialog accent is
        // the button background.
        DialogHelper.applyTheme(getThemeData(ThemeSlot.Page), invertTheme(getThemeData(ThemeSlot.Button)), defaultTypeface, boldTypeface);
    }

    /**
     * Loads assets/fonts/<name>.ttf. Any failure, such as a missing file, returns null instead of
     * throwing, so callers get no custom typeface.
     */
    public Typeface loadTypeface(String name) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
        } catch (Exception e) {
            return null;
        }
    }

    public void commitReplacements() {
        // Keep the old replacements so already translated text can be mapped back to its key
        this.savedReplacements = new HashMap(this.textReplacements);

        // Call this before adding the next batch. Calling it afterwards would move the new entries
        // into the snapshot and leave the live maps empty, so translate would return its input
        // unchanged and image lookups would return null.
        this.textReplacements.clear();
        this.imageSources.clear();
    }

    public void addImageSource(String key, String value) {
        // Lowercasing the key makes lookups ignore case. A duplicate key overwrites the earlier
        // value.
        this.imageSources.put(key.toLowerCase(), value);
    }

    public void addTextReplacement(String key, String value) {
        // Turns the two characters backslash and n into the platform line separator. Example: the
        // value Line1\nLine2 as typed becomes two lines.
        this.textReplacements.put(key.toLowerCase(), value.replace("\\n", System.getProperty("line.separator")));
    }

    public SpannableString wrapBullets(Spanned spanned) {
        // Only text containing the bullet character goes through TextFormatUtil.formatBullets,
        // which works on a builder copy. Other text is copied as it is.
        if (String.valueOf(spanned).contains("•")) {
            return new SpannableString(TextFormatUtil.formatBullets(new SpannableStringBuilder(spanned)));
        } else {
            return new SpannableString(spanned);
        }
    }

    /**
     * Every translated string is passed through here before it is set on a view.
     */
    public SpannableString toSpannable(String string) {
        return wrapBullets(new SpannableString(string));
    }

    /**
     * Because this is a MetricAffectingSpan, the same typeface is used when text is measured and
     * when it is drawn, so layout widths match the drawn glyphs.
     */
    public static class FontSpan extends MetricAffectingSpan {
        private final Typeface regular;
        private final Typeface bold;

        /**
         * Needs a theme with fonts set; otherwise reading the font names throws
         * NullPointerException.
         */
        public FontSpan(final com.solvenix.wrcore.util.ResourceManager resourceManager) {
            this.regular = resourceManager.loadTypeface(resourceManager.theme.fonts.regular);
            this.bold = resourceManager.loadTypeface(resourceManager.theme.fonts.bold);
        }

        public FontSpan(final Typeface regular, final Typeface bold) {
            this.regular = regular;
            this.bold = bold;
        }

        private void applyFont(final TextPaint paint) {
            // Only exactly BOLD selects the bold face. NORMAL, ITALIC and BOLD_ITALIC all fall
            // through to the regular face.
            if (paint.getTypeface().getStyle() == Typeface.BOLD) {
                paint.setTypeface(this.bold);
            } else {
                paint.setTypeface(this.regular);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            applyFont(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyFont(paint);
        }
    }

    /**
     * Returns the live map itself, not a copy, so changes made by a caller affect translate
     * directly.
     */
    public HashMap getTextReplacements() {
        return textReplacements;
    }

    public ColorTheme getColorTheme() {
        return theme == null ? null : theme.colors;
    }

    /**
     * Returns null when no theme is applied. A slot can also be null when the theme's ColorTheme
     * lacks that entry. Callers that parse the slot's colors need both to be present.
     */
    public ThemeData getThemeData(ThemeSlot slot) {
        if (this.theme != null) {
            switch (slot) {
                case NavBar:
                    return this.theme.colors.navigationBar;
                case IntroPage:
                    return this.theme.colors.introPage;
                case IntroButton:
                    return this.theme.colors.introButton;
                case Page:
                    return this.theme.colors.page;
                case Button:
                    return this.theme.colors.button;
                case SecondaryButton:
                    return this.theme.colors.secondaryButton;
            }
        }
        return null;
    }

    public FontTheme getFontTheme() {
        return theme == null ? null : theme.fonts;
    }

    /**
     * Decode base64 String into a bitmap image
     *
     * @param imageKey imagesource key
     * @return Bitmap image
     */
    public Bitmap decodeBitmap(String imageKey) {
        // Only the key is checked for blankness. A key with no stored source passes null to
        // Base64.decode.
        if (!TextFormatUtil.isBlank(imageKey)) {
            final byte[] d = Base64.decode(getImageSource(imageKey), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(d, 0, d.length);
        } else {
            return null;
        }
    }

    /**
     * Returns null when the key has no image. A null key throws, because the key is lowercased
     * before the lookup.
     */
    public String getImageSource(String key) {
        return (String) this.imageSources.get(key.toLowerCase());
    }

    public ThemeData getInvertedTheme(ThemeSlot slot) {
        return invertTheme(getThemeData(slot));
    }

    public String getLocale() {
        return this.locale;
    }

    /**
     * Looks up the whole text, lowercased. Example: with "ok" mapped to "Aceptar", translate("OK")
     * returns "Aceptar", and translate("Cancel") returns "Cancel" unchanged.
     */
    public String translate(String text) {
        String localizedString = (String) this.textReplacements.get(text.toLowerCase());
        return localizedString == null ? text : localizedString;
    }

    public void styleActionBar(ActionBar actionBar) {
        this.styleActionBarWithTheme(actionBar, ThemeSlot.NavBar);
    }

    /**
     * A custom action bar view covers the bar's own background, so the view's actionBarLayout is
     * painted as well as the bar. A null slot leaves both unchanged.
     */
    public void styleActionBarWithTheme(ActionBar actionBar, ThemeSlot slot) {
        ThemeData themeData = this.getThemeData(slot);

        if (themeData != null) {
            int colorValue = Color.parseColor(themeData.background);

            if (actionBar.getCustomView() != null) {
                ConstraintLayout actionBarBackground = actionBar.getCustomView().findViewById(ViewIds.actionBarLayout);

                if (actionBarBackground != null) {
                    actionBarBackground.setBackgroundColor(colorValue);
                }
            }

            actionBar.setBackgroundDrawable(new ColorDrawable(colorValue));
        }
    }

    public void setActionBarTitle(ActionBar actionBar, String value) {
        SpannableString s = new SpannableString(value);
        // Requires a theme with a NavBar slot. The color span is inclusive at both ends, so text
        // inserted at the edges takes the same color.
        s.setSpan(new ForegroundColorSpan(Color.parseColor(this.getThemeData(ThemeSlot.NavBar).text)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // As with menu items, the font span is added only when both a regular and a bold font are
        // named.
        if (this.theme != null && this.theme.fonts != null && !TextFormatUtil.isBlank(this.theme.fonts.regular) && !TextFormatUtil.isBlank(this.theme.fonts.bold)) {
            Typeface regular = loadTypeface(this.theme.fonts.regular);
            Typeface bold = loadTypeface(this.theme.fonts.bold);
            FontSpan customFontSpan = new FontSpan(regular, bold);
            s.setSpan(customFontSpan, 0, s.length(), 0);
        }
        actionBar.setTitle(s);
    }

    public void styleEditText(EditText editText) {
        ThemeData pageTheme = getThemeData(ThemeSlot.Page);
        int[][] indicatorStates = new int[][]{new int[]{}};
        // One color for all states is applied both to the text and to the background tint, so the
        // underline matches the text.
        ColorStateList colorStateList = new ColorStateList(indicatorStates, new int[]{Color.parseColor(pageTheme.text)});
        editText.setTextColor(Color.parseColor(pageTheme.text));
        ViewCompat.setBackgroundTintList(editText, colorStateList);
    }

    @Keep
    public static class ColorTheme implements Parcelable {
        public ThemeData navigationBar;
        public ThemeData introPage;
        public ThemeData introButton;
        public ThemeData page;
        public ThemeData button;
        public ThemeData secondaryButton;

        protected ColorTheme(Parcel in) {
            navigationBar = in.readParcelable(ThemeData.class.getClassLoader());
            introPage = in.readParcelable(ThemeData.class.getClassLoader());
            introButton = in.readParcelable(ThemeData.class.getClassLoader());
            page = in.readParcelable(ThemeData.class.getClassLoader());
            button = in.readParcelable(ThemeData.class.getClassLoader());
            secondaryButton = in.readParcelable(ThemeData.class.getClassLoader());
        }

        /**
         * Parcel.readParcelable uses this creator to rebuild instances.
         */
        public static final Creator<ColorTheme> CREATOR = new Creator<ColorTheme>() {
            @Override
            public ColorTheme createFromParcel(Parcel in) {
                return new ColorTheme(in);
            }

            @Override
            public ColorTheme[] newArray(int size) {
                return new ColorTheme[size];
            }
        };

        /**
         * No file descriptors are written, so 0 is returned.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(navigationBar, flags);
            dest.writeParcelable(introPage, flags);
            dest.writeParcelable(introButton, flags);
            dest.writeParcelable(page, flags);
            dest.writeParcelable(button, flags);
            dest.writeParcelable(secondaryButton, flags);
        }
    }

    /**
     * Font names are asset base names: loadTypeface adds the fonts folder and the .ttf extension.
     */
    @Keep
    public static class FontTheme implements Parcelable {
        public String regular;
        public String mono;
        public String bold;

        protected FontTheme(Parcel in) {
            regular = in.readString();
            mono = in.readString();
            bold = in.readString();
        }

        public static final Creator<FontTheme> CREATOR = new Creator<FontTheme>() {
            @Override
            public FontTheme createFromParcel(Parcel in) {
                return new FontTheme(in);
            }

            @Override
            public FontTheme[] newArray(int size) {
                return new FontTheme[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(regular);
            dest.writeString(mono);
            dest.writeString(bold);
        }
    }

    /**
     * background and text are color strings passed to Color.parseColor, for example "#RRGGBB" or
     * "#AARRGGBB".
     */
    @Keep
    public static class ThemeData implements Parcelable {
        /**
         * invertTheme uses this constructor to build swapped copies.
         */
        public ThemeData() {
        }

        public String background;
        public String text;

        protected ThemeData(Parcel in) {
            background = in.readString();
            text = in.readString();
        }

        public static final Creator<ThemeData> CREATOR = new Creator<ThemeData>() {
            @Override
            public ThemeData createFromParcel(Parcel in) {
                return new ThemeData(in);
            }

            @Override
            public ThemeData[] newArray(int size) {
                return new ThemeData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(background);
            dest.writeString(text);
        }
    }

    /**
     * styleButton compares corner with the two constants. Any other value, or an unknown string,
     * leaves the default corners.
     */
    @Keep
    public static class ButtonTheme implements Parcelable {
        public static final String BUTTON_THEME_ROUNDED = "rounded";
        public static final String BUTTON_THEME_SQUARE = "square";

        public String corner;

        protected ButtonTheme(Parcel in) {
            corner = in.readString();
        }

        public static final Creator<ButtonTheme> CREATOR = new Creator<ButtonTheme>() {
            @Override
            public ButtonTheme createFromParcel(Parcel in) {
                return new ButtonTheme(in);
            }

            @Override
            public ButtonTheme[] newArray(int size) {
                return new ButtonTheme[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(corner);
        }
    }

    /**
     * color is parsed with Color.parseColor to tint spinners.
     */
    @Keep
    public static class SpinnerTheme implements Parcelable {
        public String color;

        protected SpinnerTheme(Parcel in) {
            color = in.readString();
        }

        public static final Creator<SpinnerTheme> CREATOR = new Creator<SpinnerTheme>() {
            @Override
            public SpinnerTheme createFromParcel(Parcel in) {
                return new SpinnerTheme(in);
            }

            @Override
            public SpinnerTheme[] newArray(int size) {
                return new SpinnerTheme[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(color);
        }
    }

    /**
     * Groups button corner styling with the separate intro and page spinner colors used by
     * styleView.
     */
    @Keep
    public static class StyleTheme implements Parcelable {
        public ButtonTheme button;
        public SpinnerTheme introSpinner;
        public SpinnerTheme pageSpinner;

        protected StyleTheme(Parcel in) {
            button = in.readParcelable(ButtonTheme.class.getClassLoader());
            introSpinner = in.readParcelable(SpinnerTheme.class.getClassLoader());
            pageSpinner = in.readParcelable(SpinnerTheme.class.getClassLoader());
        }

        public static final Creator<StyleTheme> CREATOR = new Creator<StyleTheme>() {
            @Override
            public StyleTheme createFromParcel(Parcel in) {
                return new StyleTheme(in);
            }

            @Override
            public StyleTheme[] newArray(int size) {
                return new StyleTheme[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(button, flags);
            dest.writeParcelable(introSpinner, flags);
            dest.writeParcelable(pageSpinner, flags);
        }
    }

    /**
     * Each slot maps to one ColorTheme field in getThemeData.
     */
    public enum ThemeSlot {
        NavBar, IntroPage, IntroButton, Page, Button, SecondaryButton
    }

    /**
     * Root of the theme passed to applyTheme. colors, fonts and styles are written and read in the
     * same order, so that order must not change in only one of the two places.
     */
    @Keep
    public static class UITheme implements Parcelable {
        public ColorTheme colors;
        public FontTheme fonts;
        public StyleTheme styles;

        protected UITheme(Parcel in) {
            colors = in.readParcelable(ColorTheme.class.getClassLoader());
            fonts = in.readParcelable(FontTheme.class.getClassLoader());
            styles = in.readParcelable(StyleTheme.class.getClassLoader());
        }

        public static final Creator<UITheme> CREATOR = new Creator<UITheme>() {
            @Override
            public UITheme createFromParcel(Parcel in) {
                return new UITheme(in);
            }

            @Override
            public UITheme[] newArray(int size) {
                return new UITheme[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(colors, flags);
            dest.writeParcelable(fonts, flags);
            dest.writeParcelable(styles, flags);
        }
    }
}
