/*
 * Holds the client's backend endpoint URLs, one request method per endpoint, and small UI and text
 * helpers. Each request method puts its arguments into a list of name/value pairs, hands the list
 * and the matching URL field to the shared JSONParser, and returns its JSONObject unchanged. The
 * constructor must run first, because it creates the parser, connection detector, preferences
 * handle and typeface that the other methods read. When offline, isConnectingToInternet closes the
 * current activity and opens the no-connection screen. Two number helpers convert digits between
 * Western and Persian forms.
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

/**
 * Suppresses the deprecation warnings raised by the org.apache.http NameValuePair and
 * BasicNameValuePair classes that every request method uses.
 */
@SuppressWarnings("deprecation")
public class UserFunctions {

	/**
	 * Holds the most recently built toast; each call to toast replaces it, so only the latest one
	 * is reachable through this field.
	 */
	public Toast toast;
	/**
	 * Each URL field is read by the request method of the same or a similar name. The fields are
	 * public and non-final, so any holder of this object can point a request elsewhere by
	 * assigning the field before calling the method.
	 */
	public String Region = "https://backend.example/service/region";
	public String Group = "https://backend.example/service/servicecat";
	public String Main = "https://backend.example/service/all-service";
	public String MainEnd = "https://backend.example/service/all-service-paging";
	public String Profile = "https://backend.example/service/serviceman-details";
	public String EditProfileServiceMan = "https://backend.example/service/serviceman-profile";
	public String EditProfileCustomer = "https://backend.example/service/customer-profile";
	/**
	 * Detail and Detail_sec hold the same service-details URL; the two methods differ only in that
	 * Detail_sec also sends user_seckey.
	 */
	public String Detail = "https://backend.example/service/service-details";
	public String Search = "https://backend.example/service/search-service";
	public String Detail_sec = "https://backend.example/service/service-details";
	public String CustomerSendProject = "https://backend.example/service/customer-add-service";
	public String ServiceManSendRequest = "https://backend.example/service/panel-serviceman-add";
	public String ServiceManEditRequest = "https://backend.example/service/panel-serviceman-edit";
	public String ServiceManDeleteRequest = "https://backend.example/service/panel-serviceman-delete";
	public String Favorite = "https://backend.example/service/service-favorite-add";
	public String Extend = "https://backend.example/service/customer-service-extend";
	public String Remove = "https://backend.example/service/service-remove";
	public String Ladder = "https://backend.example/service/customer-service-ladder";
	public String FavList = "https://backend.example/service/service-favorite";
	public String HelpToshe = "https://backend.example/service/toshehelp";
	public String CustomerLogin = "https://backend.example/service/customer-login";
	public String CustomerCommand = "https://backend.example/service/panel-customer-command";
	public String CustomerServiceEnd = "https://backend.example/service/panel-customer-service-done";
	public String CustomerMsgList = "https://backend.example/service/panel-customer-serviceman";
	public String CustomerMsgText = "https://backend.example/service/panel-customer-serviceman-mess";
	public String CustomerRegister = "https://backend.example/service/customer-register";
	public String CustomerCheckCode = "https://backend.example/service/customer-checkcode";
	public String CustomerMess = "https://backend.example/service/panel-customer-message-list";
	public String CustomerMessSupport = "https://backend.example/service/panel-customer-notify-list";
	/**
	 * Read by ServiceManMessSupport, whose name is spelled differently from this field.
	 */
	public String ServicManMessSupport = "https://backend.example/service/panel-serviceman-notify-list";
	public String CustomerProfile = "https://backend.example/service/customer-profile-show";
	/**
	 * CustomerService and CustomerPanel hold the same URL.
	 */
	public String CustomerService = "https://backend.example/service/customer-service";
	public String Support = "https://backend.example/service/support";
	public String CheckUser = "https://backend.example/service/check-user";
	public String ServiceManProfile = "https://backend.example/service/serviceman-profile-show";
	public String ServiceManPanel = "https://backend.example/service/serviceman-service";
	public String ServiceManPanelPaging = "https://backend.example/service/serviceman-service-paging";
	public String CustomerPanel = "https://backend.example/service/customer-service";
	public String ServiceManMess = "https://backend.example/service/panel-serviceman-message-list";
	public String ServiceManLogin = "https://backend.example/service/serviceman-login";
	public String ServiceManCommand = "https://backend.example/service/panel-serviceman-command";
	/**
	 * Read by ServiceManReport; the path it holds is panel-customer-bid-report.
	 */
	public String ServiceManReoprt = "https://backend.example/service/panel-customer-bid-report";
	public String ServiceManMsgList = "https://backend.example/service/panel-serviceman-message";
	public String ServiceManMsgText = "https://backend.example/service/panel-serviceman-message-new";
	public String ServiceManRegister = "https://backend.example/service/serviceman-register";
	public String ServiceManCheckCode = "https://backend.example/service/serviceman-checkcode";
	public String AddPayment = "https://backend.example/service/add-payment";
	public String TosheList = "https://backend.example/service/toshehprice";
	public String TosheCheck = "https://backend.example/service/check-cafebazaar";
	public String ToshePurchaseList = "https://backend.example/service/bill";
	private Context ctx;
	/**
	 * One parser instance, created in the constructor and shared by every request method.
	 */
	public JSONParser jsonParser;
	private ConnectionDetector cd;
	/**
	 * Private preferences file named Kartoshe; myEmail reads from it.
	 */
	private SharedPreferences setting;
	/**
	 * Loaded once from the Yekan.ttf asset in the constructor and applied to the text of each
	 * toast.
	 */
	public Typeface typeface;

