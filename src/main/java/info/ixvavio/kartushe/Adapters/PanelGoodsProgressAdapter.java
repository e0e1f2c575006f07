/*
 * Presents PanelProgressModal records as item_main rows and opens Activity_DetailsGoods with the
 * row's id when tapped. getView inflates a row and stores a ViewHolder of its child views in the
 * tag, or fetches that holder from a recycled row, and fill then binds one item to it. Every bind
 * resets texts, the click target, the badge and the image, because rows are reused across items.
 * The inflater and navigation context are static MyApplication fields.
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
import info.ixvavio.kartushe.Models.PanelProgressModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class PanelGoodsProgressAdapter extends ArrayAdapter<PanelProgressModal> {

    /**
     * Caches one row's child views, so each bind only sets values and does no lookups.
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
         * Runs for every getView call, whether the row is new or reused, so it must set each view
         * it uses every time.
         */
        public void fill(ArrayAdapter<PanelProgressModal> arr, final PanelProgressModal item, final int position) {


            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            // An offer of 4 is shown as 4, a space, then a fixed suffix word.
            mainItemOffer.setText(item.offer + " پیشنهاد ");
            mainItemStatus.setText(item.status);

            // The click target is rebuilt on each bind around this item, so a recycled row opens
            // the item it currently displays.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyApplication.currentActivity, Activity_DetailsGoods.class);
                    intent.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });

            // This first step always sets visibility, so a badge shown for a previous item
            // disappears when the new one is not immediate.
            if (item.immediate == true) mainItemImmediate.setVisibility(View.VISIBLE);
            else mainItemImmediate.setVisibility(View.GONE);

            // Only finished "0", "4" and "5" override immediate, each making the badge visible
            // with its own drawable. Other values, including null, keep the visibility above and
            // use immediate_ic. For example, immediate true with finished "4" shows finished_ic,
            // and immediate false with finished "1" keeps the badge gone.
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

            // An exact empty string uses cat_main_ic; every other value goes to Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if(!"".equals(item.image)) Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            else imgCat.setImageResource(R.drawable.cat_main_ic);


        }

    }


    public PanelGoodsProgressAdapter(ArrayList<PanelProgressModal> data) {
        super(MyApplication.context, R.layout.item_main, data);
    }

    /**
     * Reuses convertView if the list provides one, otherwise inflates item_main, then binds the
     * item at this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PanelProgressModal item = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            // A recycled view comes from the inflate branch above, so its tag holds the holder
            // stored there.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.fill(this, item, position);
        return convertView;
    }
}
