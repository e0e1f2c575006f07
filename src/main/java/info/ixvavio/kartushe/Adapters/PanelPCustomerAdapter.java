/*
 * Binds PanelNewModal records to item_main rows for a list view, recycling row views through a
 * tag-stored holder. getView fetches the record for the position, reuses or inflates a row, and
 * delegates all widget updates to the holder's fill. fill sets texts, a tap handler that starts
 * Activity_Details with the record's id, the badge state, and the category picture loaded by
 * Picasso. Every bind resets each widget, because rows are reused across positions.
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
import info.ixvavio.kartushe.Models.PanelNewModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class PanelPCustomerAdapter extends ArrayAdapter<PanelNewModal> {
    public PanelPCustomerAdapter(ArrayList<PanelNewModal> array) {
        // Passes the shared application context and the row layout to ArrayAdapter; the array
        // backs getItem lookups by position.
        super(MyApplication.context, R.layout.item_main, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PanelNewModal item = getItem(position);
        ViewHolder viewHolder;
        // With no recyclable row, a new one is inflated and gets a fresh holder stored in its tag.
        // Otherwise the holder saved when that view was first inflated is reused, avoiding
        // repeated view lookups.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.fill(this, item, position);
        return convertView;
    }

    /**
     * Holds direct references to one row's widgets; it is created once per inflated view and
     * reused for every record that view later shows.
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
         * Called for each bind, so it must leave no widget holding a value from the row's previous
         * record.
         */
        public void fill(final ArrayAdapter<PanelNewModal> adapter, final PanelNewModal item, final int position) {
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemStatus.setText(item.status);
            // The offer value is turned into text by string concatenation whatever its type, and a
            // fixed label is appended.
            mainItemOffer.setText(item.offer + " پیشنهاد ");
            // A fresh listener per bind ties the tap to this item's id; the activity starting the
            // intent is read from MyApplication.currentActivity only when the tap happens.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goend = new Intent(MyApplication.currentActivity , Activity_Details.class);
                    goend.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(goend);
                }
            });
            // The immediate flag decides the initial visibility, and both cases are set explicitly
            // for recycled rows.
            if (item.immediate) {
                mainItemImmediate.setVisibility(View.VISIBLE);
            } else {
                mainItemImmediate.setVisibility(View.GONE);
            }
            // These checks take precedence: codes "0", "4" and "5" make the badge visible with a
            // code-specific background. Any other code, including null, since the literal is the
            // receiver of equals, sets immediate_ic and leaves visibility as the flag set it.
            // Example: immediate true with finished "5" shows adame_taiid_ic.
            if("0".equals(item.finished)){
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.montazer_taiid_ic);
            }else if("4".equals(item.finished)){
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.finished_ic);
            }else if("5".equals(item.finished)){
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.adame_taiid_ic);
            }else {
                mainItemImmediate.setBackgroundResource(R.drawable.immediate_ic);
            }
            // A non-empty or null image is loaded by Picasso. Only "" falls back to cat_main_ic.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if(!"".equals(item.image)){
                Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            }else {
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }
        }
    }
}
