/*
 * Wraps the app's server API and a few UI and text helpers behind one object built from a Context.
 * The constructor opens the private "Kartoshe" preferences, a connection detector, a JSON parser
 * and the Yekan font from assets, and later calls share these. Each request method packs its
 * arguments into a list of name/value pairs and hands it, with one of the endpoint address fields,
 * to the parser, returning its JSONObject unchanged. The helpers check connectivity (sending the
 * current activity to an offline screen), show font-styled toasts, validate input and convert
 * digits between ASCII and Persian glyphs.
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
 * Keeps no per-request state; every network method builds a fresh parameter list, and only the
 * toast field carries anything over from one call to the next.
 */
public class UserFunctionsGoods {

	/**
	 * Endpoint addresses are public, non-final instance fields read at call time, so code that
	 * reassigns one changes every later request made through the matching method on this instance.
	 */
	public String Region = "https://api.example/service/region";
	public String Group = "https://api.example/service-goods/goodscat";
	public String Main = "https://api.example/service-goods/all-goods";
	public String MainEnd = "https://api.example/service-goods/all-goods-paging";
	public String Profile = "https://api.example/service-goods/serviceman-details";
	public String Ladder = "https://api.example/service-goods/customer-goods-ladder";
	public String EditProfileServiceMan = "https://api.example/service-goods/serviceman-profile";
	public String EditProfileCustomer = "https://api.example/service-goods/customer-profile";
	public String Detail = "https://api.example/service-goods/goods-details";
	public String Search = "https://api.example/service-goods/search-goods";
	/**
	 * Holds the same address as Detail; the two methods differ only in the parameters they send.
	 */
	public String Detail_sec = "https://api.example/service-goods/goods-details";
	public String CustomerSendProject = "https://api.example/service-goods/customer-add-goods";
	public String ServiceManSendRequest = "https://api.example/service-goods/panel-serviceman-add";
	public String ServiceManEditRequest = "https://api.example/service-goods/panel-serviceman-edit";
	public String ServiceManDeleteRequest = "https://api.example/service-goods/panel-serviceman-delete";
	public String Favorite = "https://api.example/service-goods/goods-favorite-add";
	public String Extend = "https://api.example/service-goods/customer-goods-extend";
	public String Remove = "https://api.example/service-goods/goods-remove";
	public String FavList = "https://api.example/service-goods/goods-favorite";
	public String CustomerLogin = "https://api.example/service-goods/customer-login";
	public String CustomerCommand = "https://api.example/service-goods/panel-customer-command";
    public String CustomerServiceEnd = "https://api.example/service-goods/panel-customer-goods-done";
	public String CustomerMsgList = "https://api.example/service-goods/panel-customer-serviceman";
	public String CustomerMsgText = "https://api.example/service-goods/panel-customer-serviceman-mess";
	public String CustomerRegister = "https://api.example/service-goods/customer-register";
	public String CustomerCheckCode = "https://api.example/service-goods/customer-checkcode";
	public String CustomerMess = "https://api.example/service-goods/panel-customer-message-list";
	public String CustomerMessSupport = "https://api.example/service-goods/panel-customer-notify-list";
	/**
	 * Read by ServiceManMessSupport(uid), so this field, not one spelled like the method, decides
	 * where that request goes.
	 */
	public String ServicManMessSupport = "https://api.example/service-goods/panel-serviceman-notify-list";
	public String CustomerProfile = "https://api.example/service-goods/customer-profile-show";
	public String CustomerService = "https://api.example/service-goods/customer-goods";
	public String Support = "https://api.example/service-goods/support";
	public String CheckUser = "https://api.example/service-goods/check-user";
    public String ServiceManProfile = "https://api.example/service-goods/serviceman-profile-show";
	public String ServiceManPanel = "https://api.example/service-goods/serviceman-goods";
	public String ServiceManPanelPaging = "https://api.example/service-goods/serviceman-goods-paging";
	/**
	 * Holds the same address as CustomerService.
	 */
	public String CustomerPanel = "https://api.example/service-goods/customer-goods";
	public String ServiceManMess = "https://api.example/service-goods/panel-serviceman-message-list";
	public String ServiceManLogin = "https://api.example/service-goods/serviceman-login";
	public String ServiceManCommand = "https://api.example/service-goods/panel-serviceman-command";
	/**
	 * Read by ServiceManReport, so changing this field redirects report requests.
	 */
	public String ServiceManReoprt = "https://api.example/service-goods/panel-customer-bid-report";
	public String ServiceManMsgList = "https://api.example/service-goods/panel-serviceman-message";
	public String ServiceManMsgText = "https://api.example/service-goods/panel-serviceman-message-new";
	public String ServiceManRegister = "https://api.example/service-goods/serviceman-register";
	public String ServiceManCheckCode = "https://api.example/service-goods/serviceman-checkcode";
	
	
	/**
	 * Created once in the constructor and shared by every request method of this instance.
	 */
	public JSONParser jsonParser;
	/**
	 * Loaded once in the constructor and applied to the text of every toast shown by
	 * toast(String).
	 */
	public Typeface typeface;
	/**
	 * Holds the most recent toast built by toast(String); each call replaces it.
	 */
	public Toast toast;

