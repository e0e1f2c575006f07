/*
 * Shows MainNewModal items as item_main rows and opens Activity_DetailsGoods with the item id when
 * a row is tapped. getView inflates only for a missing recycled row and keeps a ViewHolder in the
 * row's tag. fill then copies the text fields and image and decides the shared badge view from two
 * fields, immediate and finished. A nested AsyncTask can download a bitmap from a URL into an
 * ImageView on a background thread.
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
import info.ixvavio.kartushe.Models.MainNewModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MainGoodsNewAdapter extends ArrayAdapter<MainNewModal> {

    public MainGoodsNewAdapter(ArrayList<MainNewModal> array) {
        // ArrayAdapter keeps this list as its backing data for getItem and the count.
        super(MyApplication.context, R.layout.item_main, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MainNewModal item = getItem(position);

        ViewHolder viewHolder;
        // Only a fresh row is inflated and searched for views; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // fill overwrites every field it binds, because the holder may still show another item.
        viewHolder.fill(this, item, position);

        return convertView;
    }

    /**
     * Caches one row's child views so they are found once per inflated row.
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

        public void fill(ArrayAdapter<MainNewModal> adapter, final MainNewModal item, int position) {
            //fill the item
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            // The status string is shown as it is.
            mainItemStatus.setText(item.status);
            // A fixed label and spaces follow the count: an offer of "7" shows "7", space, label,
            // space; a null offer prints "null".
            mainItemOffer.setText(item.offer + " " + "پیشنهاد" + " ");

            // This sets visibility only. The finished check below may still show the badge and
            // always sets its background.
            if (item.immediate) {
                mainItemImmediate.setVisibility(View.VISIBLE);
            } else {
                mainItemImmediate.setVisibility(View.GONE);
            }

            // The final captured item makes each bind install a listener for the row's current
            // item.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started from whatever activity MyApplication.currentActivity holds at tap
                    // time.
                    Intent i = new Intent(MyApplication.currentActivity, Activity_DetailsGoods.class);
                    i.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(i);
                }
            });


            // finished items reuse the badge view with a different background
            if ("4".equals(item.finished)) {
                // The finished check runs after the immediate one so a finished item shows its
                // badge even when immediate is false. For example, immediate false with finished
                // "4" shows the finished background; immediate true with any other finished value
                // shows the immediate background; both off leaves the badge gone.
                mainItemImmediate.setVisibility(View.VISIBLE);
                mainItemImmediate.setBackgroundResource(R.drawable.finished_ic);
            } else {
                // The background is reset here because a recycled row may still carry the finished
                // background.
                mainItemImmediate.setBackgroundResource(R.drawable.immediate_ic);
            }

            // Only an empty string falls back to the built-in icon. A null image is passed to
            // Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if (!"".equals(item.image)) {
                Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            } else {
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }

        }


        /**
         * Fetches one bitmap off the main thread for the ImageView given at construction; static,
         * so it keeps no outer instance.
         */
        private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
            ImageView bmImage;

            public DownloadImageTask(ImageView bmImage) {
                this.bmImage = bmImage;
            }

            /**
             * Only the first URL is read. Any exception is logged and gives null, and decodeStream
             * returns null for data it cannot decode.
             */
            protected Bitmap doInBackground(String... urls) {
                String urldisplay = urls[0];
                Bitmap mIcon11 = null;
                try {
                    InputStream in = new URL(urldisplay).openStream();
                    mIcon11 = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    // String.valueOf makes a null message loggable as "null".
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
                return mIcon11;
            }

            /**
             * Runs on the main thread after the background step, so the view can be set here; a
             * null result is passed unchanged.
             */
            protected void onPostExecute(Bitmap result) {
                bmImage.setImageBitmap(result);
            }
        }
    }
}
