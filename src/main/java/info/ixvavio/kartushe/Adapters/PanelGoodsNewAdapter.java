/*
 * Lists PanelNewModal records as item_main rows, each showing title, description, category, time,
 * status, offer count, a badge and an image, and opens Activity_DetailsGoods with the item's id on
 * tap. getView creates a row with a ViewHolder in its tag, or reuses a recycled row and its
 * holder, then calls fill to bind the item. Inflation and navigation go through static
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

import info.ixvavio.kartushe.Activity.Activity_DetailsGoods;
import info.ixvavio.kartushe.Models.PanelNewModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class PanelGoodsNewAdapter extends ArrayAdapter<PanelNewModal> {

    /**
     * Keeps the looked-up child views of one row so scrolling reuses them instead of searching the
     * layout again.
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
         * Invoked for every row returned by getView, new or recycled, so each view it writes is
         * overwritten every time.
         */
        public void fill(ArrayAdapter<PanelNewModal> arr, final PanelNewModal item, final int position) {


            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemStatus.setText(item.status);
            // The offer count is shown with a space and a fixed suffix word, for example 2 and
            // then the word.
            mainItemOffer.setText(item.offer + " پیشنهاد ");


            // Replacing the listener on each bind ties a reused row to its current item's id.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyApplication.currentActivity, Activity_DetailsGoods.class);
                    intent.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });

            // Setting visibility from immediate on every bind clears a badge left over from the
            // row's earlier item.
            if (item.immediate == true) mainItemImmediate.setVisibility(View.VISIBLE);
            else mainItemImmediate.setVisibility(View.GONE);

            // The three finished codes "0", "4" and "5" make the badge visible with their own
            // drawable, overriding immediate. Any other finished value, or null, keeps the
            // visibility from immediate and uses immediate_ic. So immediate false with finished
            // "0" still shows montazer_taiid_ic, while immediate false with finished "3" shows
            // nothing.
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

            // Only "" selects cat_main_ic; anything else is loaded through Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if(!"".equals(item.image)) Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            else imgCat.setImageResource(R.drawable.cat_main_ic);


        }

    }


    public PanelGoodsNewAdapter(ArrayList<PanelNewModal> data) {
        super(MyApplication.context, R.layout.item_main, data);
    }

    /**
     * Takes convertView when the list hands one back, inflating item_main only otherwise, and
     * binds the item at this position.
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
            // convertView can only come from the inflate branch above, whose tag is the holder.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.fill(this, item, position);
        return convertView;
    }
}
