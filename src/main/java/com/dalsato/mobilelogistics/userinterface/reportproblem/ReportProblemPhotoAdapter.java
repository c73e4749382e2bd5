/*
 * Binds a list of ProblemPhoto items to thumbnail rows. newData replaces the whole list. Each
 * bound row loads its image file through Picasso and wires its delete icon to the presenter's
 * deletePhoto with that photo's filename. The list changes only through newData.
 */
package com.dalsato.mobilelogistics.userinterface.reportproblem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhoto;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The strip of the problem photos taken so far; each thumbnail has a delete icon.
 */
public class ReportProblemPhotoAdapter extends RecyclerView.Adapter<ReportProblemPhotoAdapter.ViewHolder> {
    /**
     * The adapter's own list: newData copies items into it rather than keeping the caller's list.
     */
    private final ArrayList<ProblemPhoto> photosDataSet = new ArrayList<>(0);
    private final Context context;
    /**
     * Set through setPresenter, which must happen before any delete icon is tapped, because the
     * click handler calls the presenter directly.
     */
    private ReportProblemContract.Presenter reportProblemPresenter;

    public ReportProblemPhotoAdapter(Context context) {
        this.context = context;
    }

    public void setPresenter(ReportProblemContract.Presenter reportProblemPresenter) {
        this.reportProblemPresenter = reportProblemPresenter;
    }

    public void newData(ArrayList<ProblemPhoto> newData) {
        // Clearing and then adding replaces the contents. notifyDataSetChanged redraws every row,
        // since no finer change is known.
        photosDataSet.clear();
        photosDataSet.addAll(newData);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgPhoto;
        public ImageView imgDelete;

        public ViewHolder(View v) {
            super(v);
            imgPhoto = (ImageView) v.findViewById(R.id.reportproblem_photo_imageview);
            imgDelete = (ImageView) v.findViewById(R.id.reportproblem_photodelete_imageview);
        }
    }

    @Override
    public ReportProblemPhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout parameters apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reportproblem_photo_line_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProblemPhoto photo = photosDataSet.get(position);
        // Loaded without memory cache, as the document pages do, so a file saved again under the
        // same name shows its new image.
        Picasso.with(context)
                .load(photo.getPath())
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(holder.imgPhoto);
        // Holders are reused across positions, so a new listener replaces the old one on each
        // bind. It captures this position's photo, so a recycled row deletes the right file.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportProblemPresenter.deletePhoto(photo.getFilename());
            }
        });
    }

    @Override
    public int getItemCount() {
        return photosDataSet.size();
    }
}
