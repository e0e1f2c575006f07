/*
 * Shows SearchModal results for jobs in rows inflated from R.layout.item_main, using
 * MyApplication's context and inflater. getView recycles rows through a ViewHolder that is kept in
 * each row's tag, and fill rewrites the texts, the immediate label, the click handler and the
 * picture on each call. Tapping a row opens Activity_DetailsJob with the item's id. Pictures load
 * through Picasso, with the built-in placeholder used for an empty image string.
 */
package info.ixvavio.kartushe.Adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import info.ixvavio.kartushe.Activity.Activity_DetailsJob;
import info.ixvavio.kartushe.Models.SearchModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class SearchResualtJobAdapter extends ArrayAdapter<SearchModal> {

    /**
     * The supplied list is the backing data, and getItem reads from it by position.
     */
    public SearchResualtJobAdapter(ArrayList<SearchModal> item) {
        super(MyApplication.context , R.layout.item_main , item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final SearchModal item = getItem(position);

        final ViewHolder holder;
        // A null convertView leads to inflating a row and attaching a new holder. Any other row is
        // reused with the holder found in its tag.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // The row is refilled every time, since a recycled row otherwise keeps the previous item's
        // contents.
        holder.fill(SearchResualtJobAdapter.this, item, position);

        return convertView;
    }

    private static class ViewHolder {
        public LinearLayout llMainListItem;
        public TextView mainItemTitle;
        public TextView mainItemDescription;
        public TextView mainItemCat;
        public TextView mainItemTime;
        public TextView mainItemOffer;
        public TextView mainItemStatus;
        public TextView mainItemImmediate;
        public ImageView imgCat;

        public ViewHolder(View view){
            llMainListItem = (LinearLayout) view.findViewById(R.id.llMainListItem);
            mainItemTitle = (TextView) view.findViewById(R.id.mainItemTitle);
            mainItemDescription = (TextView) view.findViewById(R.id.mainItemDescription);
            mainItemCat = (TextView) view.findViewById(R.id.mainItemCat);
            mainItemTime = (TextView) view.findViewById(R.id.mainItemTime);
            mainItemOffer = (TextView) view.findViewById(R.id.mainItemOffer);
            mainItemStatus = (TextView) view.findViewById(R.id.mainItemStatus);
            mainItemImmediate = (TextView) view.findViewById(R.id.mainItemImmediate);
            imgCat = (ImageView) view.findViewById(R.id.imgCat);
        }

        public void fill(final ArrayAdapter<SearchModal> adapter, final SearchModal item, final int position){

            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemStatus.setText(item.status);
            // The offer number is followed by a fixed label with spaces around it.
            mainItemOffer.setText(item.offer + " پیشنهاد ");
            // Setting both VISIBLE and GONE matters: a recycled row could otherwise keep the label
            // from an earlier immediate item. GONE also takes the label out of the layout.
            if(item.immediate) {
                mainItemImmediate.setVisibility(View.VISIBLE);
            } else {
                mainItemImmediate.setVisibility(View.GONE);
            }
            // Each fill installs a fresh listener bound to this item, so the id given to
            // Activity_DetailsJob matches the row as shown.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyApplication.currentActivity, Activity_DetailsJob.class);
                    intent.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });

            // Picasso loads asynchronously and cancels any earlier load into this ImageView. A
            // null image is not "", so it is passed to Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if(!"".equals(item.image)) {
                Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            } else {
                // The placeholder covers an empty image string and replaces any picture still on
                // the reused row, while the cancel keeps a stale load from landing later.
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }
        }
    }
}
