/*
 * Turns a list of PanelNewModal records into list rows inflated from item_main. getView reuses a
 * recycled row when the list offers one, then hands it and the record at that position to the
 * holder's fill. fill rewrites every widget so nothing from the row's earlier record survives. A
 * tap opens Activity_Details for the record's id, and the category picture comes through Picasso.
 * The badge text view's visibility and background depend on the immediate flag and the finished
 * code together.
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

public class PanelNewAdapter extends ArrayAdapter<PanelNewModal> {
    /**
     * The application-wide context and the item_main layout go to ArrayAdapter, but rows are
     * inflated here in getView rather than by the superclass.
     */
    public PanelNewAdapter(ArrayList<PanelNewModal> array) {
        super(MyApplication.context, R.layout.item_main, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PanelNewModal item = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated without
        // attaching it to parent, which only supplies layout parameters. Its holder is then stored
        // as the view's tag, and later binds of the same view read that tag back.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.fill(this, item, position);
        return convertView;
    }

    /**
     * Caches the row's widgets so each inflated view runs findViewById only once; every id must
     * exist in item_main, since fill uses each field without a null check.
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
         * Runs on every bind, fresh or recycled, so each widget gets its text, listener or
         * visibility set here.
         */
        public void fill(final ArrayAdapter<PanelNewModal> adapter, final PanelNewModal item, final int position) {
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemStatus.setText(item.status);
            mainItemOffer.setText(item.offer + " پیشنهاد ");
            // The listener is replaced on each bind because it captures this item; a recycled row
            // keeping its old listener would open the earlier record. The intent uses whichever
            // activity MyApplication.currentActivity holds at tap time.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goend = new Intent(MyApplication.currentActivity , Activity_Details.class);
                    goend.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(goend);
                }
            });
            // Both branches set visibility because a recycled row may still carry the previous
            // record's badge state.
            if (item.immediate) {
                mainItemImmediate.setVisibility(View.VISIBLE);
            } else {
                mainItemImmediate.setVisibility(View.GONE);
            }
            // The finished code can then override. "0", "4" and "5" force the badge visible with
            // their own background, while any other value, null included, keeps the visibility
            // chosen above and only resets the background. For example, immediate false with
            // finished "4" shows finished_ic, but immediate false with finished "2" stays gone.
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
            // Only the exact empty string gets the default category icon. A null image still goes
            // to Picasso.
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
