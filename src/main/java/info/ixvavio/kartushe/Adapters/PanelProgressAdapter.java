/*
 * Fills list rows from PanelProgressModal records using the item_main_end layout, which also
 * carries phone and address fields. getView recycles row views, keeping each view's holder in its
 * tag, and calls fill to write every widget for the current record. fill also installs a tap
 * handler that starts Activity_Details with the record's id. It shows the badge from the immediate
 * flag and finished code, and loads the category picture through Picasso.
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
import info.ixvavio.kartushe.Models.PanelProgressModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class PanelProgressAdapter extends ArrayAdapter<PanelProgressModal> {
    public PanelProgressAdapter(ArrayList<PanelProgressModal> array) {
        // The layout passed here must match the one inflated in getView, since both refer to
        // item_main_end.
        super(MyApplication.context, R.layout.item_main_end, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PanelProgressModal item = getItem(position);
        ViewHolder viewHolder;
        // A new row is inflated, without attaching it to parent, only when the list gives no view
        // to recycle. Its holder goes into the tag so later binds of that view skip the lookups.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main_end, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.fill(this, item, position);
        return convertView;
    }

    /**
     * Caches one row's widgets, including phone and address, which item_main_end must define
     * because fill writes to them unconditionally.
     */
    private static class ViewHolder {
        public LinearLayout llMainListItem;
        public TextView mainItemTitle;
        public TextView mainItemDescription;
        public TextView mainItemCat;
        public TextView mainItemTime;
        public TextView mainItemStatus;
        public TextView mainItemImmediate;
        public TextView mainItemPhone;
        public TextView mainItemAddress;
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
            mainItemPhone = (TextView) view.findViewById(R.id.mainItemPhone);
            mainItemAddress = (TextView) view.findViewById(R.id.mainItemAddress);
            imgCat = (ImageView) view.findViewById(R.id.imgCat);
            mainItemOffer = (TextView) view.findViewById(R.id.mainItemOffer);
        }

        /**
         * Runs for each bind, so every text, listener and visibility is reassigned here, not left
         * from the row's previous record.
         */
        public void fill(final ArrayAdapter<PanelProgressModal> adapter, final PanelProgressModal item, final int position) {
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemPhone.setText(item.phone);
            mainItemAddress.setText(item.address);
            // The offer value becomes text through concatenation, followed by a fixed label.
            mainItemOffer.setText(item.offer + " پیشنهاد ");
            mainItemStatus.setText(item.status);
            // The click handler closes over this bind's item; replacing it per bind keeps the
            // opened id in step with what the row shows. The activity used is read from
            // MyApplication.currentActivity when tapped.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goend = new Intent(MyApplication.currentActivity , Activity_Details.class);
                    goend.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(goend);
                }
            });
            // Visibility is set in both branches because the same view may have shown a record
            // with the other flag value.
            if (item.immediate) {
                mainItemImmediate.setVisibility(View.VISIBLE);
            } else {
                mainItemImmediate.setVisibility(View.GONE);
            }
            // The finished code overrides the flag: "0", "4" and "5" force visibility with their
            // own background. Any other value, or null, only resets the background to
            // immediate_ic. Example: immediate false, finished "4" gives a visible finished_ic
            // badge; immediate true, finished "1" gives a visible immediate_ic badge.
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
            // Only "" falls back to cat_main_ic, and null is handed to Picasso.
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
