/*
 * Shows a list of MainProfileProgressModal items in rows inflated from R.layout.item_main, using
 * the app-wide context and inflater held by MyApplication. getView reuses a row that the list
 * hands back, keeps that row's ViewHolder in its tag so the child views are looked up once per
 * row, and then calls fill to copy the item's text fields into it. Tapping a row opens
 * Activity_Details with the item's id. The category picture is fetched by a DownloadImageTask on
 * each fill, and the URL stored as the ImageView's tag lets the finished task tell whether the row
 * still shows the same item.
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
import info.ixvavio.kartushe.Models.MainProfileProgressModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ProfileProgressAdapter extends ArrayAdapter<MainProfileProgressModal> {

    /**
     * The list passed in becomes the adapter's backing data, so getItem reads from it by position.
     */
    public ProfileProgressAdapter(ArrayList<MainProfileProgressModal> item) {
        super(MyApplication.context , R.layout.item_main , item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final MainProfileProgressModal item = getItem(position);

        final ViewHolder holder;
        // A null convertView means there is no row to recycle. The new row gets its holder once,
        // and later calls read the holder back from the tag.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_main, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // fill runs for new and recycled rows alike and overwrites every field, so no text from a
        // previous item stays on screen.
        holder.fill(ProfileProgressAdapter.this, item, position);

        return convertView;
    }

    private static class ViewHolder {
        public LinearLayout llMainListItem;
        public TextView mainItemTitle;
        public TextView mainItemDescription;
        public TextView mainItemCat;
        public TextView mainItemTime;
        public TextView mainItemOffer;
        public TextView mainItemStatus;
        public ImageView imgCat;

        public ViewHolder(View view){
            llMainListItem = (LinearLayout) view.findViewById(R.id.llMainListItem);
            mainItemTitle = (TextView) view.findViewById(R.id.mainItemTitle);
            mainItemDescription = (TextView) view.findViewById(R.id.mainItemDescription);
            mainItemCat = (TextView) view.findViewById(R.id.mainItemCat);
            mainItemTime = (TextView) view.findViewById(R.id.mainItemTime);
            mainItemStatus = (TextView) view.findViewById(R.id.mainItemStatus);
            imgCat = (ImageView) view.findViewById(R.id.imgCat);
            mainItemOffer = (TextView) view.findViewById(R.id.mainItemOffer);
        }

        public void fill(final ArrayAdapter<MainProfileProgressModal> adapter, final MainProfileProgressModal item, final int position){

            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            // item.offer is joined to a fixed label that has a space on each side, for example 3
            // gives "3" followed by the label.
            mainItemOffer.setText(item.offer + " پیشنهاد ");

            mainItemStatus.setText(item.status);
            // The listener is replaced on every fill and captures the final item, so a recycled
            // row opens the id of the item it shows now.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyApplication.currentActivity, Activity_Details.class);
                    intent.putExtra("id", item.id);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });

            // Only an empty string keeps the placeholder. A null image is not equal to "", so it
            // goes down the download path, showing the placeholder until the download lands.
            imgCat.setTag(item.image);
            if(!"".equals(item.image)) {
                // The placeholder goes in first so that a recycled row does not keep the previous
                // item's picture while the new download runs.
                imgCat.setImageResource(R.drawable.cat_main_ic);
                new DownloadImageTask(imgCat)
                        .execute(item.image);
            } else {
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }
        }
    }

    /**
     * Fetches one image off the main thread and, back on the main thread, shows it only if the
     * view's tag still matches the URL it fetched.
     */
    private static class DownloadImageTask extends AsyncTask<String,Void,Bitmap> {
        ImageView bmImage;
        String url;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only urls[0] is read. Any failure, such as a malformed URL, a network error or
         * undecodable data, is logged and leaves the result null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            // Saved so that onPostExecute can compare it with the tag the ImageView carries when
            // the download finishes.
            url = urldisplay;
            Bitmap mIcon11 = null;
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

        protected void onPostExecute(Bitmap result) {
            // a row recycled for another item (its tag) keeps that item's picture
            if (String.valueOf(url).equals(String.valueOf(bmImage.getTag()))) bmImage.setImageBitmap(result);
        }
    }
}
