/*
 * Builds a swipeable set of guidance slides: one intro slide, then one slide per recognised step
 * in the session's context catalog. The slides are driven by page dots, a Next button, a Got it
 * button and the action bar's up button. buildSlideLayouts runs in onCreateView before the adapter
 * is attached, and its slideLayouts array is shared by the adapter, the dot strip and the page
 * listener, so it must be set first. Each page change redraws the dots, logs a navigation event
 * and swaps Next for Got it on the last slide. Got it restores the menu and moves the activity to
 * its next step.
 */
package com.solvenix.wrcontroller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.DimenUtil;
import com.solvenix.wrcore.util.ResourceManager;

import app.logging.NavigationLogQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment sets up the Guidance step slides to the view pager
 */
public class GuidanceFragment extends IntroPageFragment {

    /**
     * These views are looked up in onCreateView and stay null until then.
     */
    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    private Button nextButton;
    private Button gotItButton;
    /**
     * Layout resource IDs in display order; index 0 is always the intro slide, so the length is
     * one more than the number of recognised catalog steps.
     */
    private int[] slideLayouts;

    /**
     * This method handle updating the dots of the guidance page view pager
     *
     * @param currentPosition Current position
     */
    private void updateDots(int currentPosition) {
        // Rebuilds every dot on each call: the container is emptied and one ImageView per slide is
        // added, with the current dot opaque and the rest at half alpha. For example, with 3
        // slides and position 1, dots 0 and 2 get alpha 0.5 and dot 1 stays fully opaque.
        ImageView[] dots = new ImageView[slideLayouts.length];

        dotsContainer.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getMainActivity());
            if (i == currentPosition) {
                dots[currentPosition].setImageDrawable(ContextCompat.getDrawable(getMainActivity(), R.drawable.guidance_dot));
            } else {
                dots[i].setImageDrawable(ContextCompat.getDrawable(getMainActivity(), R.drawable.guidance_dot));
                dots[i].setAlpha(0.5f);
            }
            getMainActivity().getResourceManager().tintImage(dots[i]);


