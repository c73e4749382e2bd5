/*
 * Intro screen shown before changing the phone number. It inflates the layout, loads the book and
 * black typefaces, applies them to the buttons and texts, and routes Back and Next to its
 * presenter. The presenter only navigates, and it drops its view reference when the view is
 * destroyed.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;

public class ChangePhoneIntroFragment extends Fragment implements ChangePhoneIntroContract.View {
    private ChangePhoneIntroContract.Presenter presenter;

    private Typeface blackTypeface;
    private Typeface bookTypeface;

    public static ChangePhoneIntroFragment newInstance() {
        return new ChangePhoneIntroFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter's reference to this view.
        presenter.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before initializeUI, so the button listeners find a presenter when clicked.
        presenter = new ChangePhoneIntroPresenter(getContext(),this);

        // Both typefaces are read from asset font files every time the view is created.
        bookTypeface = Typeface.createFromAsset(getContext().getAssets(), "avenirltstd_book.otf");
        blackTypeface = Typeface.createFromAsset(getContext().getAssets(), "avenirltstd_black.otf");

        View view = inflater.inflate(R.layout.changephoneintro_fragment, container, false);

        initializeUI(view);

        return view;
    }

    private void initializeUI(View view) {
        Button backButton = (Button) view.findViewById(R.id.changephoneintro_back_button);
        backButton.setTypeface(blackTypeface);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { presenter.back();
            }});

        Button doneButton = (Button) view.findViewById(R.id.changephoneintro_next_button);
        doneButton.setTypeface(blackTypeface);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { presenter.next(); }});

        TextView titleTextView = (TextView) view.findViewById(R.id.changephoneintro_title_textview);
        titleTextView.setTypeface(blackTypeface);

        TextView mainTextView = (TextView) view.findViewById(R.id.changephoneintro_maintext_textview);
        mainTextView.setTypeface(bookTypeface);

        TextView secondTextView = (TextView) view.findViewById(R.id.changephoneintro_secondtext_textview);
        secondTextView.setTypeface(bookTypeface);

    }

    public boolean isActive() {
        return false;
    }

}
