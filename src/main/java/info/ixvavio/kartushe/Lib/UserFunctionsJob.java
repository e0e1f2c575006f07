/*
 * Groups a client for a job-service web API with a few screen and text helpers, one instance per
 * Context. Each request method builds a list of form-style name-value pairs, passes it with one of
 * the public endpoint URL fields to the shared JSONParser, and returns the JSONObject it yields
 * without inspecting it. Many requests carry a user_seckey value that the caller supplies; the
 * class itself keeps no session, apart from reading a stored email from the "Kartoshe"
 * preferences. Callers can check connectivity first with isConnectingToInternet, which also moves
 * the foreground screen to Activity_Internet when offline. The other helpers style toasts with the
 * Yekan typeface, check input fields and emails, and convert digits between ASCII and Persian
 * forms.
 */
package info.ixvavio.kartushe.Lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.ixvavio.kartushe.Activity.Activity_Internet;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctionsJob {

	/**
	 * Kept for building toasts; whatever the constructor received is reused for each toast.
	 */
	private Context ctx;
	/**
	 * Public and shared by every request method, so replacing it changes how all later calls are
	 * sent.
	 */
	public JSONParser jsonParser;
	/**
	 * Answers the connectivity question in isConnectingToInternet; created once from the same
	 * Context.
	 */
	private ConnectionDetector cd;
    /**
     * Private "Kartoshe" preferences, opened once in the constructor; only myEmail reads from it
     * here.
     */
    private SharedPreferences setting;

	/////////>>>>>>>>>>>>>>>>>>>>>>لینک های برنامه!!!
	public String Region                  = "https://jobs-api.example/service/region";
	/**
	 * The endpoint fields are public and mutable, and each request method reads its field at call
	 * time, so reassigning one redirects later calls. Some pairs share a URL (Detail and
	 * Detail_sec; CustomerPanel and CustomerService), and Region and ServiceManProfile sit under
	 * /service/ rather than /service-job/.
	 */
	public String Group                   = "https://jobs-api.example/service-job/jobcat";
	public String Main                    = "https://jobs-api.example/service-job/all-job";
	public String Ladder                  = "https://jobs-api.example/service-job/customer-job-ladder";
	public String MainEnd                 = "https://jobs-api.example/service-job/all-job-paging";
	public String Profile                 = "https://jobs-api.example/service-job/serviceman-details";
	public String EditProfileServiceMan   = "https://jobs-api.example/service-job/serviceman-profile";
	public String EditProfileCustomer     = "https://jobs-api.example/service-job/customer-profile";
	public String Detail                  = "https://jobs-api.example/service-job/job-details";
	public String Search                  = "https://jobs-api.example/service-job/search-job";
	public String Detail_sec              = "https://jobs-api.example/service-job/job-details";
    public String CustomerSendProject     = "https://jobs-api.example/service-job/customer-add-job";
    public String ServiceManSendRequest   = "https://jobs-api.example/service-job/panel-serviceman-add";
    public String ServiceManEditRequest   = "https://jobs-api.example/service-job/panel-serviceman-edit";
    public String ServiceManDeleteRequest = "https://jobs-api.example/service-job/panel-serviceman-delete";
    public String Favorite                = "https://jobs-api.example/service-job/job-favorite-add";
    public String Extend                  = "https://jobs-api.example/service-job/customer-job-extend";
    public String Remove 				  = "https://jobs-api.example/service-job/job-remove";
    public String FavList 				  = "https://jobs-api.example/service-job/job-favorite";
    public String CustomerLogin 		  = "https://jobs-api.example/service-job/customer-login";
    public String CustomerCommand         = "https://jobs-api.example/service-job/panel-customer-command";
    public String CustomerServiceEnd      = "https://jobs-api.example/service-job/panel-customer-job-done";
    public String CustomerMsgList         = "https://jobs-api.example/service-job/panel-customer-serviceman";
    public String CustomerMsgText         = "https://jobs-api.example/service-job/panel-customer-serviceman-mess";
    public String CustomerRegister        = "https://jobs-api.example/service-job/customer-register";
    public String CustomerCheckCode       = "https://jobs-api.example/service-job/customer-checkcode";
    public String CustomerMess            = "https://jobs-api.example/service-job/panel-customer-message-list";
    public String CustomerMessSupport     = "https://jobs-api.example/service-job/panel-customer-notify-list";
    public String ServicManMessSupport    = "https://jobs-api.example/service-job/panel-serviceman-notify-list";
    public String CustomerProfile         = "https://jobs-api.example/service-job/customer-profile-show";
    public String CustomerService         = "https://jobs-api.example/service-job/customer-job";
    public String Support                 = "https://jobs-api.example/service-job/support";
    public String CheckUser         	  = "https://jobs-api.example/service-job/check-user";


    public String ServiceManProfile       = "https://jobs-api.example/service/serviceman-profile-show";
    public String ServiceManPanel         = "https://jobs-api.example/service-job/serviceman-job";
    public String ServiceManPanelPaging   = "https://jobs-api.example/service-job/serviceman-job-paging";
    public String CustomerPanel           = "https://jobs-api.example/service-job/customer-job";
    public String ServiceManMess          = "https://jobs-api.example/service-job/panel-serviceman-message-list";
	public String ServiceManLogin 		  = "https://jobs-api.example/service-job/serviceman-login";
	public String ServiceManCommand       = "https://jobs-api.example/service-job/panel-serviceman-command";
	public String ServiceManReoprt        = "https://jobs-api.example/service-job/panel-customer-bid-report";
    public String ServiceManMsgList       = "https://jobs-api.example/service-job/panel-serviceman-message";
    public String ServiceManMsgText       = "https://jobs-api.example/service-job/panel-serviceman-message-new";
	public String ServiceManRegister      = "https://jobs-api.example/service-job/serviceman-register";
	public String ServiceManCheckCode     = "https://jobs-api.example/service-job/serviceman-checkcode";
	/////////<<<<<<<<<<<<<<<<<<<<<<<<<<<لینک های برنامه!!???


	public Typeface typeface;
    /**
     * Holds the toast most recently built by toast(); each call overwrites it with a new instance.
     */
    public Toast toast;

    // numbers for converting
    private String[] englishNumbers = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
    /**
     * Indexed by digit value in toPersianNumber, so index 3 gives the Persian form of "3"; the
     * order must stay 0 to 9, matching englishNumbers.
     */
    private String[] persianNumbers = new String[] { "۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹" };

	/**
	 * Loads the typeface from the "Yekan.ttf" asset on every construction, so each new instance
	 * reads the font file again.
	 */
	public UserFunctionsJob(Context ctx) {
		this.ctx = ctx;
		this.jsonParser = new JSONParser();
		this.cd         = new ConnectionDetector(ctx);
        this.setting    = ctx.getSharedPreferences("Kartoshe", Context.MODE_PRIVATE);
		this.typeface   = Typeface.createFromAsset(ctx.getAssets(), "Yekan.ttf");
	}

	/**
	 * Returns true only when the detector reports a connection. Otherwise it returns false, and if
	 * the current activity is not already finishing it first closes that activity and opens
	 * Activity_Internet from it. Relies on MyApplication.currentActivity being set.
	 */
	public boolean isConnectingToInternet() {

		boolean isInternetPresent = false;
		// Check for Internet Connection
		if (cd.isConnectingToInternet()) {
			isInternetPresent = true;
		} else if (!MyApplication.currentActivity.isFinishing()) {
			// The intent is built from the current activity before it is finished, and
			// startActivity is still called on that same activity object.
			Intent i = new Intent(MyApplication.currentActivity, Activity_Internet.class);
			MyApplication.currentActivity.finish();
			MyApplication.currentActivity.startActivity(i);
		}
		return isInternetPresent;
	}

    /**
     * Returns an empty string when no "myEmail" entry has been stored.
     */
    public String myEmail() {
        return setting.getString("myEmail", "");
    }

    /**
     * Builds a short toast and restyles its default view. This assumes that view is a LinearLayout
     * whose first child is the TextView holding the message; the casts fail if the layout is
     * different.
     */
    public void toast(String message){
        toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTypeface(typeface);
        toastTV.setTextColor(Color.parseColor("#000000"));
        // A zero radius with black colour turns off any text shadow.
        toastTV.setShadowLayer(0,0,0,Color.parseColor("#000000"));
        toastLayout.setBackgroundResource(R.drawable.raduis_tv);
        toast.show();
    }

	/**
	 * Trims before measuring, so a field holding only spaces counts as empty; returns true for
	 * empty.
	 */
	public boolean isEmptyEdt(EditText etText) {
		if (etText.getText().toString().trim().length() > 0)
			return false;
		else
			return true;
	}

    public boolean emailValidator(String email){
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Maps every character that Android treats as a digit to its ASCII form and copies all other
     * characters. Integer.parseInt accepts Unicode decimal digits, so "۱۲a" becomes "12a"; ASCII
     * digits map to themselves. Expects a non-null argument.
     */
    public String toEnglishNumber(String text_p) {
        String text = "";

        // An empty input returns an empty string without entering the loop.
        if ("".equals(text_p)) {
            text = "";
        } else {
            for (int i = 0; text_p.length() > i; i++) {
                String value = String.valueOf(text_p.charAt(i));
                // The test is applied to one character at a time, so a string such as "12" never
                // reaches parseInt as a whole.
                if (TextUtils.isDigitsOnly(value)) {
                    text = text + englishNumbers[Integer.parseInt(value)];
                } else {
                    text = text + value;
                }
            }
        }

        return text;
    }

    @SuppressLint("NewApi")
    public String toPersianNumber(String text_p) {
        // Returns "" for empty input; a null argument throws when isEmpty is called.
        String out = "";
        if (text_p.isEmpty())
            return out;
        int length = text_p.length();
        for (int i = 0; i < length; i++) {
            char c = text_p.charAt(i);
            // Only ASCII '0' to '9' are replaced, so "12.5" becomes "۱۲.۵" and the '.' is kept as
            // it is.
            if ('0' <= c && c <= '9') {
                int number = Integer.parseInt(String.valueOf(c));
                out += persianNumbers[number];
            } else if (c == '٫') {
                out += "\u060c";
            } else {
                out += c;
            }
        }

        return out;
    }

	/**
	 * Region, Group and Main send an empty parameter list and return the parser's result for their
	 * endpoint.
	 */
	public JSONObject Region() {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		return jsonParser.getJSONFromUrl(Region, params);
	}

	public JSONObject Group() {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		return jsonParser.getJSONFromUrl(Group, params);
	}

	public JSONObject Main() {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		return jsonParser.getJSONFromUrl(Main, params);
	}

	/**
	 * Sends the job identifier under the key "service_id", where most other job calls use
	 * "job_id".
	 */
	public JSONObject Ladder(String uid,String serviceid) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("service_id", serviceid));
		return jsonParser.getJSONFromUrl(Ladder, params);
	}

	/**
	 * Both type and page are passed as strings unchanged; the page value is not checked or
	 * converted here.
	 */
	public JSONObject MainEnd(String type, String page) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("page", page));
		return jsonParser.getJSONFromUrl(MainEnd, params);
	}

	/**
	 * Sends only the serviceman id, with no user_seckey.
	 */
	public JSONObject Profile(String id) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("serviceman_id", id));
		return jsonParser.getJSONFromUrl(Profile, params);
	}

    /**
     * The four message-list calls that follow each send just the user_seckey, each to its own
     * endpoint.
     */
    public JSONObject ServiceManMess(String uid) {
        // Building Parameters
       List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        return jsonParser.getJSONFromUrl(ServiceManMess, params);
    }

    public JSONObject CustomerMess(String uid) {
        // Building Parameters
       List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        return jsonParser.getJSONFromUrl(CustomerMess, params);
    }

    public JSONObject CustomerMessSupport(String uid) {
        // Building Parameters
       List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        return jsonParser.getJSONFromUrl(CustomerMessSupport, params);
    }

    /**
     * Reads the field spelled ServicManMessSupport; renaming either the method or the field will
     * not change the URL it uses.
     */
    public JSONObject ServiceManMessSupport(String uid) {
        // Building Parameters
       List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        return jsonParser.getJSONFromUrl(ServicManMessSupport, params);
    }

	/**
	 * Uses the ServiceManProfile URL, which lives under /service/ rather than /service-job/.
	 */
	public JSONObject ProfileServiceMan(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		return jsonParser.getJSONFromUrl(ServiceManProfile, params);
	}

	/**
	 * The single-argument form calls the ServiceManPanel URL. The three-argument overload below
	 * calls ServiceManPanelPaging and adds type and page.
	 */
	public JSONObject ServiceManPanel(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		return jsonParser.getJSONFromUrl(ServiceManPanel, params);
	}

    public JSONObject ServiceManPanel(String uid,String type,String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("page", page));
        return jsonParser.getJSONFromUrl(ServiceManPanelPaging, params);
    }

	public JSONObject CustomerPanel(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		return jsonParser.getJSONFromUrl(CustomerPanel, params);
	}

    /**
     * Sends the version string under "app_version" together with the user key.
     */
    public JSONObject CheckUser(String uid,String versionid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        params.add(new BasicNameValuePair("app_version", versionid));
        return jsonParser.getJSONFromUrl(CheckUser, params);
    }

    public JSONObject ProfileCustomer(String uid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        return jsonParser.getJSONFromUrl(CustomerProfile, params);
    }

    public JSONObject CustomerService(String uid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        return jsonParser.getJSONFromUrl(CustomerService, params);
    }

    /**
     * Sends the free text under "text"; no length or emptiness check is made here.
     */
    public JSONObject Support(String uid,String text) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        params.add(new BasicNameValuePair("text", text));
        return jsonParser.getJSONFromUrl(Support, params);
    }

	public JSONObject EditProfileServiceMan(String uid,String firstname,String lastname,String address,String region) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("firstname", firstname));
		params.add(new BasicNameValuePair("lastname", lastname));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("region", region));
		return jsonParser.getJSONFromUrl(EditProfileServiceMan, params);
	}

    public JSONObject EditProfileCustomer(String uid,String firstname,String lastname) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        params.add(new BasicNameValuePair("firstname", firstname));
        params.add(new BasicNameValuePair("lastname", lastname));
        return jsonParser.getJSONFromUrl(EditProfileCustomer, params);
    }

	/**
	 * The parameter named time is sent under the key "date". No user key is sent, so the search
	 * carries no identity.
	 */
	public JSONObject Search(String title,String cat,String time,String status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("cat", cat));
		params.add(new BasicNameValuePair("date", time));
        params.add(new BasicNameValuePair("status", status));
		return jsonParser.getJSONFromUrl(Search, params);
	}

    /**
     * The parameters are added in a different order from the method's arguments; only the key
     * names tie each value to its field. For example, rid is sent as "region_id" and uid as
     * "user_seckey".
     */
    public JSONObject CustomerSendProject(String title,String cat,String text,String expiredate,String uid,String rid,String address) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("job_title", title));
        params.add(new BasicNameValuePair("job_cat", cat));
        params.add(new BasicNameValuePair("job_text", text));
        params.add(new BasicNameValuePair("job_expiredate", expiredate));
        params.add(new BasicNameValuePair("user_seckey", uid));
        params.add(new BasicNameValuePair("region_id", rid));
        params.add(new BasicNameValuePair("job_address", address));
        return jsonParser.getJSONFromUrl(CustomerSendProject, params);
    }

	/**
	 * Send, edit and delete each send the job id as "job_id" and the key as "user_seckey"; delete
	 * sends no text.
	 */
	public JSONObject ServiceManSendRequest(String serviceid,String uid,String text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("job_id", serviceid));
		params.add(new BasicNameValuePair("job_text", text));
		params.add(new BasicNameValuePair("user_seckey", uid));
		return jsonParser.getJSONFromUrl(ServiceManSendRequest, params);
	}

    public JSONObject ServiceManEditRequest(String serviceid,String uid,String text) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("job_id", serviceid));
        params.add(new BasicNameValuePair("job_text", text));
        params.add(new BasicNameValuePair("user_seckey", uid));
        return jsonParser.getJSONFromUrl(ServiceManEditRequest, params);
    }

    public JSONObject ServiceManDeleteRequest(String serviceid,String uid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("job_id", serviceid));
        params.add(new BasicNameValuePair("user_seckey", uid));
        return jsonParser.getJSONFromUrl(ServiceManDeleteRequest, params);
    }

    /**
     * The command string is passed through unchanged, so its accepted values are decided by the
     * Favorite endpoint.
     */
    public JSONObject Favorite(String uid,String serviceid,String command) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        params.add(new BasicNameValuePair("job_id", serviceid));
        params.add(new BasicNameValuePair("command", command));
        return jsonParser.getJSONFromUrl(Favorite, params);
    }

    public JSONObject Extend(String uid,String serviceid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        params.add(new BasicNameValuePair("job_id", serviceid));
        return jsonParser.getJSONFromUrl(Extend, params);
    }

    public JSONObject Remove(String uid,String serviceid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", uid));
        params.add(new BasicNameValuePair("job_id", serviceid));
        return jsonParser.getJSONFromUrl(Remove, params);
    }

 	/**
 	 * Detail and Detail_sec hit the same URL; Detail_sec also sends "user_seckey".
 	 */
 	public JSONObject Detail(String id) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("job_id", id));
		return jsonParser.getJSONFromUrl(Detail, params);
	}

    public JSONObject Detail_sec(String id,String sec) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("job_id", id));
        params.add(new BasicNameValuePair("user_seckey", sec));
        return jsonParser.getJSONFromUrl(Detail_sec, params);
    }

    /**
     * Uses the FavList field, which is a different URL from the Favorite endpoint used to add
     * favorites.
     */
    public JSONObject FavoriteList(String sec) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", sec));
        return jsonParser.getJSONFromUrl(FavList, params);
    }

    /**
     * Both login calls send the number under "phone", while the registration calls send it under
     * "mobile".
     */
    public JSONObject CustomerLogin(String mobile) {
        // Building Parameters
       List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", mobile));
        return jsonParser.getJSONFromUrl(CustomerLogin, params);
    }

    public JSONObject ServiceManLogin(String mobile) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", mobile));
        return jsonParser.getJSONFromUrl(ServiceManLogin, params);
    }

    /**
     * The four ratings are sent as strings exactly as given, under "rate1" to "rate4", with no
     * range check here.
     */
    public JSONObject CustomerServiceEnd(String sec,String sid,String command,String rate1,String rate2,String rate3,String rate4) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", sec));
        params.add(new BasicNameValuePair("job_id", sid));
        params.add(new BasicNameValuePair("command", command));
        params.add(new BasicNameValuePair("rate1", rate1));
        params.add(new BasicNameValuePair("rate2", rate2));
        params.add(new BasicNameValuePair("rate3", rate3));
        params.add(new BasicNameValuePair("rate4", rate4));
        return jsonParser.getJSONFromUrl(CustomerServiceEnd, params);
    }

    /**
     * The command, report and customer command calls identify a bid by job id plus "job_bid_id";
     * the report sends free text instead of a command.
     */
    public JSONObject ServiceManCommand(String sec,String sid,String sbid_id,String command) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", sec));
        params.add(new BasicNameValuePair("job_id", sid));
        params.add(new BasicNameValuePair("job_bid_id", sbid_id));
        params.add(new BasicNameValuePair("command", command));
        return jsonParser.getJSONFromUrl(ServiceManCommand, params);
    }

    /**
     * Reads the field spelled ServiceManReoprt, so a rename must keep the method and the field in
     * step.
     */
    public JSONObject ServiceManReport(String sec,String sid,String sbid_id,String text) {
        // Building Parameters
       List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", sec));
        params.add(new BasicNameValuePair("job_id", sid));
        params.add(new BasicNameValuePair("job_bid_id", sbid_id));
        params.add(new BasicNameValuePair("text", text));
        return jsonParser.getJSONFromUrl(ServiceManReoprt, params);
    }

    public JSONObject CustomerCommand(String sec,String sid,String sbid_id,String command) {
        // Building Parameters
       List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", sec));
        params.add(new BasicNameValuePair("job_id", sid));
        params.add(new BasicNameValuePair("job_bid_id", sbid_id));
        params.add(new BasicNameValuePair("command", command));
        return jsonParser.getJSONFromUrl(CustomerCommand, params);
    }


    /**
     * Sends no user key, since registration comes before one is issued.
     */
    public JSONObject CustomerReg(String firstname,String lastname,String mobile) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("firstname", firstname));
        params.add(new BasicNameValuePair("lastname", lastname));
        params.add(new BasicNameValuePair("mobile", mobile));
        return jsonParser.getJSONFromUrl(CustomerRegister, params);
    }


    /**
     * The message list and send calls for both roles take the same key, job and bid triple; the
     * send calls add the body under "message".
     */
    public JSONObject CustomerMsgList(String sec,String sid,String sbid_id) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", sec));
        params.add(new BasicNameValuePair("job_id", sid));
        params.add(new BasicNameValuePair("job_bid_id", sbid_id));
        return jsonParser.getJSONFromUrl(CustomerMsgList, params);
    }

    public JSONObject CustomerMsgText(String sec,String sid,String sbid_id,String Text) {
        // Building Parameters
       List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", sec));
        params.add(new BasicNameValuePair("job_id", sid));
        params.add(new BasicNameValuePair("job_bid_id", sbid_id));
        params.add(new BasicNameValuePair("message", Text));
        return jsonParser.getJSONFromUrl(CustomerMsgText, params);
    }


    public JSONObject ServiceManMsgList(String sec,String sid,String sbid_id) {
        // Building Parameters
       List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", sec));
        params.add(new BasicNameValuePair("job_id", sid));
        params.add(new BasicNameValuePair("job_bid_id", sbid_id));
        return jsonParser.getJSONFromUrl(ServiceManMsgList, params);
    }

    public JSONObject ServiceManMsgText(String sec,String sid,String sbid_id,String Text) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_seckey", sec));
        params.add(new BasicNameValuePair("job_id", sid));
        params.add(new BasicNameValuePair("job_bid_id", sbid_id));
        params.add(new BasicNameValuePair("message", Text));
        return jsonParser.getJSONFromUrl(ServiceManMsgText, params);
    }

    /**
     * The mobile number is added after region although it comes before region in the arguments;
     * the keys, not the position, tell the fields apart.
     */
    public JSONObject ServiceManReg(String firstname,String lastname,String mobile,String region,String address,String cat_id) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("firstname", firstname));
        params.add(new BasicNameValuePair("lastname", lastname));
        params.add(new BasicNameValuePair("region", region));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("address", address));
        params.add(new BasicNameValuePair("cat_id", cat_id));
        return jsonParser.getJSONFromUrl(ServiceManRegister, params);
    }

    /**
     * Both check-code calls send the phone and code as given; no conversion of Persian digits is
     * done here, so callers can use toEnglishNumber beforehand if they need it.
     */
    public JSONObject CustomerCheckCode(String phone,String code) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("code", code));
        return jsonParser.getJSONFromUrl(CustomerCheckCode, params);
    }

    public JSONObject ServiceManCheckCode(String phone,String code) {
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("code", code));
        return jsonParser.getJSONFromUrl(ServiceManCheckCode, params);
    }





}