	/**
	 * Every field the other methods depend on is set here, so an instance is usable only after
	 * this returns. The font is loaded from assets on every construction, and
	 * Typeface.createFromAsset throws if the asset is missing.
	 */
	public UserFunctions(Context context) {
		this.ctx = context;
		jsonParser = new JSONParser();
		cd = new ConnectionDetector(context);
		setting = context.getSharedPreferences("Kartoshe", Context.MODE_PRIVATE);
		typeface = Typeface.createFromAsset(this.ctx.getAssets(),"Yekan.ttf");

	}

	/**
	 * Returns true as soon as the detector reports a connection. Otherwise it always returns
	 * false. As a side effect, if the current activity is not already finishing, it finishes that
	 * activity and starts Activity_Internet from it.
	 */
	public boolean isConnectingToInternet() {
		if (cd.isConnectingToInternet()) {
			return true;
		} else if (!MyApplication.currentActivity.isFinishing()) {
			// One no-connection screen per screen: a screen already closed for it opens no other.
			Intent i = new Intent(MyApplication.currentActivity,
					Activity_Internet.class);
			// finish only marks the activity to close, so startActivity still works from it on the
			// next line; the new screen opens while the old one is torn down.
			MyApplication.currentActivity.finish();
			MyApplication.currentActivity.startActivity(i);
		}
		// Also reached when the activity was already finishing: no new screen is started, but the
		// caller still gets false.
		return false;
	}

	/**
	 * Returns the stored myEmail preference, or an empty string when it was never saved.
	 */
	public String myEmail() {
		return setting.getString("myEmail", "");
	}

	/**
	 * Builds a short toast with black text in the Yekan font, no text shadow and the raduis_tv
	 * drawable as background, then shows it at once.
	 */
	public void toast(String txt) {
		toast = Toast.makeText(ctx, txt, Toast.LENGTH_SHORT);
		// Relies on the toast's view being a LinearLayout whose first child is the message
		// TextView. Any other layout makes these casts throw ClassCastException.
		LinearLayout toastLayout = (LinearLayout) toast.getView();
		TextView toastTV = (TextView) toastLayout.getChildAt(0);
		toastTV.setTypeface(typeface);
		toastTV.setTextColor(Color.parseColor("#000000"));
		// A radius of 0 turns the shadow layer off.
		toastTV.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
		toastLayout.setBackgroundResource(R.drawable.raduis_tv);
		toast.show();
	}

