/*
 * Renders the throttle page content in a web view and hides every toolbar menu item. onCreate must
 * turn on options-menu callbacks so that onPrepareOptionsMenu runs. onCreateView wraps the
 * provider text in a fixed style header and closing tags before loading it.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.gidv.WRFragmentBase;

import app.binding.WebProgressBinding;

public class ThrottlingFragment extends WRFragmentBase {
    private WebProgressBinding binding;

    public static ThrottlingFragment newInstance(int page) {
        ThrottlingFragment fragment = new ThrottlingFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null for an id that is not in the menu, so the activity's menu must
        // contain all three items or setVisible throws.
        MenuItem menuClose = menu.findItem(ViewIds.menuClose);
        MenuItem menuHelp = menu.findItem(ViewIds.menuHelp);
        MenuItem menuCancel = menu.findItem(ViewIds.menuCancel);
        menuCancel.setVisible(false);
        menuClose.setVisible(false);
        menuHelp.setVisible(false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        logger.d("Throttling", "onCreateView");

        binding = WebProgressBinding.inflate(inflater, container, false);
        Context context = getMainActivity();
        // The header loads two fonts from the app assets and styles the h2, span and link elements
        // of the provider content.
        String start = "<html><head><style type='text/css'>" +
                "@font-face {font-family: 'GDSTransport';src: url('file:///android_asset/gdstransportnormal.ttf')} @font-face {font-family: 'GDSTransportBold';src: url('file:///android_asset/gdstransportbold.ttf')} h2 {font-family: 'GDSTransportBold'; margin-bottom: -0.5em;} span { font-size: 1em; margin-top: 0em; font-family: 'GDSTransport'; line-height: 1.25em;} a {color: #00823b;}" +
                "</style></head><body>";
                String end = getStringsProvider().getStringByKey(ErrorMessageKey.throttlePageContent.toString()) + "</body></html>";
        String html = start + end;
        binding.webView.getSettings().setDefaultFontSize(18);
        // The base address is the app files directory with a trailing slash, so relative links in
        // the content resolve inside that directory.
        String url = "file://" + context.getFilesDir().getAbsolutePath() + "/";
        binding.webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", "");
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
