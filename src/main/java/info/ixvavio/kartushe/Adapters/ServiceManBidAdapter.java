package info.ixvavio.kartushe.Adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import info.ixvavio.kartushe.Activity.Activity_EditRequest;
import info.ixvavio.kartushe.Activity.Activity_Message;
import info.ixvavio.kartushe.Activity.Activity_profile;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Models.ServiceManBidModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lists the bids on a service. Each row offers accept, decline, message, edit and report actions,
 * shown or hidden by per-bid visibility flags. The same row serves both the customer view (usc
 * "1") and the service man's view.
 */
public class ServiceManBidAdapter extends ArrayAdapter<ServiceManBidModal> {

    UserFunctions userFunctions;

    /**
     * Rows are inflated and actions launched through MyApplication.context, MyApplication.inflater
     * and MyApplication.currentActivity. These must be set before the adapter is built and while
     * it is shown.
     */
    public ServiceManBidAdapter(ArrayList<ServiceManBidModal> pArray) {
        super(MyApplication.context, R.layout.item_details, pArray);
        userFunctions = new UserFunctions(MyApplication.currentActivity);
    }

    /** The kind's calls and screens; ServiceManGoodsBidAdapter overrides them for goods. */
    protected JSONObject customerCommand(String sec, String sid, String sbid, String command) {
        return userFunctions.CustomerCommand(sec, sid, sbid, command);
    }

    protected JSONObject serviceManCommand(String sec, String sid, String sbid, String command) {
        return userFunctions.ServiceManCommand(sec, sid, sbid, command);
    }

    protected JSONObject serviceManReport(String sec, String sid, String sbid, String text) {
        return userFunctions.ServiceManReport(sec, sid, sbid, text);
    }

    protected Class<?> chatScreen() {
        return Activity_Message.class;
    }

    protected Class<?> editScreen() {
        return Activity_EditRequest.class;
    }

