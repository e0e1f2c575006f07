/*
 * Shows saved search results as rows in an ArrayAdapter, with each row bound through a ViewHolder
 * cached in the row's tag. getView inflates item_main only when no recycled row is given. Then
 * fill copies the item's text, badge visibility and image into the row and installs a click
 * listener. A tap opens one of three detail screens, chosen by the item's status string, and
 * passes the item id under "id". Rows and intents use the shared context, inflater and current
 * activity held in MyApplication.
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
import info.ixvavio.kartushe.Activity.Activity_DetailsGoods;
import info.ixvavio.kartushe.Activity.Activity_DetailsJob;
import info.ixvavio.kartushe.Models.SearchModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class FavResualtAdapter extends ArrayAdapter<SearchModal> {

    /**
     * The list is handed straight to ArrayAdapter, which uses it as the backing data for getItem
     * and the count.
     */
    public FavResualtAdapter(ArrayList<SearchModal> array) {
        super(MyApplication.context, R.layout.item_main, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchModal item = getItem(position);

        ViewHolder viewHolder;
        // Only a fresh row pays for inflation and the view lookups; a recycled row gets its holder
        // back from the tag set here.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // fill sets every bound field, because the holder may still show the previous item.
        viewHolder.fill(this, item, position);

        return convertView;
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
     */
    private static class ViewHolder {

        public TextView mainItemTitle;
        public TextView mainItemDescription;
        public TextView mainItemCat;
        public TextView mainItemTime;
        public TextView mainItemStatus;
        public TextView mainItemOffer;
        public TextView mainItemImmediate;
        public ImageView imgCat;
        public LinearLayout llMainListItem;

        public ViewHolder(View view) {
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

        public void fill(ArrayAdapter<SearchModal> adapter, final SearchModal item, int position) {
            //fill the item
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            // The count is followed by a fixed label and spaces. An offer of "3" gives "3", a
            // space, the label and a space; a null offer prints "null".
            mainItemOffer.setText(item.offer + " " + "پیشنهاد" + " ");
            // Both branches set the visibility, since a recycled row could still show the badge
            // from an earlier item.
            if (item.immediate) {
                mainItemImmediate.setVisibility(View.VISIBLE);
            } else {
                mainItemImmediate.setVisibility(View.GONE);
            }

            // item is captured as final, so each bind replaces the listener with one for the row's
            // current item.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status "1" opens Activity_Details, "2" opens Activity_DetailsGoods, and any
                    // other value, null included, opens Activity_DetailsJob. Calling equals on the
                    // literal avoids a NullPointerException on a null status.
                    if ("1".equals(item.status)) {
                       // The intent is built from, and started by, whatever activity
                       // MyApplication.currentActivity holds at the moment of the tap.
                       Intent i = new Intent(MyApplication.currentActivity, Activity_Details.class);
                       i.putExtra("id", item.id);
                        MyApplication.currentActivity.startActivity(i);
                    }else if ("2".equals(item.status)){
                         Intent i = new Intent(MyApplication.currentActivity, Activity_DetailsGoods.class);
                         i.putExtra("id", item.id);
                         MyApplication.currentActivity.startActivity(i);
                    }
                    else {
                        Intent i = new Intent(MyApplication.currentActivity, Activity_DetailsJob.class);
                        i.putExtra("id", item.id);
                        MyApplication.currentActivity.startActivity(i);
                    }
                }
            });

            // Only an empty string falls back to the built-in icon. A null image is not caught
            // here and goes to Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if (!"".equals(item.image)) {
                Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            } else {
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }

        }
    }
}
