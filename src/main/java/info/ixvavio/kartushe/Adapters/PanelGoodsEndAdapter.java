/*
 * Shows PanelEndModal records as item_main_end rows and opens Activity_DetailsGoods with the row's
 * id when the row is tapped. getView builds or recycles a row, and a ViewHolder kept in the row's
 * tag caches the row's child views so they are looked up only once. fill then copies the texts,
 * badge state and image of one item into those views. The inflater and the context used for
 * navigation are static fields of MyApplication.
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

import info.ixvavio.kartushe.Activity.Activity_DetailsGoods;
import info.ixvavio.kartushe.Models.PanelEndModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class PanelGoodsEndAdapter extends ArrayAdapter<PanelEndModal> {

    /**
     * Caches the child views of one inflated row; the same holder serves every item that row
     * displays as the list scrolls.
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
         * Called for both new and recycled rows, so each view it sets is set again every time,
         * leaving no data from the row's previous item.
         */
        public void fill(ArrayAdapter<PanelEndModal> arr, final PanelEndModal item, final int position) {


            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemPhone.setText(item.phone);
            mainItemAddress.setText(item.address);
            mainItemStatus.setText(item.status);
            // Appends a space and a fixed suffix word to the offer value; an offer of 5 becomes 5
            // followed by that word.
            mainItemOffer.setText(item.offer + " پیشنهاد ");


            // A new listener is set on each fill, capturing the current item, so tapping a
            // recycled row sends the id of the item it shows now.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyApplication.currentActivity, Activity_DetailsGoods.class);
                    intent.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });

            // The immediate flag decides visibility first; the finished checks below may only
            // switch it to visible.
            if (item.immediate == true) mainItemImmediate.setVisibility(View.VISIBLE);
            else mainItemImmediate.setVisibility(View.GONE);

            // finished "0", "4" and "5" each make the badge visible with a matching drawable,
            // whatever immediate says. Other values, null included since "0".equals(null) is
            // false, keep the earlier visibility and use immediate_ic. With immediate true and
            // finished "1" the badge shows immediate_ic, and with immediate false and finished "5"
            // it shows adame_taiid_ic.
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
            } else {
                mainItemImmediate.setBackgroundResource(R.drawable.immediate_ic);
            }

            // An empty image string falls back to cat_main_ic; any other value is handed to
            // Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if(!"".equals(item.image)) Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            else imgCat.setImageResource(R.drawable.cat_main_ic);


        }

    }


    public PanelGoodsEndAdapter(ArrayList<PanelEndModal> data) {
        super(MyApplication.context, R.layout.item_main_end, data);
    }

    /**
     * Inflates a row only when no recycled view is offered, and otherwise reuses convertView,
     * before binding the item at this position.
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
            // Recycled views were created by the branch above, so the tag is the holder attached
            // there.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.fill(this, item, position);
        return convertView;
    }
}
