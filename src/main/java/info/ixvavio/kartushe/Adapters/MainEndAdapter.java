/*
 * Shows MainEndModal items as item_main rows through a ViewHolder cached in each row's tag.
 * getView inflates only when no recycled row is supplied, then fill writes the title, description,
 * category, time, status and offer text. It also sets the badge visibility and the image, and
 * installs a listener that always opens Activity_Details with the item id. A nested AsyncTask can
 * fetch a bitmap from a URL into an ImageView on a background thread.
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

import info.ixvavio.kartushe.Activity.Activity_Details;
import info.ixvavio.kartushe.Models.MainEndModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MainEndAdapter extends ArrayAdapter<MainEndModal> {

    /**
     * The list is passed straight to ArrayAdapter, which serves getItem and the count from it.
     */
    public MainEndAdapter(ArrayList<MainEndModal> array) {
        super(MyApplication.context, R.layout.item_main, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MainEndModal item = getItem(position);

        ViewHolder viewHolder;
        // Inflation and view lookups happen once per fresh row; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // fill overwrites every field, so a recycled row shows nothing of its earlier item.
        viewHolder.fill(this, item, position);

        return convertView;
    }

    /**
     * Holds the row's child views found once at inflation.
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
            // The status string is shown as it is, with no mapping.
            mainItemStatus.setText(item.status);
            // A fixed label with spaces follows the count, so an offer of "5" becomes "5", space,
            // label, space; a null offer prints "null".
            mainItemOffer.setText(item.offer + " " + "پیشنهاد" + " ");
            // Both branches set visibility, because a recycled row may still carry the badge state
            // of another item.
            if (item.immediate) {
                mainItemImmediate.setVisibility(View.VISIBLE);
            } else {
                mainItemImmediate.setVisibility(View.GONE);
            }

            // The captured final item means each bind replaces the listener with one for the
            // current item.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row leads to the same screen, whatever its status, and uses the
                    // activity in MyApplication.currentActivity at tap time.
                    Intent i = new Intent(MyApplication.currentActivity, Activity_Details.class);
                    i.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(i);
                }
            });

            // The built-in icon is used only for an empty string. Any other value, null included,
            // is passed to Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if (!"".equals(item.image)) {
                Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            } else {
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }

        }


        /**
         * Loads one image off the main thread and puts it into the ImageView given at
         * construction; being static, it keeps no reference to an outer instance.
         */
        private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
            ImageView bmImage;

            public DownloadImageTask(ImageView bmImage) {
                this.bmImage = bmImage;
            }

            /**
             * Only the first URL is used. Any exception, such as a malformed URL or a failed read,
             * is logged and gives null; decodeStream also returns null for data it cannot decode.
             */
            protected Bitmap doInBackground(String... urls) {
                String urldisplay = urls[0];
                Bitmap mIcon11 = null;
                try {
                    InputStream in = new URL(urldisplay).openStream();
                    mIcon11 = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" before it
                    // is logged.
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
                return mIcon11;
            }

            /**
             * Runs on the main thread after doInBackground, so the view may be touched here; a
             * null result is passed to the view unchanged.
             */
            protected void onPostExecute(Bitmap result) {
                bmImage.setImageBitmap(result);
            }
        }
    }
}
