/*
 * Shows PanelNotEndModal records as item_main rows and opens Activity_DetailsJob with the record's
 * id when a row is tapped. getView reuses a recycled row when one is given, otherwise inflates
 * one, and keeps a ViewHolder in the row's tag. fill then rewrites texts, listener, badge and
 * picture. The badge is decided by two checks in order, the immediate flag and then the finished
 * code, and the finished code wins for "0", "4" and "5". Picasso loads the image unless the image
 * string is empty.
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
import info.ixvavio.kartushe.Models.PanelNotEndModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class PanelEJobNotEndAdapter extends ArrayAdapter<PanelNotEndModal> {

    /**
     * Caches the row's child views from one findViewById pass per inflated row, so later fills of
     * that row skip the lookups.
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
         * Every part of the row is set on each call because a recycled row still shows its earlier
         * item's state.
         */
        public void fill(ArrayAdapter<PanelNotEndModal> adapter, final PanelNotEndModal item, int position) {
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemStatus.setText(item.status);
            mainItemOffer.setText(item.offer + " پیشنهاد ");
            // Each fill installs a new listener, so the captured id always belongs to the item now
            // shown.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses MyApplication.currentActivity as it stands at tap time to build and
                    // start the intent.
                    Intent intent = new Intent(MyApplication.currentActivity, Activity_DetailsJob.class);
                    intent.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });
            // This visibility remains in effect unless the finished code below is "0", "4" or "5".
            if (item.immediate)
            {
                mainItemImmediate.setVisibility(View.VISIBLE);
            }else {
                mainItemImmediate.setVisibility(View.GONE);
            }


            // Placed after the immediate check so it can override it. For example, immediate false
            // with finished "0" is hidden first, then shown with montazer_taiid_ic, and finished
            // "4" always shows finished_ic.
            if ("0".equals(item.finished))
            {
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.montazer_taiid_ic);
            }else if ("4".equals(item.finished))
            {
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.finished_ic);
            }else if ("5".equals(item.finished))
            {
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.adame_taiid_ic);
            }else {
                // Visibility stays as the immediate check left it: immediate true with finished
                // "3" shows immediate_ic, and immediate false keeps the badge gone. The background
                // is reset so no status drawable stays on a reused row.
                mainItemImmediate.setBackgroundResource(R.drawable.immediate_ic);
            }



            // An empty image string shows the default icon. The constant-first comparison does not
            // throw on null.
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


    public PanelEJobNotEndAdapter(ArrayList<PanelNotEndModal> array) {
        // ArrayAdapter uses array as its backing list, so later edits to it appear after
        // notifyDataSetChanged.
        super(MyApplication.context, R.layout.item_main, array);
    }


    /**
     * A convertView passed back must be a row built here, because its tag is cast to ViewHolder
     * without a check.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PanelNotEndModal item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attach set to false applies the parent's layout params while the
            // list view does the attaching.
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