	/**
	 * Trims before testing, so text of only spaces or line breaks also counts as empty. For
	 * example, "  " returns true and " a " returns false.
	 */
	public boolean isEmptyEdt(EditText txt) {
		CharSequence str = txt.getText().toString();
		if (TextUtils.isEmpty(str.toString().trim())) {
			return true;
		}
		return false;
	}

	public boolean emailValidator(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		// A null email throws here, since Pattern.matcher needs a non-null input.
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Index n holds the ASCII digit for value n; toEnglishNumber looks up digits here.
	 */
	private String englishNumbers[] = { "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9" };

	/**
	 * Works one char at a time. TextUtils.isDigitsOnly accepts every char that Character.isDigit
	 * accepts, and Integer.parseInt reads any Unicode decimal digit by its value. So a Persian
	 * five is parsed to 5 and written as englishNumbers[5], "5", while letters, spaces and
	 * separators are copied unchanged.
	 */
	public String toEnglishNumber(String str) {
		// Only the empty string is short-circuited; a null str passes this test and then throws at
		// str.length().
		if ("".equals(str)) {
			return "";
		}
		String result = "";
		for (int i = 0; str.length() > i; i++) {
			String word = String.valueOf(str.charAt(i));

			// Each word is a single char, so this test is true exactly for one decimal digit,
			// ASCII or not.
			if (TextUtils.isDigitsOnly(word)) {
				int n = Integer.parseInt(word);
				result += englishNumbers[n];
			} else {
				result += word;
			}
		}
		return result;
	}
    /**
     * Index n holds the Persian digit for value n; toPersianNumber looks up digits here.
     */
    private String persianNumbers[] = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
	/**
	 * Converts only the ASCII digits 0 to 9, so digits that are already Persian, or other
	 * non-ASCII digits, are copied as they are. For example, "12.5" becomes the Persian one, two,
	 * an unchanged ASCII '.', then the Persian five. A null str throws at isEmpty.
	 */
	@SuppressLint("NewApi")
	public String toPersianNumber(String str) {
		if (str.isEmpty()) {
			return "";
		}

		String out = "";
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char ch = str.charAt(i);
			if ('0' <= ch && ch <= '9') {
				// ch is known to be '0' to '9' here, so the parsed value is always a valid index
				// from 0 to 9.
				int number = Integer.parseInt(String.valueOf(ch));
				out += persianNumbers[number];
			} else if (ch == '٫') {
				out += '،';
			} else {
				out += ch;
			}
		}
		return out;
	}
	/**
	 * Sends an empty parameter list; Group, Main and HelpTushe do the same against their own URLs.
	 */
	public JSONObject Region() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = jsonParser.getJSONFromUrl(Region, params);
		return json;
	}

	public JSONObject Group() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = jsonParser.getJSONFromUrl(Group, params);
		return json;
	}

	public JSONObject Main() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = jsonParser.getJSONFromUrl(Main, params);
		return json;
	}
	/**
	 * Paged form of Main: type and page go as strings to the all-service-paging URL, with no user
	 * key.
	 */
	public JSONObject MainEnd(String type, String page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("page", page));
		JSONObject json = jsonParser.getJSONFromUrl(MainEnd, params);
		return json;
	}

	/**
	 * Looks up a serviceman by serviceman_id without any user key. ProfileServiceMan instead
	 * identifies the signed-in serviceman by user_seckey.
	 */
	public JSONObject Profile(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("serviceman_id", id));
		JSONObject json = jsonParser.getJSONFromUrl(Profile, params);
		return json;
	}

	/**
	 * In every method of this class, the uid or sec argument is sent under the key user_seckey.
	 */
	public JSONObject ServiceManMess(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManMess, params);
		return json;
	}

	public JSONObject CustomerMess(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerMess, params);
		return json;
	}

	/**
	 * The tosheh string is sent exactly as passed; no number parsing or digit conversion happens
	 * here.
	 */
	public JSONObject AddPayment(String uid, String tosheh) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("tosheh", tosheh));
		JSONObject json = jsonParser.getJSONFromUrl(AddPayment, params);
		return json;
	}
	public JSONObject TosheList(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(TosheList, params);
		return json;
	}
	/**
	 * Sends the purchase token and product id together with the user key; the reply is returned
	 * without inspection.
	 */
	public JSONObject TosheCheck(String uid,String token,String product_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("product_id", product_id));
		JSONObject json = jsonParser.getJSONFromUrl(TosheCheck, params);
		return json;
	}
	public JSONObject ToshePurchaseList(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(ToshePurchaseList, params);
		return json;
	}
	public JSONObject CustomerMessSupport(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerMessSupport, params);
		return json;
	}

	/**
	 * Posts to the URL held in ServicManMessSupport.
	 */
	public JSONObject ServiceManMessSupport(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(ServicManMessSupport, params);
		return json;
	}
	/**
	 * Fetches the profile of the user identified by the key from the ServiceManProfile URL, not
	 * from Profile.
	 */
	public JSONObject ProfileServiceMan(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManProfile, params);
		return json;
	}

	/**
	 * Unpaged list. The three-argument overload below sends the same key plus type and page to
	 * ServiceManPanelPaging instead.
	 */
	public JSONObject ServiceManPanel(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManPanel, params);
		return json;
	}
	public JSONObject ServiceManPanel(String uid,String type,String page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("page", page));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManPanelPaging, params);
		return json;
	}

	/**
	 * CustomerPanel and CustomerService use the same URL and send only user_seckey, so the two
	 * methods make identical requests.
	 */
	public JSONObject CustomerPanel(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerPanel, params);
		return json;
	}
	/**
	 * Sends the user key together with the given version string under app_version.
	 */
	public JSONObject CheckUser(String uid,String versionid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("app_version", versionid));
		JSONObject json = jsonParser.getJSONFromUrl(CheckUser, params);
		return json;
	}

	public JSONObject ProfileCustomer(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerProfile, params);
		return json;
	}

	public JSONObject CustomerService(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerService, params);
		return json;
	}

	/**
	 * Sends the user key and free text under the key text.
	 */
	public JSONObject Support(String uid, String text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("text", text));
		JSONObject json = jsonParser.getJSONFromUrl(Support, params);
		return json;
	}

	/**
	 * All five pairs are added on every call, so an empty argument still goes into the list as an
	 * empty value rather than being left out.
	 */
	public JSONObject EditProfileServiceMan(String uid, String firstname,
			String lastname, String address, String region) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("firstname", firstname));
		params.add(new BasicNameValuePair("lastname", lastname));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("region", region));
		JSONObject json = jsonParser
				.getJSONFromUrl(EditProfileServiceMan, params);
		return json;
	}

	public JSONObject EditProfileCustomer(String uid, String firstname,
			String lastname) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("firstname", firstname));
		params.add(new BasicNameValuePair("lastname", lastname));

		JSONObject json = jsonParser
				.getJSONFromUrl(EditProfileCustomer, params);
		return json;
	}

	/**
	 * The time argument is sent under the key date. All five filters are always added, each
	 * carrying whatever value the caller passes.
	 */
	public JSONObject Search(String title, String cat, String region,
			String time, String status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("cat", cat));
		params.add(new BasicNameValuePair("region", region));
		params.add(new BasicNameValuePair("date", time));
		params.add(new BasicNameValuePair("status", status));

		JSONObject json = jsonParser.getJSONFromUrl(Search, params);
		return json;
	}

	/**
	 * Maps arguments onto service_-prefixed keys, with uid as user_seckey and rid as region_id.
	 * Argument order and key order differ, so match arguments by key name when changing this.
	 */
	public JSONObject CustomerSendProject(String title, String cat,
			String text, String expiredate, String uid, String rid,
			String address) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("service_title", title));
		params.add(new BasicNameValuePair("service_cat", cat));
		params.add(new BasicNameValuePair("service_text", text));
		params.add(new BasicNameValuePair("service_expiredate", expiredate));
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("region_id", rid));
		params.add(new BasicNameValuePair("service_address", address));

		JSONObject json = jsonParser.getJSONFromUrl(CustomerSendProject, params);
		return json;
	}

	/**
	 * The argument order (serviceid, price, days, uid, text) differs from the order the pairs are
	 * added. ServiceManEditRequest takes the same arguments, builds the same pairs and differs
	 * only in URL.
	 */
	public JSONObject ServiceManSendRequest(String serviceid, String price,
			String days, String uid, String text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("service_id", serviceid));
		params.add(new BasicNameValuePair("service_price", price));
		params.add(new BasicNameValuePair("service_text", text));
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("service_days", days));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManSendRequest,
				params);
		return json;
	}

	public JSONObject ServiceManEditRequest(String serviceid, String price,
			String days, String uid, String text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("service_id", serviceid));
		params.add(new BasicNameValuePair("service_price", price));
		params.add(new BasicNameValuePair("service_text", text));
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("service_days", days));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManEditRequest,
				params);
		return json;
	}

	/**
	 * The target is identified by service_id together with the user key.
	 */
	public JSONObject ServiceManDeleteRequest(String serviceid, String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("service_id", serviceid));
		params.add(new BasicNameValuePair("user_seckey", uid));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManDeleteRequest,
				params);
		return json;
	}

	/**
	 * command is passed through as given; this class does not define its values.
	 */
	public JSONObject Favorite(String uid, String serviceid, String command) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("service_id", serviceid));
		params.add(new BasicNameValuePair("command", command));

		JSONObject json = jsonParser.getJSONFromUrl(Favorite, params);
		return json;
	}

	/**
	 * Extend, Remove and Ladder each send user_seckey and service_id and differ only in the URL
	 * they post to.
	 */
	public JSONObject Extend(String uid, String serviceid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("service_id", serviceid));

		JSONObject json = jsonParser.getJSONFromUrl(Extend, params);
		return json;
	}

	public JSONObject Remove(String uid, String serviceid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("service_id", serviceid));

		JSONObject json = jsonParser.getJSONFromUrl(Remove, params);
		return json;
	}

	public JSONObject Ladder(String uid, String serviceid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", uid));
		params.add(new BasicNameValuePair("service_id", serviceid));

		JSONObject json = jsonParser.getJSONFromUrl(Ladder, params);
		return json;
	}

	public JSONObject Detail(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("service_id", id));
		JSONObject json = jsonParser.getJSONFromUrl(Detail, params);
		return json;
	}

	/**
	 * Posts to the same URL as Detail but adds user_seckey.
	 */
	public JSONObject Detail_sec(String id, String sec) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("service_id", id));
		params.add(new BasicNameValuePair("user_seckey", sec));
		JSONObject json = jsonParser.getJSONFromUrl(Detail_sec, params);
		return json;
	}

	public JSONObject FavoriteList(String sec) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", sec));
		JSONObject json = jsonParser.getJSONFromUrl(FavList, params);
		return json;
	}

	/**
	 * Posts an empty list to the URL in HelpToshe.
	 */
	public JSONObject HelpTushe() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = jsonParser.getJSONFromUrl(HelpToshe, params);
		return json;
	}

	/**
	 * The number is sent under the key phone; CustomerReg and ServiceManReg send it under mobile
	 * instead.
	 */
	public JSONObject CustomerLogin(String mobile) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerLogin, params);
		return json;
	}

	public JSONObject ServiceManLogin(String mobile) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManLogin, params);
		return json;
	}

	/**
	 * The four ratings go as separate strings rate1 to rate4 alongside the command; no range or
	 * format check is made here.
	 */
	public JSONObject CustomerServiceEnd(String sec, String sid,
			String command, String rate1, String rate2, String rate3,
			String rate4) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", sec));
		params.add(new BasicNameValuePair("service_id", sid));
		params.add(new BasicNameValuePair("command", command));
		params.add(new BasicNameValuePair("rate1", rate1));
		params.add(new BasicNameValuePair("rate2", rate2));
		params.add(new BasicNameValuePair("rate3", rate3));
		params.add(new BasicNameValuePair("rate4", rate4));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerServiceEnd, params);
		return json;
	}

	/**
	 * ServiceManCommand and CustomerCommand send identical pairs (user key, service id, bid id,
	 * command) and differ only in URL.
	 */
	public JSONObject ServiceManCommand(String sec, String sid,
			String sbid_id, String command) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", sec));
		params.add(new BasicNameValuePair("service_id", sid));
		params.add(new BasicNameValuePair("service_bid_id", sbid_id));
		params.add(new BasicNameValuePair("command", command));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManCommand, params);
		return json;
	}
	/**
	 * Same pairs as ServiceManCommand, except that free text goes under text instead of command;
	 * posted to the URL in ServiceManReoprt.
	 */
	public JSONObject ServiceManReport(String sec, String sid,
			String sbid_id, String text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", sec));
		params.add(new BasicNameValuePair("service_id", sid));
		params.add(new BasicNameValuePair("service_bid_id", sbid_id));
		params.add(new BasicNameValuePair("text", text));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManReoprt, params);
		return json;
	}
	public JSONObject CustomerCommand(String sec, String sid,
			String sbid_id, String command) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", sec));
		params.add(new BasicNameValuePair("service_id", sid));
		params.add(new BasicNameValuePair("service_bid_id", sbid_id));
		params.add(new BasicNameValuePair("command", command));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerCommand, params);
		return json;
	}

	/**
	 * Sends names and mobile with no user key. CustomerCheckCode later sends a number under phone
	 * together with a code.
	 */
	public JSONObject CustomerReg(String firstname, String lastname,
			String mobile) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("firstname", firstname));
		params.add(new BasicNameValuePair("lastname", lastname));
		params.add(new BasicNameValuePair("mobile", mobile));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerRegister, params);
		return json;
	}

	/**
	 * service_id and service_bid_id together pick one message thread. CustomerMsgText sends the
	 * same three pairs plus the text under message.
	 */
	public JSONObject CustomerMsgList(String sec, String sid, String sbid_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", sec));
		params.add(new BasicNameValuePair("service_id", sid));
		params.add(new BasicNameValuePair("service_bid_id", sbid_id));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerMsgList, params);
		return json;
	}

	public JSONObject CustomerMsgText(String sec, String sid, String sbid_id,
			String Text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", sec));
		params.add(new BasicNameValuePair("service_id", sid));
		params.add(new BasicNameValuePair("service_bid_id", sbid_id));
		params.add(new BasicNameValuePair("message", Text));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerMsgText, params);
		return json;
	}

	/**
	 * Serviceman counterpart of CustomerMsgList: same three pairs, serviceman URL.
	 * ServiceManMsgText adds the message the same way.
	 */
	public JSONObject ServiceManMsgList(String sec, String sid, String sbid_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", sec));
		params.add(new BasicNameValuePair("service_id", sid));
		params.add(new BasicNameValuePair("service_bid_id", sbid_id));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManMsgList, params);
		return json;
	}

	public JSONObject ServiceManMsgText(String sec, String sid, String sbid_id,
			String Text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey", sec));
		params.add(new BasicNameValuePair("service_id", sid));
		params.add(new BasicNameValuePair("service_bid_id", sbid_id));
		params.add(new BasicNameValuePair("message", Text));
		JSONObject json = jsonParser.getJSONFromUrl(ServiceManMsgText, params);
		return json;
	}

	/**
	 * Adds region before mobile, unlike the argument order; cat_id and address are sent as given.
	 */
	public JSONObject ServiceManReg(String firstname, String lastname,
			String mobile, String region, String address, String cat_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("firstname", firstname));
		params.add(new BasicNameValuePair("lastname", lastname));
		params.add(new BasicNameValuePair("region", region));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("cat_id", cat_id));

		JSONObject json = jsonParser.getJSONFromUrl(ServiceManRegister, params);
		return json;
	}

	/**
	 * Sends the phone and code pair. CustomerCheckCode and ServiceManCheckCode build the same list
	 * and differ only in URL.
	 */
	public JSONObject CustomerCheckCode(String phone, String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("code", code));
		JSONObject json = jsonParser.getJSONFromUrl(CustomerCheckCode, params);
		return json;
	}

	public JSONObject ServiceManCheckCode(String phone, String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("code", code));
		JSONObject json = jsonParser
				.getJSONFromUrl(ServiceManCheckCode, params);
		return json;
	}
}
