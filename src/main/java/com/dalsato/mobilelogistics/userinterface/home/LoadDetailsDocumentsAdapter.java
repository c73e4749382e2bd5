package com.dalsato.mobilelogistics.userinterface.home;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.Document;
import com.dalsato.mobilelogistics.userinterface.common.MappingUtils;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;

import java.util.ArrayList;

/**
 * Adapter for the documents list on the load details screen, one row per document with its type
 * and page count.
 */
public class LoadDetailsDocumentsAdapter extends RecyclerView.Adapter<LoadDetailsDocumentsAdapter.ViewHolder> {
    private final ArrayList<Document> documentsDataSet;
    private final Context context;
    private LoadDetailsContract.Presenter presenter;
    private Typeface bookTypeface;
    private Typeface blackTypeface;

    public LoadDetailsDocumentsAdapter(Context context) {
        // The list is owned here and refilled in place by newData, never replaced.
        this.documentsDataSet = new ArrayList<>(0);
        this.context = context;
        bookTypeface = UIUtils.getBookTypeface(this.context);
        blackTypeface = UIUtils.getBlackTypeface(this.context);
    }

    public void setPresenter(LoadDetailsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Replaces every row; an empty list leaves no rows, and a null list would throw from addAll.
     */
    public void newData(ArrayList<Document> newData) {
        documentsDataSet.clear();
        documentsDataSet.addAll(newData);
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loaddetailsdocuments_line_item, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Document documentItem = documentsDataSet.get(position);
        // Set the values to the textviews
        holder.txtDocumentTitle.setText(MappingUtils.getDocumentTypeString(context, documentItem.getDocumentType()));
        String pagesText;
        // Only counts above one use the plural string; zero and one both use the singular form, so
        // 0 pages reads with the singular string.
        if (documentItem.totalPages() > 1) {
            pagesText = context.getResources().getString(R.string.documentsummary_pagecount_many, documentItem.totalPages());
        } else {
            pagesText = context.getResources().getString(R.string.documentsummary_pagecount_one, documentItem.totalPages());
        }
        holder.txtDocumentPages.setText(pagesText);
    }

    @Override
    public int getItemCount() {
        return documentsDataSet.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDocumentTitle;
        public TextView txtDocumentPages;

        public ViewHolder(View v) {
            super(v);
            txtDocumentTitle = (TextView) v.findViewById(R.id.loaddetails_documents_documenttype_textview);
            // The typeface is set once when the holder is created, since every row uses the same
            // fonts; the fields it reads are filled in by the adapter's constructor before any
            // holder exists.
            txtDocumentTitle.setTypeface(blackTypeface, Typeface.BOLD);
            txtDocumentPages = (TextView) v.findViewById(R.id.loaddetails_documents_documentpages_textview);
            txtDocumentPages.setTypeface(bookTypeface);
        }
    }
}
