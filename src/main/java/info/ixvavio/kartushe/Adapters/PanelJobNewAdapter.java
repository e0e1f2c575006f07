/*
 * Displays PanelNewModal records as item_main rows and opens Activity_DetailsJob with the row's id
 * when a row is tapped. getView inflates a row and attaches a ViewHolder of its child views as the
 * row's tag, or takes the holder from a recycled row, then fill binds the item. Because rows are
 * recycled, fill rewrites every piece of row state it uses on each call. Inflation and navigation
 * rely on static fields of MyApplication.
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
import info.ixvavio.kartushe.Models.PanelNewModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class PanelJobNewAdapter extends ArrayAdapter<PanelNewModal> {

    /**
     * Stores one row's child views after a single lookup, so later binds of that row skip
     * findViewById.
     */
    private static class ViewHolder {
        public LinearLayout llMainListItem;
        public TextView mainItemTitle;
        public TextView mainItemDescription;
        public TextView mainItemCat;
        public TextView mainItemTime;
        public TextView mainItemStatus;
        public TextView mainItemImmediate;
        public ImageView imgCat;
        public TextView mainItemOffer;


        public ViewHolder(View view) {
            llMainListItem = (LinearLayout) view.findViewById(R.id.llMainListItem);
            mainItemTitle = (TextView) view.findViewById(R.id.mainItemTitle);
            mainItemDescription = (TextView) view.findViewById(R.id.mainItemDescription);
            mainItemCat = (TextView) view.findViewById(R.id.mainItemCat);
            mainItemTime = (TextView) view.findViewById(R.id.mainItemTime);
            mainItemStatus = (TextView) view.findViewById(R.id.mainItemStatus);
            mainItemImmediate = (TextView) view.findViewById(R.id.mainItemImmediate);
            imgCat = (ImageView) view.findViewById(R.id.imgCat);
            mainItemOffer = (TextView) view.findViewById(R.id.mainItemOffer);

        }

        /**
         * Called on every getView for new and reused rows alike, so it resets each view to this
         * item's values.
         */
        public void fill(ArrayAdapter<PanelNewModal> arr, final PanelNewModal item, final int position) {

            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemStatus.setText(item.status);
            // The offer number is followed by a space and a fixed suffix word; an offer of 1 reads
            // as 1 and then that word.
            mainItemOffer.setText(item.offer + " پیشنهاد ");


            // Setting a new listener on each bind makes a recycled row open the id of its current
            // item.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyApplication.currentActivity, Activity_DetailsJob.class);
                    intent.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });

            // Visibility is reset from immediate on every bind, so a stale badge from the row's
            // earlier item does not survive.
            if (item.immediate == true) mainItemImmediate.setVisibility(View.VISIBLE);
            else mainItemImmediate.setVisibility(View.GONE);

            // finished "0", "4" or "5" forces the badge visible with a matching drawable, whatever
            // immediate holds. Any other value, null included, leaves the visibility from
            // immediate and uses immediate_ic. With immediate false and finished "5" the badge
            // shows adame_taiid_ic, and with immediate true and finished "2" it shows
            // immediate_ic.
            if ("0".equals(item.finished)) {
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.montazer_taiid_ic);
            }
            else if ("4".equals(item.finished)) {
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.finished_ic);
            }
            else if ("5".equals(item.finished)) {
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.adame_taiid_ic);
            }
            else mainItemImmediate.setBackgroundResource(R.drawable.immediate_ic);

            // Only an empty string falls back to cat_main_ic; other values are loaded by Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if(!"".equals(item.image)) Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            else imgCat.setImageResource(R.drawable.cat_main_ic);


        }

    }


    public PanelJobNewAdapter(ArrayList<PanelNewModal> data) {
        super(MyApplication.context, R.layout.item_main, data);
    }

    /**
     * Uses convertView when one is offered and inflates item_main otherwise, then binds the item
     * at this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PanelNewModal item = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            // The tag of a recycled view is the holder set in the inflate branch above.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.fill(this, item, position);
        return convertView;
    }
}
