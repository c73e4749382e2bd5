/*
 * Binds a list of loads to assignment rows. newData copies the given list into the adapter's own
 * list and redraws all rows. Each row shows the first event's date, the origin and destination
 * city and state, and a status line. A started load's row calls activeLoadSelected on the
 * presenter, and any other row calls loadDetails with its id. Completed loads hide the status line
 * and show the last departure date when one exists.
 */
package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.LoadEvent;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

import java.util.ArrayList;

public class AssignmentsAdapter extends RecyclerView.Adapter<AssignmentsAdapter.ViewHolder> {
    /**
     * The adapter's own copy of the data, replaced only through newData; an empty list gives zero
     * rows.
     */
    private final ArrayList<Load> loadsDataSet = new ArrayList<>(0);
    private final Context context;
    private AssignmentsContract.Presenter assignmentsPresenter;
    /**
     * Both typefaces are loaded once in the constructor and reused on every bind.
     */
    private Typeface bookTypeface;
    private Typeface blackTypeface;

    public AssignmentsAdapter(Context context){
        this.context = context;
        bookTypeface = UIUtils.getBookTypeface(context);
        blackTypeface = UIUtils.getBlackTypeface(context);
    }

    /**
     * setPresenter must be called before any row is tapped, because the click listeners use the
     * presenter directly.
     */
    public void setPresenter(AssignmentsContract.Presenter assignmentsPresenter) {
        this.assignmentsPresenter = assignmentsPresenter;
    }

    /**
     * Clears the list before adding, so the same loads passed twice give one copy each, not
     * duplicates.
     */
    public void newData(ArrayList<Load> newData) {
        loadsDataSet.clear();
        loadsDataSet.addAll(newData);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView txtLoadFrom;
        public TextView txtLoadTo;
        public TextView txtLoadStatus;
        public TextView txtLoadDay;
        public TextView txtLoadMonth;
        public ImageView imgArrowClicked;

        public ViewHolder(View v){
            super(v);
            txtLoadFrom = (TextView) v.findViewById(R.id.assignment_from_textview);
            txtLoadTo = (TextView) v.findViewById(R.id.assignment_to_textview);
            txtLoadStatus = (TextView) v.findViewById(R.id.assignment_status_textview);
            txtLoadDay = (TextView) v.findViewById(R.id.assignment_day_date);
            txtLoadMonth = (TextView) v.findViewById(R.id.assignment_month_date);
        }
    }

    @Override
    public AssignmentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assignments_line_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Load loadItem = loadsDataSet.get(position);
        LoadEvent firstEvent = loadItem.getFirstEvent();
        LoadEvent lastEvent = loadItem.getLastEvent();

        // The date is reset from the first event on every bind, so a reused holder never keeps a
        // departure date from a completed load.
        holder.txtLoadMonth.setText(FormattingUtils.longMonthName(firstEvent.earliest));
        holder.txtLoadMonth.setTypeface(blackTypeface);
        holder.txtLoadDay.setText(FormattingUtils.monthDayNumber(firstEvent.earliest));
        holder.txtLoadDay.setTypeface(blackTypeface);
        holder.txtLoadFrom.setText(context.getString(R.string.assignments_from, FormattingUtils.getCityStateFromAddress(firstEvent.address)));
        holder.txtLoadFrom.setTypeface(bookTypeface);
        holder.txtLoadTo.setText(context.getString(R.string.assignments_to, FormattingUtils.getCityStateFromAddress(lastEvent.address)));
        holder.txtLoadTo.setTypeface(bookTypeface);
        // The listener is replaced on every bind, so a reused row never keeps the action of the
        // load it showed before.
        if (loadItem.isActiveLoad()) {
            holder.txtLoadStatus.setText(context.getResources().getString(R.string.assignments_assignment_started));
            holder.txtLoadStatus.setTypeface(blackTypeface, Typeface.ITALIC);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                assignmentsPresenter.activeLoadSelected();
                }
            });
        } else {
            // A load that is not started shows its first event type and hour, for example the type
            // followed by "08:00".
            holder.txtLoadStatus.setText(firstEvent.type + " " + FormattingUtils.hour(firstEvent.earliest));
            holder.txtLoadStatus.setTypeface(bookTypeface, Typeface.ITALIC);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Opens the load this row was bound to, even if newData ran before rebinding.
                assignmentsPresenter.loadDetails(loadItem.id);
                }
            });
        }
        // If the load is completed we won't display the status line ("Assignment started" or event type and hour)
        if (loadItem.isCompleted()) {
            holder.txtLoadStatus.setVisibility(View.GONE);
            //Load complete status, we show the last event departed date
            if (lastEvent.departedAt != null) {
                holder.txtLoadMonth.setText(FormattingUtils.longMonthName(lastEvent.departedAt));
                holder.txtLoadDay.setText(FormattingUtils.monthDayNumber(lastEvent.departedAt));
            }
        } else {
            // Set back to visible explicitly, because a reused holder may come from a completed
            // row that hid it.
            holder.txtLoadStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return loadsDataSet.size();
    }

}
