/*
 * Presents PanelNewModal records as item_main rows, reusing recycled row views through a holder
 * kept in each view's tag. getView resolves the record for a position and passes it to fill, which
 * writes the texts, the badge state and the Picasso-loaded category picture. Tapping a row opens
 * Activity_DetailsGoods with the record's id. The badge is decided first by the immediate flag,
 * then by two successive checks of the finished code, the later of which sets the background last.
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

public class PanelPGoodsCustomerAdapter extends ArrayAdapter<PanelNewModal> {
    public PanelPGoodsCustomerAdapter(ArrayList<PanelNewModal> array) {
        // Supplies ArrayAdapter with the application context, the item_main layout and the backing
        // records.
        super(MyApplication.context, R.layout.item_main, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PanelNewModal item = getItem(position);
        ViewHolder viewHolder;
        // Inflates a row only when none is offered for recycling, attaching its holder as the tag.
        // A reused row yields that same holder, so lookups happen once per view.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.fill(this, item, position);
        return convertView;
    }

    /**
     * Keeps one row's widget references; each id must be present in item_main, as fill
     * dereferences every field.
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
         * Invoked on every bind; it overwrites all widget state, since the row may last have shown
         * another record.
         */
        public void fill(final ArrayAdapter<PanelNewModal> adapter, final PanelNewModal item, final int position) {
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemStatus.setText(item.status);
            // Concatenation converts offer to text and adds a fixed label after it.
            mainItemOffer.setText(item.offer + " پیشنهاد ");
            // Rebuilt per bind so the captured item, and thus the id extra, matches the record now
            // shown. The target here is Activity_DetailsGoods.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goend = new Intent(MyApplication.currentActivity , Activity_DetailsGoods.class);
                    goend.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(goend);
                }
            });
            // The badge starts visible only for immediate records; setting GONE in the else clears
            // state left on a recycled row.
            if (item.immediate) {
                mainItemImmediate.setVisibility(View.VISIBLE);
            } else {
                mainItemImmediate.setVisibility(View.GONE);
            }
            if("4".equals(item.finished)){
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.finished_ic);
            }else {
                mainItemImmediate.setBackgroundResource(R.drawable.immediate_ic);
            }
            // This chain runs after the previous one and sets the background last, so its branch
            // decides the final badge look. Neither chain sets GONE, so they can only raise the
            // badge to visible. Example: immediate false with finished "0" ends visible with
            // montazer_taiid_ic; finished "3" ends gone with immediate_ic behind it.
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
            // Only the empty string shows the default icon. A null image is passed to Picasso.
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