            // Each dot is 10dp square, and only dots after the first get a 7.5dp left margin, so
            // the gaps fall between dots and not before the first one.
            int px = DimenUtil.dpToPx(getMainActivity(), 10f);
            int margin = DimenUtil.dpToPx(getMainActivity(), 7.5f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
            if (i != 0) {
                lp.setMargins(margin, 0, 0, 0);
            }
            dots[i].setLayoutParams(lp);

            dotsContainer.addView(dots[i]);
        }
    }

    /**
     * Handles when next button is clicked
     *
     * @param v View
     */
    private void onNextClicked(View v) {
        // On the last slide the target equals slideLayouts.length and the pager stays put; with 4
        // slides and current index 3, the target is 4, which fails the check.
        int currentPage = getTargetPage(1);

        // Change ViewPager
        if (currentPage < slideLayouts.length) {
            // Move to next screen
            viewPager.setCurrentItem(currentPage);
        }
    }

    /**
     * Handles when got it button is clicked
     *
     * @param v View
     */
    private void onGotItClicked(View v) {
        logger.info("Guidance", "setOnClickListener: GOT IT button clicked in last slider, launch main activity");
        // Restore the menu
        restoreMenuState();
        // Continue with the main
        getMainActivity().moveToNextStep();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pageNumber Page number
     * @return A new instance of guidance fragment.
     */
    static GuidanceFragment newInstance(int pageNumber) {
        GuidanceFragment fragment = new GuidanceFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
          fragment.setArguments(args);
        return fragment;
    }

    /**
     * This method check user navigation between slides
     *
     * @param direction Direction of slide
     */
    private int getTargetPage(int direction) {
        // Adds the direction to the current index without clamping, so callers must check the
        // bounds; -1 from the first slide gives -1.
        return viewPager.getCurrentItem() + direction;
    }

    /**
     * This method tracks slide
     *
     * @param slideNumber Slide number
     */
    private void trackSlide(int slideNumber) {
        // Unlike enterScreen, which only queues the slide 0 event, this flushes the queue straight
        // after queuing each slide's entry.
        String pageTitle = PageTitles.getPageTitle(pageNumber);
        NavigationLogQueue.getInstance().addNavigationEvent(pageTitle + " slide " + slideNumber, "enter");
        NavigationLogQueue.getInstance().flush(getMainActivity());
    }

    /**
     * This method build a list of slides layouts based on context catalog steps
     *
     * @return List of slide layouts
     */
    private int[] buildSlideLayouts() {
        UserJourneyApi.UserJourneyContext context = getMainActivity().getState().config;

        List<Integer> layouts = new ArrayList<>();
        layouts.add(R.layout.slide_intro);
        // Catalog order decides slide order. Step names not matched below add no slide, and a
        // repeated step adds its slide again.
        for (UserJourneyApi.ContextStepItem item : context.ContextCatalogSteps) {
            switch (item.StepName) {
                case "Mrz":
                    layouts.add(R.layout.slide_mrz);
                    break;
                case "Nfc":
                    layouts.add(R.layout.slide_nfc);
                    // The Nfc and Nfc2 steps share one slide layout, but each also records its
                    // reader tool number, 1 or 2, in the session. If both appear, the later one's
                    // value remains.
                    getMainActivity().getState().deviceInfo.NFCReaderTool = 1;
                    break;
                case "Nfc2":
                    layouts.add(R.layout.slide_nfc);
                    getMainActivity().getState().deviceInfo.NFCReaderTool = 2;
                    break;
                case "Liv1":
                    layouts.add(R.layout.slide_liveness);
                    break;
                case "Fpt":
                    layouts.add(R.layout.slide_fpt);
                    break;
                case "Doc":
                    layouts.add(R.layout.slide_doc);
                    break;
                case "Idd":
                    layouts.add(R.layout.slide_idd);
                    break;
                case "Slf":
                    // The selfie step picks one of two slides, depending on isPhotoValidationBack
                    // for the session's device info.
                    if (isPhotoValidationBack(getMainActivity().getState().deviceInfo)) {
                        layouts.add(R.layout.slide_slf_back);
                    } else {
                        layouts.add(R.layout.slide_slf);
                    }
                    break;


            }
        }
        // Unboxes the list into the int array that the adapter indexes by page position.
        int[] layoutsArray = new int[layouts.size()];
        for (int i = 0; i < layouts.size(); i++) {
            layoutsArray[i] = layouts.get(i);
        }

        return layoutsArray;
    }

    // ViewPager listener
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            logger.info("Guidance", "onPageSelected: Moving to slide: " + i);
            updateDots(i);
            trackSlide(i);
            // last page make next button gone
            if (i == (slideLayouts.length - 1)) {
                nextButton.setVisibility(View.GONE);
                gotItButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                gotItButton.setVisibility(View.INVISIBLE);
            }
            // The padding flag is false only for the intro slide at index 0.
            updateLogoPadding(i != 0);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.info("Guidance", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_guidance, container, false);
        getMainActivity().getResourceManager().styleViewTree((ViewGroup) rootView);

        // Initialise viewpager, dots, buttons and loading spinner
        viewPager = rootView.findViewById(R.id.view_pager);
        dotsContainer = rootView.findViewById(R.id.dots_layout);
        nextButton = rootView.findViewById(R.id.next_button);
        gotItButton = rootView.findViewById(R.id.got_it_button);

        ProgressBar loadingSpinner = rootView.findViewById(R.id.slide_loading_spinner);

        // Hide loading spinner
        loadingSpinner.setVisibility(View.GONE);

        // build slide layouts
        slideLayouts = buildSlideLayouts();

        // The page listener does not fire for the initial page, so the button state for slide 0 is
        // set here and the dots for slide 0 are drawn directly below. When no catalog step is
        // recognised, only the intro slide exists and Got it shows at once.
        if (slideLayouts.length == 1) {
            nextButton.setVisibility(View.GONE);
            gotItButton.setVisibility(View.VISIBLE);
        } else {
            gotItButton.setVisibility(View.INVISIBLE);
        }

        // set first dot in view pager
        updateDots(0);
        // add adapter to ViewPager
        GuidePagerAdapter myViewPagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // next button onClick listener
        nextButton.setOnClickListener(this::onNextClicked);
        // set onclick for button "GOT IT" in last slider
        gotItButton.setOnClickListener(this::onGotItClicked);

        // style next button arrow
        for (Drawable drawable: nextButton.getCompoundDrawables()) {
            // Only bitmap compound drawables are tinted, using the intro page theme's text colour
            // with SRC_IN, which keeps the arrow's shape but replaces its colour. The drawable is
            // then set as the sole end drawable, dropping any others, and the button background is
            // made transparent.
            if (drawable instanceof BitmapDrawable) {
                drawable.setColorFilter(Color.parseColor(getMainActivity().getResourceManager().getThemeData(ResourceManager.ThemeSlot.IntroPage).text), PorterDuff.Mode.SRC_IN);
                nextButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                nextButton.setBackgroundColor(0x00000000);
            }
        }

        return rootView;
    }

    /**
     * Pages are inflated on demand from slideLayouts. Each page is keyed by its own view, so
     * isViewFromObject is an identity check.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with attachToRoot false so it can be added explicitly here and
            // returned as the page key.
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            getMainActivity().getResourceManager().styleViewTree((ViewGroup) view);

            // Fill the liveness minimum age into the slide text
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                ConstraintLayout elementChildAt = (ConstraintLayout) viewPager.getChildAt(i);
                if (elementChildAt != null && elementChildAt.getId() == R.id.minimum_age_layout) {
                    TextView textView = elementChildAt.findViewById(R.id.minimum_age_text);
                    textView.setText(String.format(textView.getText().toString(), getMainActivity().getState().deviceInfo.Liveness.LivenessMinimumAge));
                }
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned, so the pager can drop pages
            // that are off screen.
            View view = (View) object;
            container.removeView(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onOptionsItemSelected would not receive the up button.
        this.setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up steps back one slide. On the first slide the target is -1, nothing moves, and the
            // event is still consumed by returning true.
            int targetPage = getTargetPage(-1);
            if (targetPage >= 0) {
                viewPager.setCurrentItem(targetPage);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void enterScreen() {
        // Queues the slide 0 entry event because onPageSelected does not fire for the initial
        // page.
        String pageTitle = PageTitles.getPageTitle(pageNumber);
        NavigationLogQueue.getInstance().addNavigationEvent(pageTitle + " slide 0", "enter");
    }
}
