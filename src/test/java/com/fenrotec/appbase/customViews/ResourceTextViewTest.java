/*
 * Builds ResourceTextViews on a RestClientTest.TestActivity whose appConfig holds one ConfigItem,
 * each from an attribute set that gives the android:text value. A text that matches the item's key
 * is replaced by the item's value, and that value also becomes the content description. A text
 * with no matching item is shown as it was written.
 */
package com.fenrotec.appbase.customViews;

import static org.junit.Assert.assertEquals;

import com.fenrotec.appbase.models.ApplicationResource;
import com.fenrotec.appbase.models.ConfigItem;
import com.fenrotec.appbase.restapi.RestClientTest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A text view's layout text is the key of the server's text, shown with its markup. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTextViewTest {
    @Test
    public void layoutTextIsReplacedByTheServersText() {
        RestClientTest.TestActivity activity = Robolectric.buildActivity(RestClientTest.TestActivity.class).setup().get();
        ConfigItem item = new ConfigItem();
        item.key = "OnboardingTitle";
        item.value = "Prove who <b>you</b> are";
        item.type = 1;
        activity.appConfig = new ApplicationResource();
        activity.appConfig.updateResource(Collections.singletonList(item));

        ResourceTextView known = new ResourceTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "OnboardingTitle").build());
        // "<b>you</b>" is rendered as markup, so the plain string has no tags, and the content
        // description carries the same plain text.
        assertEquals("Prove who you are", known.getText().toString());
        assertEquals("Prove who you are", known.getContentDescription().toString());

        ResourceTextView unknown = new ResourceTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "NoSuchKey").build());
        // With no item for this key, the layout text stays as written.
        assertEquals("NoSuchKey", unknown.getText().toString());
    }
}