	/**
	 * Index n holds digit n, so a parsed digit value selects its replacement directly.
	 */
	private String[] englishNumbers = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
	/**
	 * Same layout as englishNumbers: the glyph at index n is the Persian form of digit n, used by
	 * toPersianNumber.
	 */
	private String[] persianNumbers = new String[] {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};

	private Context ctx;
	/**
	 * Backing store for myEmail; opened in the constructor from the "Kartoshe" file.
	 */
	private SharedPreferences setting;
	private ConnectionDetector cd;
	
	/**
	 * Reads the font from assets here, so a missing Yekan.ttf fails at construction rather than at
	 * the first toast.
	 */
	public UserFunctionsGoods(Context c) {
		ctx = c;
		jsonParser = new JSONParser();
		cd = new ConnectionDetector(c);
		// MODE_PRIVATE keeps the preferences file readable only by this app.
		setting = c.getSharedPreferences("Kartoshe", Context.MODE_PRIVATE);
		typeface = Typeface.createFromAsset(ctx.getAssets(), "Yekan.ttf");
	}
	
	
	//Check Internet...
	public boolean isConnectingToInternet () {
		boolean connect = true;
		// When online, returns true with no side effects.
		if (cd.isConnectingToInternet()) {
			connect = true;
		}  else {
			// Depends on MyApplication.currentActivity being set; an activity already finishing is
			// left alone and no offline screen starts, yet false is still returned.
			if (!MyApplication.currentActivity.isFinishing()) {
				Intent i = new Intent(MyApplication.currentActivity, Activity_Internet.class);
				// The current activity is finished before the offline screen is started from it,
				// so back navigation from that screen does not return to it.
				MyApplication.currentActivity.finish();
				MyApplication.currentActivity.startActivity(i);
			}
			connect = false;
		}
		return connect;
	}
	
	//Get User Email...
	public String myEmail () {
		// Returns an empty string, not null, when nothing was ever stored under the myEmail key.
		return setting.getString("myEmail", "");
	}
	
	//Set Toast BG...
	public void toast (String Text) {
		toast = Toast.makeText(ctx, Text, Toast.LENGTH_SHORT);
		// Restyles the default toast view by assuming it is a LinearLayout whose first child is
		// the message TextView; a view built any other way fails these casts.
		LinearLayout toastLayout = (LinearLayout) toast.getView();
		TextView toastTV = (TextView) toastLayout.getChildAt(0);
		toastTV.setTypeface(typeface);
		toastTV.setTextColor(Color.parseColor("#000000"));
		// A zero radius and zero offsets turn off the text shadow.
		toastTV.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
		toastLayout.setBackgroundResource(R.drawable.raduis_tv);
		toast.show();
	}
	
