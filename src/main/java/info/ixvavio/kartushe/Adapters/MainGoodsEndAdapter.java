/*
 * Shows MainEndModal items as item_main rows and sends every tap to Activity_DetailsGoods with the
 * item id under "id". getView inflates a row only when none is recycled, keeps a ViewHolder in the
 * row's tag, and calls fill to copy the item's text, badge visibility and image into it. A nested
 * AsyncTask can download a bitmap from a URL into an ImageView away from the main thread.
 */
package info.ixvavio.kartushe.Adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import info.ixvavio.kartushe.Activity.Activity_DetailsGoods;
import info.ixvavio.kartushe.Models.MainEndModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MainGoodsEndAdapter extends ArrayAdapter<MainEndModal> {

    public MainGoodsEndAdapter(ArrayList<MainEndModal> array) {
        // ArrayAdapter keeps this list as its data, so getItem and the count read it directly.
        super(MyApplication.context, R.layout.item_main, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MainEndModal item = getItem(position);

        ViewHolder viewHolder;
        // A fresh row is inflated and its views looked up once; later binds reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // fill has to set every field, because a recycled holder still shows its earlier item.
        viewHolder.fill(this, item, position);

        return convertView;
    }

    /**
     * Caches the child views of one row for reuse across binds.
     */
    private static class ViewHolder {

        public TextView mainItemTitle;
        public TextView mainItemDescription;
        public TextView mainItemCat;
        public TextView mainItemTime;
        public TextView mainItemStatus;
        public ImageView imgCat;
        public LinearLayout llMainListItem;
        public TextView mainItemOffer;
        public TextView mainItemImmediate;

        public ViewHolder(View view) {
            llMainListItem = (LinearLayout) view.findViewById(R.id.llMainListItem);

            mainItemTitle = (TextView) view.findViewById(R.id.mainItemTitle);
            mainItemDescription = (TextView) view.findViewById(R.id.mainItemDescription);
            mainItemCat = (TextView) view.findViewById(R.id.mainItemCat);
            mainItemTime = (TextView) view.findViewById(R.id.mainItemTime);
            mainItemStatus = (TextView) view.findViewById(R.id.mainItemStatus);
            imgCat = (ImageView) view.findViewById(R.id.imgCat);
            mainItemOffer = (TextView) view.findViewById(R.id.mainItemOffer);
            mainItemImmediate = (TextView) view.findViewById(R.id.mainItemImmediate);

        }

        public void fill(ArrayAdapter<MainEndModal> adapter, final MainEndModal item, int position) {
            //fill the item
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            // The status string goes to the screen without mapping.
            mainItemStatus.setText(item.status);
            // A fixed label and spaces follow the count, so an offer of "2" gives "2", space,
            // label, space; a null offer prints "null".
            mainItemOffer.setText(item.offer + " " + "پیشنهاد" + " ");
            // Because item is captured as final, each bind replaces the listener, so a recycled
            // row opens the item it shows now.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen is always Activity_DetailsGoods, started from the activity
                    // held in MyApplication.currentActivity when tapped.
                    Intent i = new Intent(MyApplication.currentActivity, Activity_DetailsGoods.class);
                    i.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(i);
                }
            });
            // Both branches set visibility, since a recycled row may keep an earlier badge; the
            // listener and the badge do not depend on each other, so their order here does not
            // matter.
            if (item.immediate) {
                mainItemImmediate.setVisibility(View.VISIBLE);
            } else {
                mainItemImmediate.setVisibility(View.GONE);
            }

            // An empty string selects the built-in icon. A null image goes to Picasso unchanged.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if (!"".equals(item.image)) {
                Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            } else {
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }

        }


        /**
         * Downloads one image on a background thread for the ImageView passed at construction; it
         * is static, so it holds no outer instance.
         */
        private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
            ImageView bmImage;

            public DownloadImageTask(ImageView bmImage) {
                this.bmImage = bmImage;
            }

            /**
             * Only urls[0] is read. Any exception is logged and yields null, and decodeStream also
             * returns null for undecodable data.
             */
            protected Bitmap doInBackground(String... urls) {
                String urldisplay = urls[0];
                Bitmap mIcon11 = null;
                try {
                    InputStream in = new URL(urldisplay).openStream();
                    mIcon11 = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into "null" for the log.
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
                return mIcon11;
            }

            /**
             * Called on the main thread once the download ends, so setting the view is allowed
             * here; a null bitmap is passed on as is.
             */
            protected void onPostExecute(Bitmap result) {
                bmImage.setImageBitmap(result);
            }
        }
    }
}
