/*
 * Shows a list of MessListModal messages as item_messlist rows. It reuses recycled rows through a
 * ViewHolder kept in each view's tag, and calls fill on every getView to rebind the row. fill
 * colours unread messages, renders the message text as HTML, and makes a tap open the phone dialer
 * when the message carries a number. DownloadImageTask fetches and decodes one image URL through
 * an AsyncTask.
 */
package info.ixvavio.kartushe.Adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.ixvavio.kartushe.Models.MessListModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MessListAdapter extends ArrayAdapter<MessListModal> {

    /**
     * getItem and getCount read from this list, so changes to it appear after the adapter is
     * notified.
     */
    public MessListAdapter(ArrayList<MessListModal> mainNewModals) {
        super(MyApplication.context, R.layout.item_messlist,mainNewModals);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MessListModal item=getItem(position);
        ViewHolder mHolder;

        // Inflates only when no row can be recycled. attachToRoot false leaves adding the row to
        // the parent.
        if(convertView==null)
        {
            convertView= MyApplication.inflater.inflate(R.layout.item_messlist,parent,false);
            mHolder=new ViewHolder(convertView);
            convertView.setTag(mHolder);

        }

        else
        {
            // Recycled rows were all made by the branch above, so the tag is this class's holder.
            mHolder=(ViewHolder)convertView.getTag();
        }

       // Every row is rebound here, which resets its background, text and click action for the
       // current message.
       mHolder.fill(this,item,position);


        return convertView;
    }




    /**
     * Keeps the child views of one message row, found once when the row is inflated.
     */
    private static class ViewHolder {

        public TextView tvUserName;
        public TextView tvMessText;
        public TextView tvUserDate;
        public LinearLayout llMessListParent;
        public ImageView detailIconCat;


        public ViewHolder(View arg) {

            tvUserName=(TextView)arg.findViewById(R.id.tvUserName);
            tvMessText=(TextView)arg.findViewById(R.id.tvMessText);
            tvUserDate=(TextView)arg.findViewById(R.id.tvUserDate);
            llMessListParent=(LinearLayout) arg .findViewById(R.id.llMessListParent);
            detailIconCat=(ImageView) arg .findViewById(R.id.detailIconCat);

        }

        /**
         * Writes the current message into the row and replaces its click action, since the holder
         * is reused for other messages as the list scrolls.
         */
        public void fill(ArrayAdapter<MessListModal> m, final MessListModal item, final int position)
        {

            // A message whose read value is 0 gets the highlighted background; a read one a plain
            // background, whatever row this view showed before.
            llMessListParent.setBackgroundColor(Color.parseColor(item.read == 0 ? "#fff8e4" : "#ffffff"));


            tvUserName.setText(item.username);
            tvUserDate.setText(item.date);
            // Html.fromHtml turns markup in the message into styled text, so tags in item.text are
            // rendered, not shown as written.
            tvMessText.setText(Html.fromHtml(item.text));


            // The listener is replaced on each bind, so a tap uses the phone of the message now
            // shown.
            llMessListParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A message with an empty phone makes the tap do nothing.
                    if(!"".equals(item.phone))
                    {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call. The phone value is appended to the tel: scheme as it is.
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phone));
                        // The NEW_TASK flag lets the dialer start in a task of its own.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.currentActivity.startActivity(i);
                    }
                }
            });
        }



    }



    /**
     * Downloads one image URL off the main thread and sets the decoded bitmap on the given view.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only urls[0] is used. Open or decode failures are logged and leave the result null.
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
         * Runs on the main thread. A null result clears the image view.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

}
