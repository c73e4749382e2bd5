/*
 * Runs the tutorial as a swipeable pager of eight slide layouts, then hands off to the reminder
 * screen. The adapter inflates each slide from the layouts array and applies the fonts. The page
 * change listener redraws the indicator dots and swaps the button label, and past the first slide
 * it loads that slide's animated GIF into its WebView. The next button advances the pager through
 * the same showAnimatedImages path. A press on the last slide marks the tutorial as seen in the
 * preferences and finishes this activity.
 */
package com.dalsato.mobilelogistics.userinterface.tutorial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.reminder.ReminderActivity;

/**
 * Contains a View Pager that contains many Tutorial Views and has a button to move through those View Pages
 */
public class TutorialActivity extends AppCompatActivity {

    private ViewPager tutorialViewPager;
    private TutorialViewPagerAdapter tutorialViewPagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * Indicator images, rebuilt on every page change; there is one fewer than the slide count
     * because the first slide shows no dot.
     */
    private ImageView[] dots;
    private TextView nextButton;
    /**
     * Slide layout ids in pager order. Its length sets the adapter count, the last-slide check for
     * the button label and the end-of-tutorial check in the click handler.
     */
    private int[] layouts;
    private Typeface bookTypeface;
    private Typeface blackTypeface;

    private TutorialPreferencesManager tutorialPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any click can reach goToReminderScreen, which writes the seen flag
        // through it.
        tutorialPreferencesManager = new TutorialPreferencesManager(this);

        // Fonts
        bookTypeface = UIUtils.getBookTypeface(this);
        // Both typefaces are loaded before the adapter is set, since the adapter applies them as
        // it inflates each slide.
        blackTypeface = UIUtils.getBlackTypeface(this);

