package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

import java.util.ArrayList;

/**
 * Adapter for the timeline of load events; each row shows date, time, name and city, with
 * connector lines above and below.
 */
public class LoadDetailsAdapter extends RecyclerView.Adapter<LoadDetailsAdapter.ViewHolder> {
    private final ArrayList<LoadEventListItem> loadEventListItems;
    private Context context;
    private LoadDetailsContract.Presenter loadDetailsPresenter;
    private Typeface bookTypeface;
    private Typeface blackTypeface;

    public LoadDetailsAdapter(Context context) {
        this.context = context;
        // The list is owned here and never replaced, so newData copies into it rather than
        // swapping references.
        loadEventListItems = new ArrayList<>(0);
        bookTypeface = UIUtils.getBookTypeface(this.context);
        blackTypeface = UIUtils.getBlackTypeface(this.context);
    }

    /**
     * Replaces every row; passing an empty list clears the timeline, and a null list would throw
     * from addAll.
     */
    public void newData(ArrayList<LoadEventListItem> newData) {
        loadEventListItems.clear();
        loadEventListItems.addAll(newData);
        // A full refresh is needed because the first and last rows hide their connector lines, so
        // a row's look depends on the list size.
        notifyDataSetChanged();
    }

    public void setPresenter(LoadDetailsContract.Presenter presenter) {
        loadDetailsPresenter = presenter;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loaddetails_line_item, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Typefaces are set on every bind because recycled holders would otherwise keep whatever
        // was applied earlier.
        LoadEventListItem event = loadEventListItems.get(position);
        // Set the values to the textviews
        holder.txtDate.setText(event.date);
        holder.txtDate.setTypeface(blackTypeface);
        holder.txtTime.setText(event.time);
        holder.txtTime.setTypeface(bookTypeface);
        holder.txtName.setText(event.name);
        holder.txtName.setTypeface(bookTypeface);
        holder.txtCity.setText(event.city);
        holder.txtCity.setTypeface(bookTypeface);

        // Hide vertical lines if it is first position
        if (position == 0)
            holder.txtStartLine.setVisibility(View.INVISIBLE);
        else
            holder.txtStartLine.setVisibility(View.VISIBLE);
        // Hide vertical lines if it is last position
        if (position == loadEventListItems.size() - 1)
            holder.txtEndLine.setVisibility(View.INVISIBLE);
        else
            holder.txtEndLine.setVisibility(View.VISIBLE);

        // The listener captures the bound position; the presenter must be set before a click
        // arrives or this throws on a null presenter.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                loadDetailsPresenter.loadEventSelected(loadEventListItems.get(position).name);
            }
        });

    }

    @Override
    public int getItemCount() {
        return loadEventListItems.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDate;
        public TextView txtTime;
        public TextView txtName;
        public TextView txtCity;
        public TextView txtStartLine;
        public TextView txtEndLine;

        public ViewHolder(View v) {
            super(v);
            txtDate = (TextView) v.findViewById(R.id.loaddetail_day_date);
            txtTime = (TextView) v.findViewById(R.id.loaddetail_event_time);
            txtName = (TextView) v.findViewById(R.id.loaddetail_event_name_textview);
            txtCity = (TextView) v.findViewById(R.id.loaddetail_event_city_textview);
            txtStartLine = (TextView) v.findViewById(R.id.loaddetails_dot_start_textview);
            txtEndLine = (TextView) v.findViewById(R.id.loaddetails_dot_end_textview);

        }
    }
}