    /** Service bids carry days; goods bids don't. */
    protected boolean hasDays() {
        return true;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ServiceManBidModal item = getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(
                    R.layout.item_details, parent, false);

            // Get the views on the layout inflated
            holder = new ViewHolder(convertView);
            // Save this view holder to the view to be recycle when the scroll
            // event..
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // fill rebinds every view and listener on each call, because a recycled convertView still
        // carries the state of another bid.
        holder.fill(this, item, position);
        // return the view to draw on the listview.

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not on every
     * scroll.
     */
    private class ViewHolder {

        public TextView tvServiceManName, tvServiceManBidPrice, tvServiceManBidTime,
                tvServiceManDescription;
        public ImageView imgServiceManAccept, imgServiceManSendMessage, imgServiceManDecline,
                imgServiceManEdit, Serviceman_pic, imgBlock;
        public RatingBar rbServiceManRate;
        public LinearLayout llItemServiceManBid;

        private DatabaseHandler db;
        private SessionManager session;

        public ViewHolder(View root) {
            tvServiceManName = (TextView) root
                    .findViewById(R.id.tvServiceManName);
            tvServiceManBidPrice = (TextView) root
                    .findViewById(R.id.tvServiceManBidPrice);
            tvServiceManBidTime = (TextView) root
                    .findViewById(R.id.tvServiceManBidTime);
            tvServiceManDescription = (TextView) root
                    .findViewById(R.id.tvServiceManDescription);

            imgServiceManAccept = (ImageView) root
                    .findViewById(R.id.imgServiceManAccept);
            imgServiceManSendMessage = (ImageView) root
                    .findViewById(R.id.imgServiceManSendMessage);
            imgServiceManDecline = (ImageView) root
                    .findViewById(R.id.imgServiceManDecline);
            imgServiceManEdit = (ImageView) root
                    .findViewById(R.id.imgServiceManEdit);
            Serviceman_pic = (ImageView) root
                    .findViewById(R.id.imageViewServicemanPic);
            rbServiceManRate = (RatingBar) root
                    .findViewById(R.id.rbServiceManRate);
            llItemServiceManBid = (LinearLayout) root
                    .findViewById(R.id.llItemServiceManBid);
            imgBlock = (ImageView) root
                    .findViewById(R.id.imgBlock);
        }

        public void fill(final ArrayAdapter<ServiceManBidModal> adapter,
                         final ServiceManBidModal item, final int position) {

            tvServiceManName.setText(item.name);

            tvServiceManDescription.setText(item.description);

            tvServiceManBidPrice.setText(String.valueOf(item.price));

            tvServiceManBidTime.setText(hasDays() ? String.valueOf(item.time) : "");

            rbServiceManRate.setRating(item.rate);

            // item.color must be a string Color.parseColor accepts, such as "#FFEEEE". An unknown
            // or null value throws and the row is not drawn.
            llItemServiceManBid.setBackgroundColor(Color.parseColor(item.color));

            db = new DatabaseHandler(MyApplication.currentActivity);
            session = new SessionManager(MyApplication.currentActivity);

            // Accept, decline and report listeners are attached only while a session is logged in.
            // The rest of the row binds either way.
            if (session.isLoggedIn()) {
                HashMap<String, String> user = db.getUserDetails();

                final String uid = user.get("person_username");

                final String s = user.get("person_sid");

                imgServiceManAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Comparing from the literal keeps a null usc on the service-man branch
                        // instead of throwing. In the customer branch, accepting one bid changes
                        // every bid in the list.
                        if ("1".equals(item.usc)) {
                            // Arguments are user name, service id, bid id and the action, where "1"
                            // accepts. The rows change at once, without waiting for the reply; a
                            // failed command is told when the reply comes.
                            new CustomerCommand().execute(uid, item.id, item.bid, "1");
                            imgServiceManAccept.setVisibility(View.INVISIBLE);
                            imgServiceManDecline.setVisibility(View.VISIBLE);
                            // Each pass reads the head, updates it, appends it to
                            // MyApplication.itemSManBid and removes index 0. When that list backs
                            // this adapter, getItem(0) is always the next unvisited bid. After
                            // getCount() passes the order is back where it started.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                ServiceManBidModal sm = adapter.getItem(0);
                                if (item.bid.equals(sm.bid)) {
                                    // Visibility values are View constants: 0 is VISIBLE, 4 is
                                    // INVISIBLE. The accepted bid keeps only decline so the
                                    // customer can undo. Every other bid loses accept, decline and
                                    // message.
                                    sm.vDecline = View.VISIBLE;
                                    sm.vAccept = View.INVISIBLE;
                                } else {
                                    sm.vDecline = View.INVISIBLE;
                                    sm.vAccept = View.INVISIBLE;
                                    sm.vMessage = View.INVISIBLE;
                                }

                                MyApplication.itemSManBid.add(sm);
                                MyApplication.itemSManBid.remove(0);
                            }
                        } else {
                            // A service man changes only his own bid: accept hides and decline
                            // shows.
                            new ServiceManCommand().execute(uid, item.id, item.bid, "1");

                            item.vAccept = View.INVISIBLE;
                            item.vDecline = View.VISIBLE;
                        }

                        // The redraw calls fill again, which sets the buttons from vAccept,
                        // vDecline and vMessage and overrides the setVisibility calls made above.
                        adapter.notifyDataSetChanged();

                    }
                });

                imgServiceManDecline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ("1".equals(item.usc)) {
                            // "-1" declines. For the customer, every bid returns to accept and
                            // message visible and decline hidden.
                            new CustomerCommand().execute(uid, item.id, item.bid, "-1");
                            imgServiceManAccept.setVisibility(View.VISIBLE);
                            imgServiceManDecline.setVisibility(View.INVISIBLE);
                            for (int i = 0; i < adapter.getCount(); i++) {
                                ServiceManBidModal sm = adapter.getItem(0);
                                sm.vDecline = View.INVISIBLE;
                                sm.vAccept = View.VISIBLE;
                                sm.vMessage = View.VISIBLE;
                                MyApplication.itemSManBid.add(sm);
                                MyApplication.itemSManBid.remove(0);
                            }
                        } else {
                            // After a service man declines, both accept and decline are hidden on
                            // his bid.
                            new ServiceManCommand().execute(uid, item.id, item.bid, "-1");

                            item.vAccept = View.INVISIBLE;
                            item.vDecline = View.INVISIBLE;
                        }