	//Check empty Edittext...
		public boolean isEmptyEdt(EditText etText) {
		    // Trimming first means whitespace-only input such as "   " counts as empty.
		    if (etText.getText().toString().trim().length() > 0)
		        return false;
		 
		    return true;
		}
	
	//Email Validate...
	public boolean emailValidator (String email){
		String  EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		// Compiled on every call; the result depends only on the input string.
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public String toEnglishNumber(String number) {
		String textToSave = "";
		// An empty input returns an empty string without entering the loop.
		if("".equals(number))
			return textToSave;
		for(int i=0;number.length()>i;i++){
			String character = String.valueOf(number.charAt(i));
			// isDigitsOnly accepts any Unicode decimal digit, and parseInt reads such a digit by
			// its value, so a Persian ۵ becomes index 5 and maps to "5"; other characters are
			// copied. Example: "۱۲-a" gives "12-a".
			if(TextUtils.isDigitsOnly(character)) {
				textToSave += englishNumbers[Integer.parseInt(character)];
			}else {
				textToSave += character;
			}
		}
		return textToSave;
	}

	@SuppressLint("NewApi")
	public String toPersianNumber(String text){
		// Empty input returns "" at once; a null argument throws here.
		if(text.isEmpty())
			return "";
		else {
			String out = "";
			int length = text.length();
			for (int i=0; i<length; i++)
			{
				char c = text.charAt(i);
				// Only ASCII digits are converted; a Persian digit already in the text is copied
				// as is. Example: "3.5" becomes "۳.۵".
				if ('0' <= c && c <= '9'){
					int number = Integer.parseInt(String.valueOf(c));
					out += persianNumbers[number];
				}
				else if (c == '٫')
					out += '،';
				else
					out += c;
			}
			return out;
		}
	}


	/**
	 * Sends an empty parameter list to the Region address; Group and Main below follow the same
	 * pattern with their own addresses.
	 */
	public JSONObject Region() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Region, params);
		return returnUsingProducts;
	}
	
	public JSONObject Group() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Group, params);
		return returnUsingProducts;
	}
	
	public JSONObject Main() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Main, params);
		return returnUsingProducts;
	}
	
	/**
	 * type and page are sent as strings exactly as given, with no check or conversion here.
	 */
	public JSONObject MainEnd(String type, String page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type"					, type   ));
		params.add(new BasicNameValuePair("page"					, page   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(MainEnd, params);
		return returnUsingProducts;
	}
	
	/**
	 * The id argument is sent under the serviceman_id key.
	 */
	public JSONObject Profile(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("serviceman_id"           , id   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Profile, params);
		return returnUsingProducts;
	}
	
	/**
	 * serviceid goes out under service_id, unlike the goods_id key most of the other goods methods
	 * use.
	 */
	public JSONObject Ladder(String uid, String serviceid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
		params.add(new BasicNameValuePair("service_id"				, serviceid   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Ladder, params);
		return returnUsingProducts;
	}

	/**
	 * Like the other single-argument methods below, sends only the caller's key as user_seckey and
	 * returns the parser's result for its own address.
	 */
	public JSONObject ServiceManMess(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManMess, params);
		return returnUsingProducts;
	}

	public JSONObject CustomerMess(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerMess, params);
		return returnUsingProducts;
	}

	public JSONObject CustomerMessSupport(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerMessSupport, params);
		return returnUsingProducts;
	}

    public JSONObject ServiceManMessSupport(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServicManMessSupport, params);
		return returnUsingProducts;
	}

    /**
     * Uses the ServiceManProfile address, not Profile, and identifies the user by user_seckey
     * rather than serviceman_id.
     */
    public JSONObject ProfileServiceMan(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManProfile, params);
		return returnUsingProducts;
	}

	public JSONObject ServiceManPanel(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManPanel, params);
		return returnUsingProducts;
	}

    /**
     * Overload of the one-argument ServiceManPanel: adding type and page also switches to the
     * ServiceManPanelPaging address, so the two differ in both address and parameters.
     */
    public JSONObject ServiceManPanel(String uid, String type, String page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
        params.add(new BasicNameValuePair("type"					, type   ));
        params.add(new BasicNameValuePair("page"					, page   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManPanelPaging, params);
		return returnUsingProducts;
	}

	public JSONObject CustomerPanel(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerPanel, params);
		return returnUsingProducts;
	}

	/**
	 * versionid goes out as app_version next to user_seckey.
	 */
	public JSONObject CheckUser(String uid, String versionid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
		params.add(new BasicNameValuePair("app_version"				, versionid   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CheckUser, params);
		return returnUsingProducts;
	}

    /**
     * Reads the CustomerProfile address.
     */
    public JSONObject ProfileCustomer(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerProfile, params);
		return returnUsingProducts;
	}

	/**
	 * CustomerService and CustomerPanel hold the same address and both send only user_seckey, so
	 * this sends the same request as CustomerPanel(uid).
	 */
	public JSONObject CustomerService(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerService, params);
		return returnUsingProducts;
	}

	/**
	 * The free text goes out under the text key with no length or content check here.
	 */
	public JSONObject Support(String uid, String text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
		params.add(new BasicNameValuePair("text"					, text   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Support, params);
		return returnUsingProducts;
	}

	/**
	 * Sends user_seckey, firstname, lastname, address and region in that order; values go out
	 * unconverted, so any digit normalising such as toEnglishNumber has to happen before the call.
	 */
	public JSONObject EditProfileServiceMan(String uid, String firstname, String lastname, String address, String region) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
		params.add(new BasicNameValuePair("firstname"				, firstname   ));
		params.add(new BasicNameValuePair("lastname"				, lastname   ));
		params.add(new BasicNameValuePair("address"			        , address   ));
		params.add(new BasicNameValuePair("region"			        , region   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(EditProfileServiceMan, params);
		return returnUsingProducts;
	}
	
	/**
	 * Same as EditProfileServiceMan without address and region, sent to the customer address.
	 */
	public JSONObject EditProfileCustomer(String uid, String firstname, String lastname) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
		params.add(new BasicNameValuePair("firstname"				, firstname   ));
		params.add(new BasicNameValuePair("lastname"				, lastname   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(EditProfileCustomer, params);
		return returnUsingProducts;
	}
	
	/**
	 * time is sent under the date key and status under type, so callers must pass them by position
	 * rather than by these key names.
	 */
	public JSONObject Search(String title, String cat, String region, String time, String status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title"					, title   ));
		params.add(new BasicNameValuePair("cat"						, cat   ));
		params.add(new BasicNameValuePair("region"					, region   ));
		params.add(new BasicNameValuePair("date"				    , time   ));
		params.add(new BasicNameValuePair("type"				    , status   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Search, params);
		return returnUsingProducts;
	}
	
	/**
	 * Argument order differs from the keys: uid is sent as user_seckey and rid as region_id, in
	 * fifth and sixth place, with address last as goods_address.
	 */
	public JSONObject CustomerSendProject(String title, String cat, String text, String expiredate, String uid, String rid, String address) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_title"				, title   ));
		params.add(new BasicNameValuePair("goods_cat"				, cat   ));
		params.add(new BasicNameValuePair("goods_text"				, text   ));
		params.add(new BasicNameValuePair("goods_expiredate"		, expiredate   ));
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
		params.add(new BasicNameValuePair("region_id"				, rid   ));
		params.add(new BasicNameValuePair("goods_address"			, address   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerSendProject, params);
		return returnUsingProducts;
	}
	
	/**
	 * serviceid is sent as goods_id and price as goods_price; ServiceManEditRequest uses the same
	 * four keys but places goods_text before user_seckey.
	 */
	public JSONObject ServiceManSendRequest(String serviceid, String price, String uid, String text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id"				, serviceid   ));
		params.add(new BasicNameValuePair("goods_price"				, price   ));
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
		params.add(new BasicNameValuePair("goods_text"				, text   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManSendRequest, params);
		return returnUsingProducts;
	}

	public JSONObject ServiceManEditRequest(String serviceid, String price, String uid, String text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id"				, serviceid   ));
		params.add(new BasicNameValuePair("goods_price"				, price   ));
		params.add(new BasicNameValuePair("goods_text"				, text   ));
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManEditRequest, params);
		return returnUsingProducts;
	}

	/**
	 * Needs only goods_id and user_seckey; no price or text is sent.
	 */
	public JSONObject ServiceManDeleteRequest(String serviceid, String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id"				, serviceid   ));
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManDeleteRequest, params);
		return returnUsingProducts;
	}

	/**
	 * command is forwarded untouched; nothing here limits which values it may hold.
	 */
	public JSONObject Favorite(String uid, String serviceid, String command) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"             , uid   ));
		params.add(new BasicNameValuePair("goods_id"				, serviceid   ));
		params.add(new BasicNameValuePair("command"					, command   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Favorite, params);
		return returnUsingProducts;
	}
	
	/**
	 * Sends user_seckey and goods_id to the Extend address.
	 */
	public JSONObject Extend(String uid, String serviceid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"             , uid   ));
		params.add(new BasicNameValuePair("goods_id"				, serviceid   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Extend, params);
		return returnUsingProducts;
	}
	
	/**
	 * Same two keys as Extend, sent to the Remove address.
	 */
	public JSONObject Remove(String uid, String serviceid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"				, uid   ));
		params.add(new BasicNameValuePair("goods_id"				, serviceid   ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Remove, params);
		return returnUsingProducts;
	}
	
	/**
	 * Anonymous form: sends only goods_id, whereas Detail_sec adds user_seckey for the same
	 * address.
	 */
	public JSONObject Detail(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id"           , id   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Detail, params);
		return returnUsingProducts;
	}
	
	public JSONObject Detail_sec(String id, String sec) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id"           , id   ));
		params.add(new BasicNameValuePair("user_seckey"        , sec  ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(Detail_sec, params);
		return returnUsingProducts;
	}
	
	/**
	 * Reads the FavList address with only the user_seckey key.
	 */
	public JSONObject FavoriteList(String sec) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"        , sec  ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(FavList, params);
		return returnUsingProducts;
	}
	
	/**
	 * Sends only the phone key; CustomerCheckCode and ServiceManCheckCode send the same phone key
	 * together with code.
	 */
	public JSONObject CustomerLogin(String mobile) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone"              , mobile   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerLogin, params);
		return returnUsingProducts;
	}
	
	public JSONObject ServiceManLogin(String mobile) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone"              , mobile   ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManLogin, params);
		return returnUsingProducts;
	}


    /**
     * Three keys, user_seckey, goods_id and command, with command passed through unchecked.
     */
    public JSONObject CustomerServiceEnd(String sec, String sid, String command) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"        , sec  ));
		params.add(new BasicNameValuePair("goods_id"       , sid  ));
		params.add(new BasicNameValuePair("command"        , command  ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerServiceEnd, params);
		return returnUsingProducts;
	}

    /**
     * Same four keys as CustomerCommand, including goods_bid_id, but sent to the ServiceManCommand
     * address.
     */
    public JSONObject ServiceManCommand(String sec, String sid, String sbid_id, String command) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"        , sec  ));
		params.add(new BasicNameValuePair("goods_id"       , sid  ));
		params.add(new BasicNameValuePair("goods_bid_id"   , sbid_id  ));
		params.add(new BasicNameValuePair("command"        , command  ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManCommand, params);
		return returnUsingProducts;
	}

    /**
     * Sends text under the text key where ServiceManCommand sends command, otherwise the same
     * keys.
     */
    public JSONObject ServiceManReport(String sec, String sid, String sbid_id, String text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"        , sec  ));
		params.add(new BasicNameValuePair("goods_id"       , sid  ));
		params.add(new BasicNameValuePair("goods_bid_id"   , sbid_id  ));
		params.add(new BasicNameValuePair("text"           , text  ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManReoprt, params);
		return returnUsingProducts;
	}

    public JSONObject CustomerCommand(String sec, String sid, String sbid_id, String command) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"        , sec  ));
		params.add(new BasicNameValuePair("goods_id"       , sid  ));
		params.add(new BasicNameValuePair("goods_bid_id"   , sbid_id  ));
		params.add(new BasicNameValuePair("command"        , command  ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerCommand, params);
		return returnUsingProducts;
	}
	
	/**
	 * Sends the number under mobile, while the login and check-code methods use the phone key.
	 */
	public JSONObject CustomerReg(String firstname, String lastname, String mobile) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("firstname"          , firstname   ));
		params.add(new BasicNameValuePair("lastname"           , lastname    ));
		params.add(new BasicNameValuePair("mobile"             , mobile  ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerRegister, params);
		return returnUsingProducts;
	}
	
	/**
	 * Lists messages for one bid by user_seckey, goods_id and goods_bid_id.
	 */
	public JSONObject CustomerMsgList(String sec, String sid, String sbid_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"        , sec  ));
		params.add(new BasicNameValuePair("goods_id"       , sid  ));
		params.add(new BasicNameValuePair("goods_bid_id"   , sbid_id  ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerMsgList, params);
		return returnUsingProducts;
	}
	
	/**
	 * Text is sent under the message key along with the three identifying keys used by
	 * CustomerMsgList.
	 */
	public JSONObject CustomerMsgText(String sec, String sid, String sbid_id, String Text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"        , sec  ));
		params.add(new BasicNameValuePair("goods_id"       , sid  ));
		params.add(new BasicNameValuePair("goods_bid_id"   , sbid_id  ));
		params.add(new BasicNameValuePair("message"        , Text  ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerMsgText, params);
		return returnUsingProducts;
	}
	
	/**
	 * Same three keys as CustomerMsgList, sent to the ServiceManMsgList address.
	 */
	public JSONObject ServiceManMsgList(String sec, String sid, String sbid_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"        , sec  ));
		params.add(new BasicNameValuePair("goods_id"       , sid  ));
		params.add(new BasicNameValuePair("goods_bid_id"   , sbid_id  ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManMsgList, params);
		return returnUsingProducts;
	}
	
	/**
	 * Same keys as CustomerMsgText, sent to the ServiceManMsgText address.
	 */
	public JSONObject ServiceManMsgText(String sec, String sid, String sbid_id, String Text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_seckey"        , sec  ));
		params.add(new BasicNameValuePair("goods_id"       , sid  ));
		params.add(new BasicNameValuePair("goods_bid_id"   , sbid_id  ));
		params.add(new BasicNameValuePair("message"        , Text  ));
        JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManMsgText, params);
		return returnUsingProducts;
	}
	
	/**
	 * Keys go out as firstname, lastname, region, mobile, address, cat_id, which differs from the
	 * argument order where mobile is third.
	 */
	public JSONObject ServiceManReg(String firstname, String lastname, String mobile, String region, String address, String cat_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("firstname"          , firstname   ));
		params.add(new BasicNameValuePair("lastname"           , lastname    ));
		params.add(new BasicNameValuePair("region"             , region      ));
		params.add(new BasicNameValuePair("mobile"             , mobile      ));
		params.add(new BasicNameValuePair("address"            , address     ));
		params.add(new BasicNameValuePair("cat_id"             , cat_id      ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManRegister, params);
		return returnUsingProducts;
	}

	/**
	 * Pairs the phone key with the code argument, both sent as given.
	 */
	public JSONObject CustomerCheckCode(String phone, String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone"              , phone     ));
		params.add(new BasicNameValuePair("code"               , code      ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(CustomerCheckCode, params);
		return returnUsingProducts;
	}

	/**
	 * Same two keys as CustomerCheckCode, sent to the ServiceManCheckCode address.
	 */
	public JSONObject ServiceManCheckCode(String phone, String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone"              , phone     ));
		params.add(new BasicNameValuePair("code"               , code      ));
		JSONObject returnUsingProducts = jsonParser.getJSONFromUrl(ServiceManCheckCode, params);
		return returnUsingProducts;
	}
}
