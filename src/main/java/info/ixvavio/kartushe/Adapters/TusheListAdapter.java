/*
 * Lists tushe packages for sale and starts a payment when one is confirmed. Each row shows a
 * package's title, price and count, and a tap opens the shared confirmation dialog built by
 * Dialog_tushe. Confirming launches the in-app purchase flow through the IabHelper for an adapter
 * made with the five-argument constructor. Otherwise it starts AddPayment, which asks the server
 * for a payment and opens the returned address in a viewer. AddPayment also runs when launching
 * the purchase flow throws.
 */
package info.ixvavio.kartushe.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.ixvavio.kartushe.Activity.Activity_Tushe;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Models.TusheModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.IabHelper;

public class TusheListAdapter extends ArrayAdapter<TusheModal> {

    /**
     * One dialog per adapter, given new content on every tap, so each opening binds the buttons to
     * the latest package.
     */
    Dialog dialog_tushe;
    public UserFunctions userFunctions;
    String ukey;
    /**
     * True only with the constructor that receives mHelper; with the other, mHelper stays null and
     * this flag keeps the click handler from touching it.
     */
    boolean checkPaymentBazaar;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    IabHelper mHelper;

    public TusheListAdapter(Context pContext, ArrayList<TusheModal> pArray, String ukey, IabHelper mHelper, IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener) {

        super(pContext, R.layout.item_tushe, pArray);
        userFunctions = new UserFunctions(MyApplication.context);
        this.ukey = ukey;
        this.mHelper = mHelper;
        this.mPurchaseFinishedListener = mPurchaseFinishedListener;
        checkPaymentBazaar = true;
        dialog_tushe = new Dialog(pContext, R.style.ProgressDialog);
    }

    public TusheListAdapter(Context pContext, ArrayList<TusheModal> pArray, String ukey) {

        // The base adapter uses MyApplication.context here, while the dialog is still built on
        // pContext.
        super(MyApplication.context, R.layout.item_tushe, pArray);
        userFunctions = new UserFunctions(MyApplication.context);
        this.ukey = ukey;
        checkPaymentBazaar = false;
        dialog_tushe = new Dialog(pContext, R.style.ProgressDialog);
    }

    /**
     * title is the prompt shown; sku goes to the purchase flow and id to AddPayment, so each
     * package needs both for either payment path.
     */
    private void Dialog_tushe(String title, final String sku, final String id) {
        dialog_tushe.setContentView(R.layout.dialog_tushe);
        dialog_tushe.setCancelable(true);
        // Set after setContentView so the window spans the screen width and takes the height of
        // its content.
        dialog_tushe.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Button btn_yes = dialog_tushe.findViewById(R.id.btn_ok);
        TextView tvTitle = dialog_tushe.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //payment bazaar
                if (checkPaymentBazaar) {
                    try {
                        // Stored in the static field before the flow starts, so it stays readable
                        // from Activity_Tushe after this dialog has closed.
                        Activity_Tushe.SKU_PREMIUM = sku;
                        mHelper.launchPurchaseFlow(MyApplication.currentActivity, Activity_Tushe.SKU_PREMIUM, 10001, mPurchaseFinishedListener, "payload-string");
                    } catch (Exception e) {
                        if (userFunctions.isConnectingToInternet()) {
                            new AddPayment().execute(ukey, id);
                        }
                    }
                } else {
                    if (userFunctions.isConnectingToInternet()) {
                        new AddPayment().execute(ukey, id);
                    }
                }

                // The dialog closes right after either path starts, whatever its outcome;
                // AddPayment reports back by opening a page, not through the dialog.
                dialog_tushe.dismiss();
            }
        });

        Button btn_no = dialog_tushe.findViewById(R.id.btn_cancel);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog_tushe.dismiss();

            }
        });
        dialog_tushe.show();
    }

    /**
     * Recycles rows like the other list adapters: a new view stores its holder as the tag, and a
     * reused one reads it back.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        TusheModal item = getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(
                    R.layout.item_tushe, parent, false);

            // Get the views on the layout inflated
            holder = new ViewHolder(convertView);
            // Save this view holder to the view to be recycle when the scroll
            // event..
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fill the fields.
        holder.fill(this, item, position);
        // return the view to draw on the listview.

        return convertView;
    }

    private class ViewHolder {

        public LinearLayout llMainListItem;

        // The main title of the item
        public TextView mainItemTitle;

        // The price of the item
        public TextView mainItemPrice;

        public TextView mainItemCount;

        public ViewHolder(View root) {

            llMainListItem = root
                    .findViewById(R.id.llMainListItem);

            mainItemTitle = root
                    .findViewById(R.id.mainItemTitle);

            mainItemPrice = root
                    .findViewById(R.id.mainItemPrice);

            mainItemCount = root
                    .findViewById(R.id.mainItemCount);
        }

        public void fill(final ArrayAdapter<TusheModal> adapter,
                         final TusheModal item, final int position) {

            mainItemTitle.setText(item.title);

            // Price and count each get a fixed suffix appended; the same two values are inserted
            // into the dialog prompt below.
            mainItemPrice.setText(item.price + " \u062a\u0648\u0645\u0627\u0646");

            mainItemCount.setText(item.tosheh + " \u062a\u0648\u0634\u0647");

            // Set on every fill, so a recycled row always opens the dialog for the item it now
            // shows.
            llMainListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Dialog_tushe("\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644 \u0628\u0647 \u062e\u0631\u06cc\u062f " + item.tosheh + " \u062a\u0648\u0634\u0647 \u0628\u0647 \u0645\u0628\u0644\u063a" + item.price + " \u062a\u0648\u0645\u0627\u0646 \u0645\u06cc \u0628\u0627\u0634\u06cc\u062f\u061f ", item.sku, item.id);


                }
            });
        }
    }

    private class AddPayment extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;
            try {
                json = userFunctions.AddPayment(args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        /**
         * Only an "err" of "not" opens the "paymentid" value as a URI with ACTION_VIEW; any other
         * err, or a null result, ends without a message. A missing key throws JSONException, which
         * is printed.
         */
        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                if (json != null) {
                    if ("not".equals(json.getString("err"))) {

                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(json.getString("paymentid")));
                        MyApplication.currentActivity.startActivity(i);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
