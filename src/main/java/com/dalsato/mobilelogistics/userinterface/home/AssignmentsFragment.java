/*
 * Shows the driver's assignments as a list in a recycler view, filtered by a status tab. The
 * fragment builds its presenter, the tabs and the recycler view when its view is inflated, then
 * asks for the first tab's loads. The presenter answers through showAssignments, which hands the
 * loads to the adapter. The adapter also receives the presenter, so taps on items reach it
 * directly. showLoading and hideLoading swap the list for a progress overlay while the presenter
 * waits on a background request. Touches forwarded from the activity clear any shown error.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class AssignmentsFragment extends Fragment implements AssignmentsContract.View, BaseActivity.OnTouchListener {
    /**
     * Created in onCreateView and released in onDestroyView. It is null before the first view
     * exists, which is why onTouch checks it.
     */
    private AssignmentsContract.Presenter presenter;

    //Assignment Load Status Tab Layout
    private TabLayout tabLayout;
    private RelativeLayout progressBar;
    private LinearLayout assignmentLayout;

    //Assignment Recycler view
    private RecyclerView assignmentRecyclerView;
    private AssignmentsAdapter assignmentsRecyclerAdapter;
    private RecyclerView.LayoutManager assignmentsRecyclerLayout;

    public AssignmentsFragment() {
    }

    public static AssignmentsFragment newInstance() {
        return new AssignmentsFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter has to exist before initializeRecyclerView runs, because the adapter is
        // given this reference and keeps it.
        presenter = new AssignmentsPresenter(getContext(), this);

        View view = inflater.inflate(R.layout.assignments_fragment, container, false);

        TextView titleText = (TextView) view.findViewById(R.id.assignment_title_textiew);
        TextView subTitleText = (TextView) view.findViewById(R.id.assignment_subtitle_textiew);
        List<TextView> textViewList = new ArrayList<>();
        textViewList.add(titleText);
        textViewList.add(subTitleText);
        UIUtils.setTypefaceToTextViews(getContext(), textViewList,UIUtils.getBookTypeface((getContext())));

        tabLayout = (TabLayout) view.findViewById(R.id.assignments_tabs);
        progressBar = (RelativeLayout) view.findViewById(R.id.assignment_progressbar_layout);
        assignmentLayout = (LinearLayout) view.findViewById(R.id.assignment_layout);

        // Only a change of selection reloads the list. Reselecting the tab that is already shown
        // does nothing, so the same filter is never fetched twice in a row.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position goes to the presenter unchanged. Position 0 gives the
                // uncompleted loads and any other position gives the completed ones.
                presenter.loadStatusFilter(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        UIUtils.updateTabsFont(getContext(), tabLayout, UIUtils.getBookTypeface(getContext()));

        // This must run before the initial loadStatusFilter(0) call below. That call reaches
        // showAssignments at once, and showAssignments calls into the adapter created here.
        initializeRecyclerView(view);

        //Load open assignments
        presenter.loadStatusFilter(0);

        return view;
    }

    public void onStart() {
        super.onStart();

    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void showAssignments(ArrayList<Load> loads) {
        // Replaces whatever the adapter showed before with the list for the newly chosen tab.
        assignmentsRecyclerAdapter.newData(loads);
    }

    /**
     * The presenter calls this while packaging types are requested before opening a load.
     * hideLoading reverses it when that request fails.
     */
    public void showLoading() {
        assignmentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        assignmentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void initializeRecyclerView(View view){
        assignmentRecyclerView = (RecyclerView) view.findViewById(R.id.assignments_recycler_view);
        assignmentsRecyclerLayout = new LinearLayoutManager(getActivity());

        assignmentsRecyclerAdapter = new AssignmentsAdapter(getActivity());
        assignmentsRecyclerAdapter.setPresenter(presenter);

        assignmentRecyclerView.setLayoutManager(assignmentsRecyclerLayout);
        assignmentRecyclerView.setAdapter(assignmentsRecyclerAdapter);
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // Touches can arrive from the activity before onCreateView has created the presenter,
        // hence the null check.
        if (presenter != null)
            presenter.acknowledgeError();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the presenter's view and context are null, so it must not be called again for
        // this view.
        presenter.onDestroy();
    }
}
