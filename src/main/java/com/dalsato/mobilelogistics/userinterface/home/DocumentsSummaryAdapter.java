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
import com.dalsato.mobilelogistics.highlevelmanagers.documents.Document;
import com.dalsato.mobilelogistics.userinterface.common.MappingUtils;

import java.util.ArrayList;

/**
 * A user interface adapter for the documents summary page.
 * Shows a given set of Document data.
 *   Each document is presented with the name of the document and the number of pages within
 *   the document.
 *   Each document line item may be clicked (or touched) to allow for adding
 *   additional pages to the document.
 */

public class DocumentsSummaryAdapter extends
        RecyclerView.Adapter<DocumentsSummaryAdapter.ViewHolder> {
    // Data attributes
    // --------------------------------------------------------------------------------------------
    private final ArrayList<Document> documentsDataSet = new ArrayList<>(0);
    /**
     * Used to resolve document type names and page count strings in onBindViewHolder.
     */
    private final Context context;

    /**
     * Loaded once per adapter and shared by every ViewHolder, so rows never load font assets
     * themselves.
     */
    private Typeface bookTypeface;
    private Typeface blackTypeface;

    /**
     * Has to be set through setPresenter before the first row is clicked; a click made with no
     * presenter set throws a NullPointerException.
     */
    private DocumentsSummaryContract.Presenter documentsSummaryPresenter;

    // --------------------------------------------------------------------------------------------

    /**
     * Used for displaying a collection of documents and their contents.
     *
     * @param context - The context of the application using this adapter.
     */
    public DocumentsSummaryAdapter(Context context) {
        this.context = context;

        // These assets are read here, before any ViewHolder is created, because the ViewHolder
        // constructor applies these fields and would otherwise pass null typefaces.
        bookTypeface = Typeface.createFromAsset(context.getAssets(), "avenirltstd_book.otf");
        blackTypeface = Typeface.createFromAsset(context.getAssets(), "avenirltstd_black.otf");
    }

    // --------------------------------------------------------------------------------------------
    //region Public Methods (like getters/setters)
    public void setPresenter(DocumentsSummaryContract.Presenter presenter) {
        documentsSummaryPresenter = presenter;
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list are
     * not shown until newData is called again. A null argument throws from addAll after the list
     * has already been cleared.
     */
    public void newData(ArrayList<Document> newData) {
        documentsDataSet.clear();
        documentsDataSet.addAll(newData);
        // Redraws every row, because the whole list has been replaced and no finer-grained change
        // is known.
        notifyDataSetChanged();
    }

    //endregion
    // --------------------------------------------------------------------------------------------
    //region Adapter Implementation
    /**
     * Called by {@link RecyclerView} when it needs a new {@link ViewHolder} to hold the contents of
     * a {@link View}.
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type.
     * @param parent   The ViewGroup that the new View will be added to after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @Override
    public DocumentsSummaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the item layout.
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.documentssummary_line_item, parent, false);
        // The item's typefaces are set in the ViewHolder constructor, so one view does not get
        // them twice.
        return new ViewHolder(v);
    }

    /**
     * Called by {@link RecyclerView} to display the data at the specified position.
     * This method should update the contents of the {@link RecyclerView.ViewHolder#itemView}
     * to reflect the item at the given position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(
            DocumentsSummaryAdapter.ViewHolder holder,
            final int position) {
        // Get document description
        Document documentItem = this.documentsDataSet.get(position);

        // The title comes from the document type, not from a stored name, so two documents of the
        // same type show the same title.
        String documentTitle = MappingUtils.getDocumentTypeString(this.context,
                documentItem.getDocumentType());

        // Populate ViewHolder with data that corresponds to the "documentItem" of the data set.
        holder.txtDocumentTitle.setText(documentTitle);

        // Set the document pages & count.  If only 1 page, then use the single (no 's') on page/pages.
        String viewPageCount;
        // A count of zero uses the singular string too, because only counts above one take the
        // plural.
        if (documentItem.totalPages() > 1) {
            viewPageCount = context.getResources().getString(
                    R.string.documentsummary_pagecount_many,
                    documentItem.totalPages()
            );
        } else {
            viewPageCount = context.getResources().getString(
                    R.string.documentsummary_pagecount_one,
                    documentItem.totalPages()
            );
        }
        holder.txtDocumentPages.setText(viewPageCount);

        // Set up the click listener for the item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // The position is captured when the row is bound. If the list changes without a
            // rebind, a click looks up that old index, which can point at another document or be
            // out of range.
            @Override
            public void onClick(View view) {
                // The presenter receives the document type, not the row position.
                documentsSummaryPresenter.addPage(documentsDataSet.get(position).getDocumentType());
            }
        });
    }

    /**
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return this.documentsDataSet.size();
    }

    //endregion
    // --------------------------------------------------------------------------------------------
    //region Private Classes/Interfaces

    /**
     * Class used by the adapter to represent each row item from data
     *   on the list view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // TextViews used to display document name and page size
        public TextView txtDocumentTitle;
        public TextView txtDocumentPages;

        /**
         * Never bound to a view here, so it stays null.
         */
        public ImageView imgArrowClicked;

        public ViewHolder(View v) {
            super(v);

            // Bind the view with the fields
            txtDocumentTitle = (TextView) v.findViewById(
                    R.id.documentsummary_documenttype_textview);
            // Applies the outer adapter's typeface. This is why ViewHolder is an inner class
            // rather than a static one.
            txtDocumentTitle.setTypeface(blackTypeface, Typeface.BOLD);

            txtDocumentPages = (TextView) v.findViewById(
                    R.id.documentsummary_documentpages_textview);
            txtDocumentPages.setTypeface(bookTypeface);
        }
    }

    //endregion
}
