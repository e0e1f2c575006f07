/*
 * Displays MainProfileEndModal records as item_main rows and downloads each row's category picture
 * with its own background task instead of an image library. getView recycles row views and calls
 * fill, which writes the texts and installs a tap handler that opens Activity_Details with the
 * record's id. fill tags the image view with the record's URL before starting a DownloadImageTask.
 * When the task finishes, its bitmap is applied only if that tag still names the URL it fetched.
 * The row's holder lives in the row view's tag, while the URL lives in the image view's tag, so
 * the two uses never overwrite each other.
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

import info.ixvavio.kartushe.Activity.Activity_Details;
import info.ixvavio.kartushe.Models.MainProfileEndModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ProfileEndAdapter extends ArrayAdapter<MainProfileEndModal> {
    public ProfileEndAdapter(ArrayList<MainProfileEndModal> array) {
        // Gives ArrayAdapter the application context, the item_main layout and the records to
        // index by position.
        super(MyApplication.context, R.layout.item_main, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MainProfileEndModal item = getItem(position);
        ViewHolder viewHolder;
        // Without a recyclable row, one is inflated and its holder saved in the tag; with one, the
        // saved holder is reused and rebound.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.fill(this, item, position);
        return convertView;
    }

    /**
     * Fetches one image URL on a background thread in doInBackground and delivers the bitmap on
     * the main thread in onPostExecute. Each bind creates a new instance, since an AsyncTask can
     * be executed only once.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so
         * the comparison uses the URL this task actually fetched.
         */
        String url;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first argument is read; fill passes exactly one URL.
            String urldisplay = urls[0];
            url = urldisplay;
            Bitmap mIcon11 = null;
            // Any exception while opening or reading the stream is logged and leaves mIcon11 null.
            // BitmapFactory.decodeStream also returns null for undecodable data, so a failure
            // reaches onPostExecute as a null result rather than an exception.
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // a row recycled for another item (its tag) keeps that item's picture
            if (String.valueOf(url).equals(String.valueOf(bmImage.getTag()))) bmImage.setImageBitmap(result);
        }
    }

    /**
     * Caches the widgets of one item_main row; no badge view is looked up, since fill never
     * touches one.
     */
    private static class ViewHolder {
        public LinearLayout llMainListItem;
        public TextView mainItemTitle;
        public TextView mainItemDescription;
        public TextView mainItemCat;
        public TextView mainItemTime;
        public TextView mainItemStatus;
        public ImageView imgCat;

        public TextView mainItemOffer;

        public ViewHolder(View view) {
            llMainListItem = (LinearLayout) view.findViewById(R.id.llMainListItem);
            mainItemTitle = (TextView) view.findViewById(R.id.mainItemTitle);
            mainItemDescription = (TextView) view.findViewById(R.id.mainItemDescription);
            mainItemCat = (TextView) view.findViewById(R.id.mainItemCat);
            mainItemTime = (TextView) view.findViewById(R.id.mainItemTime);
            mainItemStatus = (TextView) view.findViewById(R.id.mainItemStatus);
            imgCat = (ImageView) view.findViewById(R.id.imgCat);
            mainItemOffer = (TextView) view.findViewById(R.id.mainItemOffer);
        }

        /**
         * Runs for each bind, resetting the texts, the tap handler and the picture for the current
         * record.
         */
        public void fill(final ArrayAdapter<MainProfileEndModal> adapter, final MainProfileEndModal item, final int position) {
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemStatus.setText(item.status);
            // The offer is concatenated into text with a fixed label after it.
            mainItemOffer.setText(item.offer + " پیشنهاد ");
            // A new listener per bind captures this item, so a recycled row opens the id it now
            // shows, started from MyApplication.currentActivity at tap time.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goend = new Intent(MyApplication.currentActivity , Activity_Details.class);
                    goend.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(goend);
                }
            });
            // Each bind with a non-empty image starts a new download, showing the default icon
            // until it lands. Null also takes this branch, and only "" keeps the default icon.
            imgCat.setTag(item.image);
            if(!"".equals(item.image)){
                imgCat.setImageResource(R.drawable.cat_main_ic);
                // Example: a row bound to URL A starts task A, then is rebound to URL B, which
                // sets the tag to B. When task A ends, A differs from B and its bitmap is dropped,
                // and task B's later result matches and is shown.
                new DownloadImageTask(imgCat).execute(item.image);
            }else {
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }
        }
    }

}
