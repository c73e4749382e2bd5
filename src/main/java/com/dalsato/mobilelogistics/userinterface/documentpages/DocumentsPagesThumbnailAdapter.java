/*
 * Feeds the document page grid. Each cell shows a page-number label, an image that Picasso loads
 * from the page path, and a delete icon that passes the page number to the presenter. Pages
 * without a path show a fixed PDF thumbnail and hide their delete icon. Cells are reused through a
 * ViewHolder stored in the view tag. newData replaces the list contents and tells the grid to
 * redraw.
 */
package com.dalsato.mobilelogistics.userinterface.documentpages;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.documents.Page;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class DocumentsPagesThumbnailAdapter extends BaseAdapter {
    private static final String TAG = "DocumentsPages";
    private Context context;
    private Typeface bookTypeface;
    private DocumentPagesContract.Presenter documentPagesPresenter;

    //list of pages to show
    private ArrayList<Page> localPages;


    DocumentsPagesThumbnailAdapter(Context context, ArrayList<Page> pages) {
        this.context = context;
        // Keeps the caller's list itself; newData later clears and refills this same instance.
        this.localPages = pages;
        bookTypeface = UIUtils.getBookTypeface(context);
    }

    /**
     * Must be called before any delete icon is tapped, because the click handler uses the
     * presenter without a null check.
     */
    public void setPresenter(DocumentPagesContract.Presenter presenter) {
        this.documentPagesPresenter = presenter;
    }

    @Override
    public int getCount() {
        return localPages.size();
    }

    /**
     * Cells read localPages by position directly, so no item object or stable id is exposed.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View viewLineItem = convertView;
        // if it's not recycled, initialize some attributes
        if (viewLineItem == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            viewLineItem = inflater.inflate(R.layout.documentpage_grid_lineitem, null);

            TextView textView = (TextView) viewLineItem.findViewById(R.id.documentpage_page_textview);
            textView.setTypeface(bookTypeface, Typeface.BOLD);
            textView.setText(context.getResources().getString(R.string.documentpages_pagecount, localPages.get(position).getPageNum()));

            //set image
            ImageView imageView = (ImageView) viewLineItem.findViewById(R.id.documentpage_thumb_imageview);
            //set delete icon
            final ImageView deleteIcon = (ImageView) viewLineItem.findViewById(R.id.documentpage_delete_imageview);
            // This first binding is redone by the block below, which runs for new and reused cells
            // alike.
            if (localPages.get(position).getPath() != null) {
                // NO_CACHE skips the memory-cache lookup, so the file at the path is read again
                // each time.
                Picasso.with(context)
                        .load(localPages.get(position).getPath())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(imageView);
            } else {
                Picasso.with(context)
                        .load(R.drawable.thumbnailpdf)
                        .into(imageView);
                deleteIcon.setVisibility(View.GONE);
            }

            //save ui to be reused
            ViewHolder viewHolder = new ViewHolder(textView, imageView, deleteIcon);
            viewLineItem.setTag(viewHolder);
        }
        //get viewHolder element for current item
        ViewHolder viewHolder = (ViewHolder) viewLineItem.getTag();
        //assign values to visual item
        viewHolder.textView.setText(context.getResources().getString(R.string.documentpages_pagecount, localPages.get(position).getPageNum()));
        // Reset on every bind, since a reused cell may come from any earlier page.
        viewHolder.deleteIcon.setImageResource(R.drawable.x_icon);
        // bind the delete action to the page currently shown, also for recycled items
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the cell is bound. For example, a cell at grid
                // position 2 holding page number 3 passes 3 to the presenter.
                int pageToRemove = localPages.get(position).getPageNum();
                documentPagesPresenter.deletePage(pageToRemove);
            }
        });
        Picasso.with(context)
                .load(localPages.get(position).getPath())
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(viewHolder.imageView);
        //create logic for no image available behavior, it only happens when a PDF document is attached
        if (localPages.get(position).getPath() == null) {
            // A new request into the same ImageView replaces the path load started just above, so
            // the PDF drawable is what shows.
            Picasso.with(context)
                    .load(R.drawable.thumbnailpdf)
                    .into(viewHolder.imageView);
            //disable the delete icon since it's not supported to remove individual pdf pages
            viewHolder.deleteIcon.setVisibility(View.GONE);
        } else {
            // Restores the icon explicitly, because a reused cell may have been hidden for a PDF
            // page.
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        }
        //return the newly created or reused item
        return viewLineItem;
    }

    void newData(ArrayList<Page> newData) {
        // Clearing before adding avoids keeping old pages. notifyDataSetChanged then makes the
        // grid call getCount and getView again.
        localPages.clear();
        localPages.addAll(newData);
        notifyDataSetChanged();

    }

    /**
     * Stored as the cell's tag so that reused cells skip repeated findViewById calls.
     */
    private class ViewHolder {
        //keep references to needed items to optimize view rendering
        private final TextView textView;
        private final ImageView imageView;
        private final ImageView deleteIcon;

        public ViewHolder(TextView textView, ImageView imageView, ImageView deleteIcon) {
            this.textView = textView;
            this.imageView = imageView;
            this.deleteIcon = deleteIcon;
        }
    }
}
