/*
 * Shows a list of MainNewModal items as item_main rows, and tapping a row opens
 * Activity_DetailsJob with that item's id. getView reuses a recycled row when the list offers one,
 * or inflates a new row and stores a ViewHolder of its child views in the view's tag. Either way
 * the holder's fill then rewrites the row for the current item. Row images load through Picasso,
 * while DownloadImageTask fetches and decodes one URL through an AsyncTask.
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

import info.ixvavio.kartushe.Activity.Activity_DetailsJob;
import info.ixvavio.kartushe.Models.MainNewModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MainJobNewAdapter extends ArrayAdapter<MainNewModal> {

    /**
     * The base adapter keeps this list and answers getItem and getCount from it.
     */
    public MainJobNewAdapter(ArrayList<MainNewModal> mainNewModals) {
        super(MyApplication.context, R.layout.item_main,mainNewModals);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MainNewModal item=getItem(position);
        ViewHolder mHolder;

        // Inflation happens only when no recycled row is passed in. attachToRoot false uses the
        // parent for layout params but lets the parent add the row itself.
        if(convertView==null)
        {
            convertView= MyApplication.inflater.inflate(R.layout.item_main,parent,false);
            mHolder=new ViewHolder(convertView);
            convertView.setTag(mHolder);

        }

        else
        {
            // A recycled row always comes from the branch above, so its tag is this class's
            // ViewHolder.
            mHolder=(ViewHolder)convertView.getTag();
        }

       // Rebinding runs for new and recycled rows alike, which is what clears a recycled row of
       // its previous item.
       mHolder.fill(this,item,position);


        return convertView;
    }




    /**
     * Caches the child views of one inflated row, so later binds do no view lookups.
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
        public TextView mainItemImmediate;

        public ViewHolder(View arg) {

            llMainListItem=(LinearLayout)arg.findViewById(R.id.llMainListItem);
            mainItemTitle=(TextView)arg.findViewById(R.id.mainItemTitle);
            mainItemDescription=(TextView)arg.findViewById(R.id.mainItemDescription);
            mainItemCat=(TextView)arg.findViewById(R.id.mainItemCat);
            mainItemTime=(TextView)arg.findViewById(R.id.mainItemTime);
            mainItemStatus=(TextView)arg.findViewById(R.id.mainItemStatus);
            imgCat=(ImageView)arg.findViewById(R.id.imgCat);
            mainItemOffer=(TextView)arg.findViewById(R.id.mainItemOffer);
            mainItemImmediate=(TextView)arg.findViewById(R.id.mainItemImmediate);


        }

        /**
         * Writes every visible field and the click target from item, since a holder is reused
         * across many items as its row scrolls.
         */
        public void fill(ArrayAdapter<MainNewModal> m, final  MainNewModal item, final int position)
        {
            mainItemTitle.setText(item.title);
            mainItemDescription.setText(item.description);
            mainItemCat.setText(item.cat);
            mainItemTime.setText(item.time);
            mainItemStatus.setText(item.status);
            // The offer value is followed by a fixed suffix word.
            mainItemOffer.setText(item.offer+" پیشنهاد ");

            // The listener is replaced on each bind, so a tap always opens the item the row shows
            // now.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen is started from MyApplication.currentActivity, which must
                    // be a live activity at tap time.
                    Intent i=new Intent(MyApplication.currentActivity,Activity_DetailsJob.class);
                    i.putExtra("id",item.id);
                    MyApplication.currentActivity.startActivity(i);
                }
            });


            // Setting visibility in both branches keeps a recycled row from showing the badge of
            // its earlier item.
            if(item.immediate)
            {
                mainItemImmediate.setVisibility(View.VISIBLE);
            }


            else
            {
                mainItemImmediate.setVisibility(View.GONE);
            }


            // Only an empty string selects the placeholder; a null image is passed to Picasso.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(imgCat);
            if(!"".equals(item.image))
            {
                Picasso.with(MyApplication.currentActivity).load(item.image).into(imgCat);
            }

            else
            {
                imgCat.setImageResource(R.drawable.cat_main_ic);
            }


        }



    }



    /**
     * Fetches one image URL on a background thread and sets the decoded bitmap on the given view.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL is used. An exception while opening or decoding is logged, and null
         * is returned.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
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

        /**
         * Called on the main thread with doInBackground's result. A null bitmap leaves the view
         * empty.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

}