        //Lay out behind the status bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags lay the content out full screen, under the status bar, while keeping the
            // layout stable; older platforms keep the normal layout.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.tutorial_activity);
        tutorialViewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.tutorial_dots_layout);
        nextButton = (TextView) findViewById(R.id.tutorial_next_textview);

        nextButton.setTypeface(blackTypeface);

        layouts = new int[]{
                R.layout.tutorial_slide_one,
                R.layout.tutorial_slide_two,
                R.layout.tutorial_slide_three,
                R.layout.tutorial_slide_four,
                R.layout.tutorial_slide_five,
                R.layout.tutorial_slide_six,
                R.layout.tutorial_slide_seven,
                R.layout.tutorial_slide_eight
        };

        tutorialViewPagerAdapter = new TutorialViewPagerAdapter();
        tutorialViewPager.setAdapter(tutorialViewPagerAdapter);
        tutorialViewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        //Set button click listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index of the slide after the current one. On slide 6 of indices 0 to 7 this is
                // 7, still below 8, so the pager moves to the last slide. On slide 7 it is 8, and
                // the tutorial ends.
                int current = getItem(+1);
                if (current < layouts.length) {
                    // move to next screen
                    showAnimatedImages(current);
                } else {
                    goToReminderScreen();
                }
            }
        });
    }

    /**
     * Moves the pager to the given slide and loads that slide's GIF from the app assets into its
     * WebView. findViewById searches the whole activity, so it finds the WebView only while the
     * pager holds that slide's view. The page change listener also calls this for every selected
     * page above 0, so one button press may reach it twice for the same slide.
     */
    private void showAnimatedImages(int current){
        tutorialViewPager.setCurrentItem(current);
        WebView gifWebView = null;
        // Each slide index from 1 to 7 maps to its own WebView id and its own asset GIF.
        switch (current){
            case 1:
                gifWebView = (WebView) findViewById(R.id.new_load_assignment_gif);
                gifWebView.loadUrl("file:///android_asset/tutorial_new_load_assignment.gif");
                break;
            case 2:
                gifWebView = (WebView) findViewById(R.id.workflow_gif);
                gifWebView.loadUrl("file:///android_asset/tutorial_workflow.gif");
                break;
            case 3:
                gifWebView = (WebView) findViewById(R.id.workflow_nav_gif);
                gifWebView.loadUrl("file:///android_asset/tutorial_workflow_nav.gif");
                break;
            case 4:
                gifWebView = (WebView) findViewById(R.id.load_details_gif);
                gifWebView.loadUrl("file:///android_asset/tutorial_load_details_animated.gif");
                break;
            case 5:
                gifWebView = (WebView) findViewById(R.id.assignments_gif);
                gifWebView.loadUrl("file:///android_asset/tutorial_assignments_animated.gif");
                break;
            case 6:
                gifWebView = (WebView) findViewById(R.id.upload_docs_gif);
                gifWebView.loadUrl("file:///android_asset/tutorial_upload_docs_animated.gif");
                break;
            case 7:
                gifWebView = (WebView) findViewById(R.id.sip_gif);
                gifWebView.loadUrl("file:///android_asset/tutorial_sip_tutorial.gif");
                break;
        }
        // Zero alpha in this ARGB value makes the WebView background transparent, so the slide
        // shows behind the GIF.
        gifWebView.setBackgroundColor(0x00000000);
        WebSettings settings = gifWebView.getSettings();
        // Wide viewport together with overview mode zooms the loaded content out to fit the
        // WebView width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Rebuilds the dot row from scratch: totalSlides minus one dots, with the dot at
     * currentPosition minus one blue and the rest grey. For position 3 of 8 slides it draws 7
     * dots, with index 2 blue. For position 0 no index matches, and the listener hides the row.
     */
    private void addDotsToCurrentView(int currentPosition, int totalSlides) {
        dots = new ImageView[totalSlides-1];

        // Clearing first keeps old dots from piling up, since this runs on every page change.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getApplicationContext());
            // Padding is given in raw pixels, so the visible spacing varies with screen density.
            dots[i].setPadding(12, 0, 12, 0);

            if(i == (currentPosition - 1)) {
                dots[i].setImageResource(R.drawable.bluedot);
            } else {
                dots[i].setImageResource(R.drawable.greydot);
            }

            dotsLayout.addView(dots[i]);
        }
    }

    /**
     * Current pager index shifted by i; the click handler passes +1 to look one slide ahead.
     */
    private int getItem(int i) {
        return tutorialViewPager.getCurrentItem() + i;
    }

    private void goToReminderScreen() {
        // Records the tutorial as seen before leaving, so a later isFirstTimeLaunch check returns
        // false.
        tutorialPreferencesManager.setFirstTimeLaunch(false);
        Intent activityChangeIntent = new Intent(this, ReminderActivity.class);
        startActivity(activityChangeIntent);
        // Finishing removes the tutorial from the back stack, so pressing back on the reminder
        // screen does not return here.
        finish();
    }

    /**
     * Keeps the dots, the button label and the GIF in step with the selected slide, whether it
     * changed by a swipe or by the next button.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The first slide hides the dot row. INVISIBLE keeps the row's space, so the layout
            // does not shift between slides.
            if(position == 0) {
                dotsLayout.setVisibility(View.INVISIBLE);
            } else {
                dotsLayout.setVisibility(View.VISIBLE);
            }

            //Updates dots at bottom of screen
            addDotsToCurrentView(position, layouts.length);

            // Set text of the next button
            if(position == layouts.length - 1) {
                // On index 7 of 8 slides the label reads done. The next press then finds 8 not
                // below the length and leaves the tutorial.
                nextButton.setText(getString(R.string.tutorial_done));
            } else {
                nextButton.setText(getString(R.string.tutorial_next));
            }

            // Slide 0 has no GIF to load.
            if(position > 0){
                showAnimatedImages(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Controls Views within the Tutorial
     */
    public class TutorialViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the page is added to the container explicitly below,
            // as the pager expects instantiateItem to do.
            View view = layoutInflater.inflate(layouts[position], container, false);

            // Set the fonts where the slide has the matching views
            TextView titleTextView = (TextView) view.findViewById(R.id.tutorial_title_one_textview);
            // Slides differ in which of these views they contain, so each lookup may return null
            // and is then skipped.
            if(titleTextView != null) {
                titleTextView.setTypeface(blackTypeface);
            }
            TextView mainTextView = (TextView) view.findViewById(R.id.tutorial_main_text_one_textview);
            if(mainTextView != null) {
                mainTextView.setTypeface(bookTypeface);
            }
            TextView footerTextView = (TextView) view.findViewById(R.id.tutorial_slide_footer_text);
            if(footerTextView != null){
                footerTextView.setTypeface(bookTypeface);
            }

            container.addView(view);
            // The returned view is the key object the pager later passes back to isViewFromObject
            // and destroyItem.
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // This works because instantiateItem uses the page view itself as its key.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Pages the pager drops are removed here and inflated fresh by instantiateItem when
            // they are needed again.
            container.removeView(view);
        }
    }
}