                        adapter.notifyDataSetChanged();

                    }
                });

                imgBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LayoutInflater li = LayoutInflater.from(MyApplication.currentActivity);
                        View mView = li.inflate(R.layout.dialog_support, null);

                        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(MyApplication.currentActivity);
                        alertDialogBuilderUserInput.setView(mView);

                        final EditText userInputDialogEditText = (EditText) mView.findViewById(R.id.userInputDialog);
                        TextView dialogTitle = (TextView) mView.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("\u06af\u0632\u0627\u0631\u0634 \u067e\u064a\u0634\u0646\u0647\u0627\u062f \u0646\u0627\u0645\u0646\u0627\u0633\u0628");

                        // Not cancelable, so back or an outside touch does not close it; only the
                        // two buttons do.
                        alertDialogBuilderUserInput
                                .setCancelable(false)
                                .setPositiveButton("\u062b\u0628\u062a",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogBox, int id) {
                                                // With no connection the dialog still closes, and
                                                // the report text is dropped without any message.
                                                if (userFunctions.isConnectingToInternet()) {
                                                    new ServiceManReport().execute(uid, item.id, item.bid, userInputDialogEditText.getText().toString());
                                                }
                                            }
                                        })

                                .setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogBox, int id) {
                                                dialogBox.cancel();
                                            }
                                        });

                        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput
                                .create();
                        alertDialogAndroid.show();
                    }
                });
            }

            // Both null and "" end at the placeholder: "".equals(null) is false, so the null check
            // decides.
            // a recycled row drops the load it may still wait on for its earlier item
            Picasso.with(MyApplication.currentActivity).cancelRequest(Serviceman_pic);
            if (!"".equals(item.pic) && item.pic != null) {
                Picasso.with(MyApplication.currentActivity).load(item.pic).into(Serviceman_pic);
            } else {
                Serviceman_pic.setImageResource(R.drawable.detail_user_pic);
            }

            // The report button appears only in the customer view.
            if ("1".equals(item.usc)) {
                imgBlock.setVisibility(View.VISIBLE);
            } else {
                imgBlock.setVisibility(View.GONE);
            }

            imgServiceManSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "check" extra is put only when item.check is "1". Otherwise
                    // the chat screen receives no such extra.
                    if ("1".equals(item.check)) {
                        Intent intent = new Intent(MyApplication.currentActivity, chatScreen());
                        intent.putExtra("sid", item.id);
                        intent.putExtra("sbid_id", item.bid);
                        intent.putExtra("check", "1");
                        intent.putExtra("usc", item.usc);
                        MyApplication.currentActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyApplication.currentActivity, chatScreen());
                        intent.putExtra("sid", item.id);
                        intent.putExtra("sbid_id", item.bid);
                        intent.putExtra("usc", item.usc);
                        MyApplication.currentActivity.startActivity(intent);
                    }
                }
            });

            imgServiceManEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyApplication.currentActivity, editScreen());
                    intent.putExtra("id", item.id);
                    intent.putExtra("price", String.valueOf(item.price));
                    if (hasDays()) intent.putExtra("days", String.valueOf(item.time));
                    intent.putExtra("text", item.description);

                    // Request code 1. The result goes to onActivityResult of
                    // MyApplication.currentActivity.
                    MyApplication.currentActivity.startActivityForResult(intent, 1);
                }
            });

            llItemServiceManBid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyApplication.currentActivity, Activity_profile.class);
                    // The profile is opened by item.smid, not item.id.
                    intent.putExtra("id", item.smid);
                    MyApplication.currentActivity.startActivity(intent);
                }
            });

            // Applied last so the model flags decide the final button state of a recycled row.
            // vEdit is read only here.
            imgServiceManAccept.setVisibility(item.vAccept);
            imgServiceManSendMessage.setVisibility(item.vMessage);
            imgServiceManDecline.setVisibility(item.vDecline);
            imgServiceManEdit.setVisibility(item.vEdit);
        }
    }

    /**
     * Sends a customer's accept or decline for a bid. Any exception is printed and yields a null
     * result. A failure or a refusal is told, since the rows changed before the reply.
     */
    public class CustomerCommand extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;
            try {
                json = customerCommand(args[0], args[1], args[2], args[3]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) userFunctions.toast("ارتباط با سرور برقرار نشد");
            else if (!"not".equals(json.optString("err"))) userFunctions.toast(json.optString("message"));
        }
    }

    /**
     * Same argument order for the service man's own bid. Failures are likewise told.
     */
    public class ServiceManCommand extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;
            try {
                json = serviceManCommand(args[0], args[1], args[2], args[3]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) userFunctions.toast("ارتباط با سرور برقرار نشد");
            else if (!"not".equals(json.optString("err"))) userFunctions.toast(json.optString("message"));
        }
    }

    /**
     * Sends the report text. On a non-null reply the server's "message" is toasted; if that key is
     * missing, the error is only logged.
     */
    public class ServiceManReport extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = null;
            try {
                json = serviceManReport(args[0], args[1], args[2], args[3]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Show the server's response message
            if (json != null) {
                try {
                    userFunctions.toast(json.getString("message"));
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }
        }
    }

}
