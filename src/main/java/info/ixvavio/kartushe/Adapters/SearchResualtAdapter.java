/*
 * Shows SearchModal results in rows inflated from R.layout.item_main, using the context and
 * inflater held by MyApplication. getView recycles rows through a ViewHolder kept in each row's
 * tag, and fill rewrites every field on each call. An item whose immediate flag is set shows an
 * extra label. Tapping a row opens Activity_Details with the item's id. The picture is loaded with
 * Picasso, or the built-in placeholder is shown when the image string is empty.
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

import info.ixvavio.kartushe.Activity.Activity_Details;
import info.ixvavio.kartushe.Models.SearchModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class SearchResualtAdapter extends ArrayAdapter<SearchModal> {

    /**
     * The given list backs the adapter, and getItem indexes into it.
     */
    public SearchResualtAdapter(ArrayList<SearchModal> item) {
        super(MyApplication.context , R.layout.item_main , item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final SearchModal item = getItem(position);

        final ViewHolder holder;
        // A row is inflated and given a holder only when the list has none to recycle. Otherwise
        // the holder made earlier is read back from the tag.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Every call refills the row, because a recycled row still holds the views of whatever
        // item it showed before.
        holder.fill(SearchResualtAdapter.this, item, position);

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
            // The offer count is followed by a fixed label padded with spaces.
            mainItemOffer.setText(item.offer + " پیشنهاد ");
            // Visibility is set in both branches because a recycled row may still carry VISIBLE
            // from an earlier immediate item. GONE also removes the label's space from the layout.
            if(item.immediate) {
                mainItemImmediate.setVisibility(View.VISIBLE);
            } else {
                mainItemImmediate.setVisibility(View.GONE);
            }
            // A new listener bound to this item replaces the old one, so tapping a recycled row
            // never opens the previous item's details.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyApplication.currentActivity, Activity_Details.class);
                    intent.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });

            // Picasso loads asynchronously and drops any earlier request aimed at the same
            // ImageView. A null image is not equal to "", so it is handed to Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if(!"".equals(item.image)) {
                Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            } else {
                // For an empty image the placeholder replaces any picture the recycled row still
                // shows, and the cancel above keeps a late load from overwriting it.
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }
        }
    }
}
