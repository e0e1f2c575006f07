/*
 * Shows PanelEndModal records as item_main_end rows in an Android list and opens Activity_Details
 * with the row's id when the row is tapped. getView inflates a row and caches its child views in a
 * ViewHolder stored in the row's tag, or gets that holder back from a recycled row. fill then
 * writes the item into the cached views. The inflater and the click context both come from static
 * MyApplication fields.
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
import info.ixvavio.kartushe.Models.PanelEndModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class PanelEndAdapter extends ArrayAdapter<PanelEndModal> {

    /**
     * Holds the row's child views, looked up once when the row is inflated and reused for every
     * later item, so binding does no view searches.
     */
    private static class ViewHolder {
        public LinearLayout llMainListItem;
        public TextView mainItemTitle;
        public TextView mainItemDescription;
        public TextView mainItemCat;
        public TextView mainItemTime;
        public TextView mainItemStatus;
        public TextView mainItemPhone;
        public TextView mainItemAddress;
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
            mainItemPhone = (TextView) view.findViewById(R.id.mainItemPhone);
            mainItemAddress = (TextView) view.findViewById(R.id.mainItemAddress);
            mainItemImmediate = (TextView) view.findViewById(R.id.mainItemImmediate);
            imgCat = (ImageView) view.findViewById(R.id.imgCat);
            mainItemOffer = (TextView) view.findViewById(R.id.mainItemOffer);

        }

        /**
         * Runs on every getView, including when a recycled row switches to another item, so every
         * view it touches is reset on each call.
         */
        public void fill(ArrayAdapter<PanelEndModal> arr, final PanelEndModal item, final int position) {


            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemPhone.setText(item.phone);
            mainItemAddress.setText(item.address);
            mainItemStatus.setText(item.status);
            // The offer value is followed by a space and a fixed suffix word, so an offer of 3
            // reads as 3 and then that word.
            mainItemOffer.setText(item.offer + " پیشنهاد ");


            // The listener is replaced on each fill and captures this item, so a reused row opens
            // the id it now shows, not the id of the item it was built for.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyApplication.currentActivity, Activity_Details.class);
                    intent.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });

            // Visibility is always set here first, so a row that showed a badge for an earlier
            // item hides it when the new item is not immediate.
            if (item.immediate == true) mainItemImmediate.setVisibility(View.VISIBLE);
            else mainItemImmediate.setVisibility(View.GONE);

            // A finished value of "0", "4" or "5" forces the badge visible with its own drawable
            // and overrides the immediate flag. Any other value keeps the visibility chosen above
            // and gets immediate_ic; because the literal is the receiver, this includes null. For
            // example, immediate false with finished "4" shows finished_ic, while immediate false
            // with finished "2" leaves the badge gone.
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
            } else mainItemImmediate.setBackgroundResource(R.drawable.immediate_ic);

            // Only an exact empty string gets cat_main_ic; every other value goes to Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if(!"".equals(item.image)) Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            else imgCat.setImageResource(R.drawable.cat_main_ic);


        }

    }


    public PanelEndAdapter(ArrayList<PanelEndModal> data) {
        super(MyApplication.context, R.layout.item_main_end, data);
    }

    /**
     * Reuses convertView when the list offers one and otherwise inflates a new row, then binds the
     * item at this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PanelEndModal item = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            convertView = MyApplication.inflater.inflate(R.layout.item_main_end, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            // A recycled view came from the inflate branch above, so its tag holds the holder
            // stored there.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.fill(this, item, position);
        return convertView;
    }
}
