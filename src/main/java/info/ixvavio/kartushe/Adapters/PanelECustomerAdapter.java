/*
 * Shows a list of PanelNewModal records as item_main rows and opens Activity_Details with a
 * record's id when its row is tapped. getView inflates a row only when the list has no recycled
 * view to offer and keeps a ViewHolder in the row's tag. On every call, fill rewrites the texts,
 * the badge visibility, the click target and the picture, so a reused row keeps nothing from its
 * earlier item.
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

public class PanelECustomerAdapter extends ArrayAdapter<PanelNewModal> {

    /**
     * Holds the row's child views, found once per inflated row, so reusing a row skips the
     * findViewById searches.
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
         * Every setter runs on each call because the row may still show the values of whatever
         * item used it before.
         */
        public void fill(ArrayAdapter<PanelNewModal> adapter, final PanelNewModal item, int position) {
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemStatus.setText(item.status);
            mainItemOffer.setText(item.offer + " پیشنهاد ");
            // A new listener replaces the earlier one on each fill, so a tap sends the id captured
            // for the current item.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // MyApplication.currentActivity is read when the tap happens, not when the row
                    // was filled.
                    Intent intent = new Intent(MyApplication.currentActivity, Activity_Details.class);
                    intent.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });
            // Both branches set visibility, so a recycled row that showed the badge hides it again
            // for an item that is not immediate.
            if (item.immediate)
            {
                mainItemImmediate.setVisibility(View.VISIBLE);
            }else {
                mainItemImmediate.setVisibility(View.GONE);
            }
            // An empty image string falls back to the default icon. The constant-first comparison
            // does not throw on null.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if (!"".equals(item.image))
            {
                Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            }else {
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }
        }

    }


    public PanelECustomerAdapter(ArrayList<PanelNewModal> array) {
        // ArrayAdapter uses array as its backing list, so later changes to it appear after
        // notifyDataSetChanged.
        super(MyApplication.context, R.layout.item_main, array);
    }


    /**
     * Every convertView handed back must be a row built here, because its tag is cast to
     * ViewHolder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PanelNewModal item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attach set to false gives the row the parent's layout params and
            // leaves adding the row to the list.
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(this, item, position);
        return convertView;
    }
}
