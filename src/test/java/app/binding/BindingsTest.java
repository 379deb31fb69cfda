/*
 * Runs under Robolectric, building and setting up a TestActivity with an empty ApplicationResource
 * before inflating. The first test inflates each generated binding through the activity's inflater
 * and fails if a view field it exposes is null; the second inflates the dtcDetailsContent layout,
 * sets an MRZ on its binding and checks the text view shows it.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import com.fenrotec.appbase.models.ApplicationResource;
import com.fenrotec.appbase.restapi.RestClientTest;

import app.resources.LayoutIds;
import databinding.DtcDetailsBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each page's layout holds every view that its binding looks up. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    @Test
    public void everyLayoutBindsItsViews() {
        // setup() takes the activity through creation to resume, so it is a working context with
        // its theme for inflating.
        RestClientTest.TestActivity activity = Robolectric.buildActivity(RestClientTest.TestActivity.class).setup().get();
        // The texts that name a server key look it up in the app's resources, as MainActivity holds them.
        activity.appConfig = new ApplicationResource();
        // Each inflate passes a null parent and attachToRoot false, so the views are built
        // detached from the activity.
        LayoutInflater inflater = LayoutInflater.from(activity);
        assertNotNull(ButtonListBinding.inflate(inflater, null, false).cancelButton);
        assertNotNull(ButtonTextScrollBinding.inflate(inflater, null, false).getRoot());
        assertNotNull(CardPreviewBinding.inflate(inflater, null, false).surfaceView);
        assertNotNull(ContentProgressBinding.inflate(inflater, null, false).progressBar);
        assertNotNull(ImageProgressBinding.inflate(inflater, null, false).getRoot());
        assertNotNull(MainBinding.inflate(inflater, null, false).loadingBar);
        assertNotNull(PinEntryBinding.inflate(inflater, null, false).pinInput);
        // includedPanel is the binding of an included layout, so this also checks that the include
        // resolves.
        assertNotNull(ProgressBinding.inflate(inflater, null, false).includedPanel.imageView);
        assertNotNull(QrWaitBinding.inflate(inflater, null, false).bodyText);
        assertNotNull(RootBinding.inflate(inflater, null, false).getRoot());
        assertNotNull(ScrollTextBinding.inflate(inflater, null, false).getRoot());
        assertNotNull(SecondWebViewBinding.inflate(inflater, null, false).webView);
        assertNotNull(TextProgressBinding.inflate(inflater, null, false).titleLabel);
        assertNotNull(TextScrollBinding.inflate(inflater, null, false).contentScroll);
        assertNotNull(WebButtonBinding.inflate(inflater, null, false).webView);
        assertNotNull(WebProgressBinding.inflate(inflater, null, false).webView);
        assertNotNull(WebViewBinding.inflate(inflater, null, false).webView);
        // WaitToConnectBinding is written with its package, binding, instead of being imported.
        assertNotNull(binding.WaitToConnectBinding.inflate(inflater, null, false).connectedIcon);
    }

    @Test
    public void dtcDetailsShowTheMrzSetOnTheirBinding() {
        RestClientTest.TestActivity activity = Robolectric.buildActivity(RestClientTest.TestActivity.class).setup().get();
        activity.appConfig = new ApplicationResource();
        DtcDetailsBinding details = DataBindingUtil.inflate(LayoutInflater.from(activity), LayoutIds.dtcDetailsContent, null, false);
        details.setMrz("P<UTODOE");
        // A set variable is only applied on the next binding pass; executePendingBindings runs it
        // now, so the check below sees the new text.
        details.executePendingBindings();
        assertEquals("P<UTODOE", details.mrzText.getText().toString());
    }
}
