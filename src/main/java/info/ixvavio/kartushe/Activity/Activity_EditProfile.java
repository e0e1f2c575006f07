/*
 * Shows and edits the logged-in user's profile. onCreate adds the layout to the drawer, reads the
 * stored user and starts background loads: the skill and goods category trees for everyone, and,
 * by the stored value "2", also the region tree and the full profile (PShowS), or, by "1", just
 * the names (PShowC). The loaders build the header and child models that three full-screen dialogs
 * display, and choices there land in cat_id, catg_id and catr_id, which PShowS also presets from
 * the saved profile. A gallery or camera photo is scaled to 800x600, saved as image_resized.jpg in
 * a package-named folder on external storage and kept in MyApplication.image1. The submit button
 * posts the fields through EditProfileSm, which also sends that file, or through EditProfileC.
 */
package info.ixvavio.kartushe.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import info.ixvavio.kartushe.Adapters.ExpandableCheckListAdapter;
import info.ixvavio.kartushe.Adapters.ExpandableListAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.HttpFileUpload;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
import info.ixvavio.kartushe.Models.ExpandableCheckModels;
import info.ixvavio.kartushe.Models.UploadModel;
import info.ixvavio.kartushe.Models.Yekan;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rebus.bottomdialog.BottomDialog;

/**
 * Builds the screen on top of DrawAllFrag, adding its own layout into the inherited drawerLayout.
 * All loaded lists, current selections and views live in fields that the inner tasks'
 * onPostExecute methods and the dialogs read and write on the main thread.
 */
public class Activity_EditProfile extends DrawAllFrag {
    /**
     * Parallel lists: ldRegion and ldRegionId give the title and id at each position of spRegion,
     * starting with the catch-all entry added in onCreate. Index i of ldRegionSub, ldRegParent and
     * ldRegSubid describes one sub-entry and its parent id, so these three must stay the same
     * length. ldRegSubTitle and ldRegSubids hold the sub-entries of the current selection.
     */
    List<String> ldRegion = new ArrayList<String>(), ldRegionId = new ArrayList<String>(), ldRegionSub = new ArrayList<String>(), ldRegParent = new ArrayList<String>(), ldRegSubTitle = new ArrayList<String>(), ldRegSubid = new ArrayList<String>(), ldRegSubids = new ArrayList<String>();
    /**
     * The same scheme for spGroup: ldGroup and ldGroupId per spinner position, ldGroupSub,
     * ldGpParent and ldGpSubid per sub-entry, and ldGpSubTitle and ldGpSubids filtered by the
     * selected group.
     */
    List<String> ldGroup = new ArrayList<String>(), ldGroupId = new ArrayList<String>(), ldGroupSub = new ArrayList<String>(), ldGpParent = new ArrayList<String>(), ldGpSubTitle = new ArrayList<String>(), ldGpSubid = new ArrayList<String>(), ldGpSubids = new ArrayList<String>();
    /**
     * lCatidName is the list behind spCat and lCatsidName the one behind spCats, each paired with
     * an id list; lCatsids gets id "0" at position 0 to match the first name.
     */
    List<String> lCatids = new ArrayList<String>(), lCatidName = new ArrayList<String>(), lCatsids = new ArrayList<String>(), lCatsidName = new ArrayList<String>();
    ArrayAdapter adapterGroupSub, adapterRegion, adapterCats, adapterRegionSub, adapterCat, adapterGroup;
    /**
     * Most recent photo, decoded and scaled in onActivityResult before it is written out as
     * image_resized.jpg.
     */
    private Bitmap captureBmp;
    ImageView imgSubmit, imgServiceManTakePicture,imgServiceManSource;
    EditText edtName, edtAddress, edtFamily,edtCustomerProjectTelegram;
    TextView tvMobile, tvTushe, tvCat;
    ProgressBar pbsp;
    DatabaseHandler db;
    LinearLayout llServiceManBack, llCustomerBack,llServiceMan, progress, llServiceManPro,llCustomer;
    String uid;
    String sid;
    SessionManager session;
    UserFunctions userFunctions;
    UserFunctionsGoods userFunctionsGoods;
    /**
     * rsubid receives the profile's "region" value as an int in PShowS.
     */
    int rid,rsubid;
    private BottomDialog dialog;
    SearchableSpinner spCat;
    Spinner spGroup, spGroupSub, spRegionSub;
    Yekan tvCatTitle,tvGoodsCatTitle,tvRegionCatTitle;
    ExpandableListView expListView;
    /**
     * Checkable skill tree. Each header model is the key to its children list, and the dialog and
     * PShowS look children up with listDataHeader.get(i), so the same header instances must serve
     * as keys. Group replaces both fields with new objects on each load.
     */
    HashMap<ExpandableCheckModels, List<ExpandableCheckModels>> listDataChild = new HashMap<>();
    List<ExpandableCheckModels> listDataHeader = new ArrayList<>();
    ExpandableCheckListAdapter listAdapter;
    ExpandableCheckListAdapter listAdapterg;
    com.toptoche.searchablespinnerlibrary.SearchableSpinner spRegion, spCats;
    Dialog dialog_category,dialog_gcategory,dialog_rcategory;
    ExpandableListView expListViewg;
    ExpandableListView expListViewr;
    /**
     * Goods-category counterpart of listDataChild, filled by GroupGoods and shown by
     * Dialog_gcategory.
     */
    HashMap<ExpandableCheckModels, List<ExpandableCheckModels>> listDataChildG = new HashMap<>();
    /**
     * Region tree keyed by header title, filled by Region. Two headers with the same title share
     * one key, so the later children list replaces the earlier one in the map.
     */
    HashMap<String, List<String>> listDataChildR = new HashMap<>();
    List<ExpandableCheckModels> listDataHeaderG = new ArrayList<>();
    List<String> listDataHeaderR = new ArrayList<>();
    List<String> listDataHeaderTitle=new ArrayList<String>();
    List<String> listDataHeaderId=new ArrayList<String>();
    List<String> listDataHeaderTitleG=new ArrayList<String>();
    List<String> listDataHeaderIdG=new ArrayList<String>();
    /**
     * One entry per region child across all headers, in header order and then child order; PShowS
     * and the region dialog map between a child and its id through these flat positions.
     */
    List<String> listDataHeaderTitleR=new ArrayList<String>();
    List<String> listDataHeaderIdR=new ArrayList<String>();
    ExpandableListAdapter listAdapterr;
    /**
     * Selected ids as sent to the server: "" until a load sets them, "0" for the preset entry, a
     * single id, or ids joined by commas such as "5,9". catr_id holds one region id and stays ""
     * until a region is picked or matched by PShowS.
     */
    String cat_id="";
    String catg_id="";
    String catr_id="";
    /**
     * Names and ids of saved categories matched in PShowS; the goods pair below does the same for
     * goods categories.
     */
    ArrayList<String> catName=new ArrayList<>();
    ArrayList<String> catId=new ArrayList<>();
    ArrayList<String> goodsCatName=new ArrayList<>();
    ArrayList<String> goodsCatId=new ArrayList<>();
    @Override
    protected void onResume() {
        // MyApplication.image1 is read through the class, so a photo picked earlier shows again
        // whenever the screen resumes. For a service man, PShowS's picture download replaces it
        // once that download finishes.
        NotificationUtils.clearNotifications();
        if (MyApplication.image1 != null) {
            imgServiceManSource.setImageBitmap(MyApplication.image1);
        }
        super.onResume();
    }
    /**
     * Request code 1 marks a gallery pick and 1 + 1 = 2 a camera shot in onActivityResult. The
     * permission requests in onCreate reuse 1, and the crop intent uses 3.
     */
    private static final int TAKE_PHOTO_CODE = 1;
    /**
     * The chooser lets the user pick among apps that handle ACTION_PICK for images. The picked Uri
     * comes back to onActivityResult under req_code, which treats only 1 as a gallery result.
     */
    public void openGallery(int req_code){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,"Select file to upload "), req_code);
    }
    /**
     * Gives the fixed camera target imagep.jpg in a folder named after the package at the external
     * storage root. mkdir makes only that one level, so every call returns the same path and each
     * new shot overwrites the last. onActivityResult also calls it only to create the folder.
     */
    private File getTempFile(Context context){
        File path = new File(Environment.getExternalStorageDirectory(),context.getPackageName());
        if(!path.exists()){
            path.mkdir();
        }
        return new File(path, "imagep.jpg");
    }

    /**
     * Rebuilt on every open: the layout is set again and a new adapter wraps whatever lists the
     * fields hold now, so lists replaced by a later Group load show up. Tick state lives in each
     * model's check field, so ticks survive closing and reopening.
     */
    private void Dialog_category() {
        dialog_category.setContentView(R.layout.dialog_category_submit);
        dialog_category.setCancelable(true);
        dialog_category.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        expListView = (ExpandableListView) dialog_category.findViewById(R.id.lvExp);
        Yekan tvSubmit = (Yekan) dialog_category.findViewById(R.id.tvSubmit);
        listAdapter = new ExpandableCheckListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> cat = new ArrayList<>();
                ArrayList<String> catName = new ArrayList<>();
                // This collects every checked child under every header. Header 0 is the preset
                // entry with id "0" that starts checked; picking another entry unchecks it.
                for(int i=0; i<listDataHeader.size(); i++){
                    // Group puts a children list for each header it adds, so this lookup finds a
                    // list; for the preset header, that list holds the header object itself.
                    for(int j=0; j<listDataChild.get(listDataHeader.get(i)).size(); j++){
                        if(listDataChild.get(listDataHeader.get(i)).get(j).check == true){
                            cat.add(listDataChild.get(listDataHeader.get(i)).get(j).id);
                            catName.add(listDataChild.get(listDataHeader.get(i)).get(j).title);
                        }
                    }
                }
                // With nothing ticked, a toast asks for a choice, the dialog stays open and cat_id
                // keeps its old value.
                if(cat.size()==0)
                {
                    userFunctions.toast("لطفا گروه مورد نظر خود را انتخاب نمایید");
                }
                else {
                    // Names are joined with commas in tree order. If the preset is still ticked
                    // beside another entry, its id "0" is collected too, giving for example cat_id
                    // "0,5".
                    tvCatTitle.setText(TextUtils.join(",",catName));
                    if(cat.size()>1)
                    {
                        cat_id= TextUtils.join(",",cat);
                    }
                    else{
                        cat_id=cat.get(0);
                    }
                    dialog_category.dismiss();
                }

            }
        });
        dialog_category.show();
    }
    /**
     * Goods-category version of Dialog_category over listDataHeaderG and listDataChildG. A submit
     * writes catg_id and tvGoodsCatTitle by the same rules, and an empty choice keeps the dialog
     * open.
     */
    private void Dialog_gcategory() {
        dialog_gcategory.setContentView(R.layout.dialog_category_submit);
        dialog_gcategory.setCancelable(true);
        dialog_gcategory.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        expListViewg = (ExpandableListView) dialog_gcategory.findViewById(R.id.lvExp);
        Yekan tvSubmit = (Yekan) dialog_gcategory.findViewById(R.id.tvSubmit);
        listAdapterg = new ExpandableCheckListAdapter(this, listDataHeaderG, listDataChildG);
        expListViewg.setAdapter(listAdapterg);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> cat = new ArrayList<>();
                ArrayList<String> catName = new ArrayList<>();
                for(int i=0; i<listDataHeaderG.size(); i++){
                    for(int j=0; j<listDataChildG.get(listDataHeaderG.get(i)).size(); j++){
                        if(listDataChildG.get(listDataHeaderG.get(i)).get(j).check == true){
                            cat.add(listDataChildG.get(listDataHeaderG.get(i)).get(j).id);
                            catName.add(listDataChildG.get(listDataHeaderG.get(i)).get(j).title);
                        }
                    }
                }
                if(cat.size()==0)
                {
                    userFunctions.toast("لطفا گروه مورد نظر خود را انتخاب نمایید");
                }
                else {
                    tvGoodsCatTitle.setText(TextUtils.join(",",catName));
                    if(cat.size()>1)
                    {
                        catg_id= TextUtils.join(",",cat);
                    }
                    else{
                        catg_id=cat.get(0);
                    }
                    dialog_gcategory.dismiss();
                }

            }
        });
        dialog_gcategory.show();
    }
    /**
     * Single choice: the plain adapter shows region titles without tick boxes and the layout has
     * no submit button, so tapping a child both sets catr_id and closes the dialog.
     */
    private void Dialog_rcategory() {
        dialog_rcategory.setContentView(R.layout.dialog_category);
        dialog_rcategory.setCancelable(true);
        dialog_rcategory.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        expListViewr = (ExpandableListView) dialog_rcategory.findViewById(R.id.lvExp);

        listAdapterr = new ExpandableListAdapter(this, listDataHeaderR, listDataChildR);
        expListViewr.setAdapter(listAdapterr);
        expListViewr.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                tvRegionCatTitle.setText(listDataChildR.get(listDataHeaderR.get(groupPosition)).get(childPosition));
                // The flat id list holds the children group after group; titles may repeat.
                catr_id = listDataHeaderIdR.get(listAdapterr.flatChildPosition(groupPosition, childPosition));
                dialog_rcategory.dismiss();
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        dialog_rcategory.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // We dynamically add content to DrawerLayout container
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_editprofile, null, false);
        // The photo files live on external storage, so write and read access are requested at
        // start, both under request code 1.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, TAKE_PHOTO_CODE);
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, TAKE_PHOTO_CODE);
        // Index 0 makes this content the first child of the drawer layout, which is where
        // DrawerLayout expects its main content.
        drawerLayout.addView(v, 0);
        userFunctions = new UserFunctions(this);
        MyApplication.currentActivity = this;
        userFunctionsGoods = new UserFunctionsGoods(this);
        db = new DatabaseHandler(getApplicationContext());
        session = new SessionManager(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("\u067e\u0631\u0648\u0641\u0627\u064a\u0644 \u0645\u0646");
        ImageView imgBack=(ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The three dialogs are created once with the same style and reused; each Dialog_* method
        // sets their content again on every open.
        dialog_category=new Dialog(this,R.style.ProgressDialog);
        tvCatTitle=(Yekan)findViewById(R.id.tvCatTitle);
        // Stays disabled until Group's onPostExecute enables it, so the dialog cannot open before
        // the first load. On a null response it is still enabled, and the dialog then shows the
        // empty initial lists.
        tvCatTitle.setEnabled(false);
        tvCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_category();
            }
        });
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);
        dialog_gcategory=new Dialog(this,R.style.ProgressDialog);
        dialog_rcategory=new Dialog(this,R.style.ProgressDialog);
        tvGoodsCatTitle=(Yekan)findViewById(R.id.tvGoodsCatTitle);
        // GroupGoods enables the goods title and Region enables the region title. Region runs only
        // for the stored value "2", so for other users the region title stays disabled.
        tvGoodsCatTitle.setEnabled(false);
        tvRegionCatTitle=(Yekan)findViewById(R.id.tvRegionCatTitle);
        tvRegionCatTitle.setEnabled(false);

        tvGoodsCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_gcategory();
            }
        });
        tvRegionCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_rcategory();
            }
        });
        progress = (LinearLayout) findViewById(R.id.progress);

        tvCat = (TextView) findViewById(R.id.tvCat);
        tvTushe = (TextView) findViewById(R.id.tvTushe);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        edtName = (EditText) findViewById(R.id.edtName);
        edtFamily = (EditText) findViewById(R.id.edtFamily);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtCustomerProjectTelegram = (EditText) findViewById(R.id.edtCustomerProjectTelegram);
        llServiceManPro=(LinearLayout)findViewById(R.id.llServiceManPro);
        pbsp = (ProgressBar) findViewById(R.id.pbsp);
        imgSubmit = (ImageView) findViewById(R.id.imgSubmit);
        // Enabled again once the profile has loaded, in PShowS or PShowC.onPostExecute.
        imgSubmit.setEnabled(false);
        spGroup= (Spinner)findViewById(R.id.spGroup);
        spGroupSub= (Spinner)findViewById(R.id.spGroupSub);
        spRegion= (com.toptoche.searchablespinnerlibrary.SearchableSpinner) findViewById(R.id.spRegion);
        spCat= (com.toptoche.searchablespinnerlibrary.SearchableSpinner)findViewById(R.id.spCat);
        spCats= (com.toptoche.searchablespinnerlibrary.SearchableSpinner)findViewById(R.id.spCats);
        spCat.setTitle("مهارت");
        spCat.setPositiveButton("تایید");
        spCats.setTitle("مهارت");
        spCats.setPositiveButton("تایید");
        spRegion.setTitle("شهر");
        spRegion.setPositiveButton("تایید");

        spRegionSub= (Spinner)findViewById(R.id.spRegionSub);
        imgServiceManTakePicture = (ImageView) findViewById(R.id.imgServiceManTakePicture);
        imgServiceManSource = (ImageView) findViewById(R.id.imgServiceManSource);
        imgServiceManTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 21, an AlertDialog offers gallery and camera as buttons. From API 21
                // on, a BottomDialog offers them as items of R.menu.menu_main. Both paths start
                // the same two requests.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    new AlertDialog.Builder(Activity_EditProfile.this)
                            .setTitle("ارسال عکس:")
                            .setNegativeButton("گالری", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openGallery(TAKE_PHOTO_CODE);
                                }
                            })
                            .setNeutralButton("دوربین", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    takePhoto(TAKE_PHOTO_CODE + 1);
                                }
                            }).show();
                }
                else {
                    dialog = new BottomDialog(Activity_EditProfile.this);
                    dialog.title("ارسال عکس :");
                    dialog.canceledOnTouchOutside(true);
                    dialog.cancelable(true);
                    dialog.inflateMenu(R.menu.menu_main);
                    dialog.setOnItemSelectedListener(new BottomDialog.OnItemSelectedListener() {
                        @Override
                        public boolean onItemSelected(int id) {
                            // Returns true for the two known items; any other item id returns
                            // false.
                            switch (id) {
                                case R.id.get_pic_liberary:
                                    openGallery(TAKE_PHOTO_CODE);
                                    return true;
                                case R.id.get_pic_camera:
                                    takePhoto(TAKE_PHOTO_CODE + 1);
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        adapterRegion = new ArrayAdapter<String>(this, R.layout.item_spinner, ldRegion);
        adapterRegion.setDropDownViewResource(R.layout.item_dropdown_spinner);
        adapterCat = new ArrayAdapter<String>(this, R.layout.item_spinner, lCatidName);
        adapterCat.setDropDownViewResource(R.layout.item_dropdown_spinner);
        spCat.setAdapter(adapterCat);
        adapterCats = new ArrayAdapter<String>(this, R.layout.item_spinner, lCatsidName);
        adapterCats.setDropDownViewResource(R.layout.item_dropdown_spinner);
        spCats.setAdapter(adapterCats);

        adapterGroup = new ArrayAdapter<String>(this, R.layout.item_spinner, ldGroup);
        adapterGroup.setDropDownViewResource(R.layout.item_dropdown_spinner);

        // Each catch-all entry goes in at position 0 with id "0", so spinner position and id list
        // stay aligned. The adapters wrap these same list objects, so the entries appear without
        // rebuilding the adapters.
        ldRegion.add("همه");
        ldRegionId.add("0");

        ldGroup.add("هیچکدام");
        ldGroupId.add("0");

        lCatsidName.add("هیچکدام");
        lCatsids.add("0");

        // Shows only the sub-entries whose parent id equals the selected entry's id. Ids are
        // compared as integers, so "05" matches "5", and a non-numeric id throws
        // NumberFormatException. For example, with ldRegionId ["0","3"], picking position 1 keeps
        // every sub-entry whose ldRegParent is 3.
        spRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ldRegSubTitle.clear();
                ldRegSubids.clear();
                int selectedIndex = spRegion.getSelectedItemPosition();

                for(int i = 0; i<ldRegionSub.size(); i++){
                    if(Integer.parseInt(ldRegParent.get(i)) == Integer.parseInt(ldRegionId.get(selectedIndex))){
                        ldRegSubTitle.add(ldRegionSub.get(i));
                        ldRegSubids.add(ldRegSubid.get(i));
                    }
                }

                // A new adapter over the refilled list replaces the old one on each selection.
                adapterRegionSub = new ArrayAdapter<String>(Activity_EditProfile.this, R.layout.item_spinner, ldRegSubTitle);
                adapterRegionSub.setDropDownViewResource(R.layout.item_dropdown_spinner);

                spRegionSub.setAdapter(adapterRegionSub);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Same filtering as spRegion, matching ldGpParent against ldGroupId for spGroup and
        // refilling spGroupSub.
        spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ldGpSubTitle.clear();
                ldGpSubids.clear();
                int selectedIndex = spGroup.getSelectedItemPosition();

                for(int i = 0; i<ldGroupSub.size(); i++){
                    if(Integer.parseInt(ldGpParent.get(i)) == Integer.parseInt(ldGroupId.get(selectedIndex))){
                        ldGpSubTitle.add(ldGroupSub.get(i));
                        ldGpSubids.add(ldGpSubid.get(i));
                    }
                }

                adapterGroupSub = new ArrayAdapter<String>(Activity_EditProfile.this, R.layout.item_spinner, ldGpSubTitle);
                adapterGroupSub.setDropDownViewResource(R.layout.item_dropdown_spinner);
                spGroupSub.setAdapter(adapterGroupSub);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // When no one is logged in, nothing loads and no submit listener is set, so imgSubmit
        // stays disabled.
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();

            uid = user.get("person_username");
            sid = user.get("person_sid");
            // Both category trees load for every logged-in user. On API 11 and later, execute()
            // runs tasks one after another, so these tasks and the ones below finish in start
            // order, and Group, GroupGoods and Region post their trees before PShowS matches saved
            // ids against them.
            if (userFunctions.isConnectingToInternet()) {
                new Group().execute();
                new GroupGoods().execute();
            }
            // The stored "2" shows the extra panel and loads regions and the full profile, while
            // "1" loads only the name fields. Because the literal comes first, a null value
            // matches neither branch.
            if ("2".equals(sid)) {
                llServiceManPro.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    new Region().execute();
                }
                if (userFunctions.isConnectingToInternet()) {
                    new PShowS().execute(uid);
                }
            }
            else if("1".equals(sid)){
                if (userFunctions.isConnectingToInternet()) {
                    new PShowC().execute(uid);
                }
            }
            imgSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pbsp.setVisibility(View.VISIBLE);
                    // The value "2" posts every field; any other value posts only the names.
                    if ("2".equals(sid)) {
                        if (userFunctions.isConnectingToInternet()) {
                            // The eight values must stay in this order, since EditProfileSm reads
                            // them by index 0 to 7.
                            new EditProfileSm().execute(uid, edtName.getText().toString(), edtFamily.getText().toString(), edtAddress.getText().toString(), catr_id, cat_id,catg_id,edtCustomerProjectTelegram.getText().toString());
                        }
                    }
                    else {
                        if (userFunctions.isConnectingToInternet()) {
                            new EditProfileC().execute(uid, edtName.getText().toString(), edtFamily.getText().toString());
                        }
                    }
                }
            });
            // llServiceMan is the same view as llServiceManPro, looked up again; any value other
            // than "1" or "2" leaves its visibility as the layout set it.
            llServiceMan = (LinearLayout) findViewById(R.id.llServiceManPro);
            if ("1".equals(sid)) {
                llServiceMan.setVisibility(View.GONE);
            }
            else if ("2".equals(sid)) {
                llServiceMan.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Starts a crop action for the image under request code 3. When no app handles that action,
     * ActivityNotFoundException is caught and nothing happens.
     */
    public void ImageCropFunction(Uri picUri) {
        try {

            Intent CropIntent = new Intent("com.android.camera.action.CROP");

            CropIntent.setDataAndType(picUri, "image/*");

            CropIntent.putExtra("outputX", 800);
            CropIntent.putExtra("outputY", 600);
            CropIntent.putExtra("aspectX", 3);
            CropIntent.putExtra("aspectY", 4);
            CropIntent.putExtra("scale", false);
            CropIntent.putExtra("return-data", true);
            startActivityForResult(CropIntent, 3);

        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Selects the first position, scanning from 0, whose adapter item id equals value; with no
     * match, the selection stays as it was. The spinner must use a SimpleCursorAdapter, or the
     * cast throws ClassCastException.
     */
    public static void selectSpinnerItemByValue(Spinner spnr, long value) {
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) spnr.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if(adapter.getItemId(position) == value) {
                spnr.setSelection(position);
                return;
            }
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the DATA column of the first row, and
     * managedQuery hands the cursor to the activity to manage. With an empty result, moveToFirst
     * leaves no current row and getString then throws.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * The camera writes the full photo to the fixed imagep.jpg. From API 24 on, the file is shared
     * as a FileProvider content Uri whose authority is the package name, which must match a
     * provider declared for the app or getUriForFile throws. Older versions pass a plain file Uri.
     */
    private void takePhoto(int req_code){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI;
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            photoURI = FileProvider.getUriForFile(MyApplication.context,
                    MyApplication.context.getApplicationContext()
                            .getPackageName() + "",
                    getTempFile(getApplicationContext()));
        }
        else
            photoURI = Uri.fromFile(getTempFile(getApplicationContext()));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, req_code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery result. The image is read from the picked Uri through the content resolver, so a
        // provider without a file path works too, and is scaled to exactly 800x600 whatever its
        // aspect ratio. For example, a 3000x4000 portrait becomes 800x600, so it is squashed
        // horizontally. The result is written to image_resized.jpg at JPEG quality 60.
        if (resultCode == RESULT_OK &&  requestCode == TAKE_PHOTO_CODE) {
            Uri selectedImageUri = data.getData();
            try {
                captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                captureBmp = Bitmap.createScaledBitmap(captureBmp, 800, 600, true);
                // makes the folder too, which a gallery pick has not made
                getTempFile(getApplicationContext());
                File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName());
                File file_resized = new File(dirFile, "image_resized.jpg");
                try {
                    // Both branches overwrite the same image_resized.jpg, so only the latest photo
                    // is kept for upload until EditProfileSm deletes it after a successful save.
                    FileOutputStream fOut = new FileOutputStream(file_resized);
                    captureBmp.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The saved JPEG is decoded twice into two separate bitmaps: one for the view and
                // one kept in MyApplication.image1 for onResume. If the file cannot be decoded,
                // both get null.
                imgServiceManSource.setImageBitmap(BitmapFactory.decodeFile(file_resized.getAbsolutePath()));
                MyApplication.image1 = BitmapFactory.decodeFile(file_resized.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

            // The camera was given EXTRA_OUTPUT, so the photo is read back from the temp file
            // rather than from data.
            if (resultCode == RESULT_OK &&  requestCode == TAKE_PHOTO_CODE + 1) {
                File file = getTempFile(getApplicationContext());
                try {
                    int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                    ExifInterface exif;
                    exif = new ExifInterface(file.getAbsolutePath());
                    // A missing tag reads as ORIENTATION_NORMAL, and values other than the three
                    // plain rotations, such as mirrored ones, fall through with rotate 0.
                    exifOrientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    int rotate = 0;
                    switch (exifOrientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                    }

                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
                    // This scales the whole photo to 800x600, as the gallery path does, then applies
                    // the rotation. For example, a photo tagged ROTATE_90 yields a 600x800 bitmap.
                    captureBmp = Bitmap.createScaledBitmap(captureBmp, 800, 600, true);
                    captureBmp = Bitmap.createBitmap(captureBmp, 0, 0, 800, 600, matrix, true);
                    // Same output file as the gallery branch; getTempFile in takePhoto already
                    // made its folder.
                    File dirFile = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName());
                    File file_resized = new File(dirFile, "image_resized.jpg");
                    try {
                        FileOutputStream fOut = new FileOutputStream(file_resized);
                        captureBmp.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    imgServiceManSource.setImageBitmap(BitmapFactory.decodeFile(file_resized.getAbsolutePath()));
                    MyApplication.image1 = BitmapFactory.decodeFile(file_resized.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
    }

    /**
     * Loads one image from a URL on a background thread and sets it on the given view. Any failure
     * is logged and null is returned, which clears the view.
     */
    private class DownloadImageTask extends AsyncTask<String,Void,Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Fetches the goods-category tree and turns it into the checkable header and child models
     * behind Dialog_gcategory, with a preset entry first.
     */
    private class GroupGoods extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctionsGoods.Group();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    JSONArray dataList = json.getJSONArray("list");

                    // New list and map objects replace the fields, so an adapter made earlier
                    // still holds the old ones. Dialog_gcategory builds its adapter when it opens,
                    // so it sees the new ones.
                    listDataHeaderG = new ArrayList<ExpandableCheckModels>();
                    listDataChildG = new HashMap<ExpandableCheckModels, List<ExpandableCheckModels>>();
                    listDataHeaderG.clear();
                    listDataChildG.clear();

                    // The preset is one object used both as header 0 and as its only child, so
                    // both roles share one check flag.
                    ArrayList<ExpandableCheckModels> all = new ArrayList<>();
                    ExpandableCheckModels exs=new ExpandableCheckModels();
                    exs.title="هیچکدام";
                    exs.id="0";
                    exs.check=true;
                    all.add(exs);
                    listDataHeaderG.add(exs);
                    listDataChildG.put(listDataHeaderG.get(0), all);
                    tvGoodsCatTitle.setText("هیچکدام");
                    // Starts the goods selection at "0" with the preset ticked, so a save without
                    // touching the dialog sends catg_id "0".
                    catg_id="0";
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject jsonObject = dataList.getJSONObject(i);
                        // isNull is true both for a missing key and for JSON null, so such entries
                        // add no header. A header with an empty childs array is kept with an empty
                        // children list.
                        if (!jsonObject.isNull("childs")) {
                            // Headers get only a title; ids come from children alone, and those
                            // are what the submit loops and PShowS collect.
                            ExpandableCheckModels expandableModels=new ExpandableCheckModels();
                            expandableModels.title=jsonObject.getString("title");
                            listDataHeaderG.add(expandableModels);
                            List<ExpandableCheckModels> child = new ArrayList<>();
                            JSONArray childs = jsonObject.getJSONArray("childs");
                            if (childs != null && childs.length() > 0) {
                                for (int ic = 0; ic < childs.length(); ic++) {
                                    JSONObject jsonObjectChild = childs.getJSONObject(ic);
                                    ExpandableCheckModels expandableCheckModels=new ExpandableCheckModels();
                                    expandableCheckModels.title=jsonObjectChild.getString("title");
                                    expandableCheckModels.id=jsonObjectChild.getString("id");
                                    child.add(expandableCheckModels);
                                }
                            }
                            listDataChildG.put(listDataHeaderG.get(listDataHeaderG.size()-1), child);
                        }
                    }
                }
               // Also reached when json is null, which enables the dialog over the empty initial
               // lists. A JSONException skips this line and leaves the title disabled.
               tvGoodsCatTitle.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same build as GroupGoods for the skill tree, writing listDataHeader, listDataChild,
     * tvCatTitle and cat_id.
     */
    private class Group extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.Group();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    JSONArray dataList = json.getJSONArray("list");

                    listDataHeader = new ArrayList<ExpandableCheckModels>();
                    listDataChild = new HashMap<ExpandableCheckModels, List<ExpandableCheckModels>>();
                    listDataHeader.clear();
                    listDataChild.clear();

                    ArrayList<ExpandableCheckModels> all = new ArrayList<>();
                    ExpandableCheckModels exs=new ExpandableCheckModels();
                    exs.title="هیچکدام";
                    exs.id="0";
                    exs.check=true;
                    all.add(exs);
                    listDataHeader.add(exs);
                    listDataChild.put(listDataHeader.get(0), all);
                    tvCatTitle.setText("هیچکدام");
                    // cat_id starts at "0" to match the ticked preset.
                    cat_id="0";
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject jsonObject = dataList.getJSONObject(i);
                        if (!jsonObject.isNull("childs")) {
                            ExpandableCheckModels expandableCheckModels=new ExpandableCheckModels();
                            expandableCheckModels.title=jsonObject.getString("title");
                            listDataHeader.add(expandableCheckModels);
                            List<ExpandableCheckModels> child = new ArrayList<>();
                            JSONArray childs = jsonObject.getJSONArray("childs");
                            if (childs != null && childs.length() > 0) {
                                for (int ic = 0; ic < childs.length(); ic++) {
                                    JSONObject jsonObjectChild = childs.getJSONObject(ic);
                                    ExpandableCheckModels expandableCheckModels2=new ExpandableCheckModels();
                                    expandableCheckModels2.title=jsonObjectChild.getString("title");
                                    expandableCheckModels2.id=jsonObjectChild.getString("id");
                                    child.add(expandableCheckModels2);
                                }
                            }
                            listDataChild.put(listDataHeader.get(listDataHeader.size()-1), child);
                        }
                    }
                }
                tvCatTitle.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the region tree as plain titles for Dialog_rcategory and records every child's id
     * and title in two flat lists in the same order. For example, headers A with ids 4 and 7 and B
     * with id 9 give ids ["4","7","9"], so B's first child sits at flat index 2.
     */
    private class Region extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.Region();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    JSONArray dataList = json.getJSONArray("list");

                    listDataHeaderR = new ArrayList<String>();
                    listDataChildR = new HashMap<String, List<String>>();
                    listDataHeaderR.clear();
                    listDataChildR.clear();
                    // The flat lists are cleared in place, so PShowS keeps reading the same
                    // objects; without the clear, a second load would append and shift every flat
                    // index.
                    listDataHeaderIdR.clear();
                    listDataHeaderTitleR.clear();
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject jsonObject = dataList.getJSONObject(i);
                        if (!jsonObject.isNull("childs")) {
                            listDataHeaderR.add(jsonObject.getString("title"));
                            List<String> child = new ArrayList<>();
                            JSONArray childs = jsonObject.getJSONArray("childs");
                            if (childs != null && childs.length() > 0) {
                                for (int ic = 0; ic < childs.length(); ic++) {
                                    JSONObject jsonObjectChild = childs.getJSONObject(ic);
                                    child.add(jsonObjectChild.getString("title"));
                                    listDataHeaderIdR.add(jsonObjectChild.getString("id"));
                                    listDataHeaderTitleR.add(jsonObjectChild.getString("title"));
                                }
                            }
                            listDataChildR.put(listDataHeaderR.get(listDataHeaderR.size()-1), child);
                        }
                    }
                }
                // As in the other loaders, a null response still enables the title, and a
                // JSONException leaves it disabled.
                tvRegionCatTitle.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the service man's profile, fills the fields and starts the picture download. It also
     * ticks the saved skill and goods categories in the trees and matches the saved region id.
     */
    private class PShowS extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress overlay stays until onPostExecute hides it.
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.ProfileServiceMan(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    // The "list" object is read before err is checked. A response without it
                    // throws JSONException, and the catch then leaves progress visible and submit
                    // disabled.
                    JSONObject newa = json.getJSONObject("list");
                    String err = json.getString("err");
                    if ("not".equals(err)) {

                        edtName.setText(newa.getString("firstname"));
                        edtFamily.setText(newa.getString("lastname"));
                        tvMobile.setText(newa.getString("mobile"));
                        edtAddress.setText(newa.getString("address"));
                        edtCustomerProjectTelegram.setText(newa.getString("telegram"));
                        // A null or missing "tosheh" shows "0" with the unit suffix; a value of 12
                        // shows "12", a space and the suffix.
                        tvTushe.setText(!newa.isNull("tosheh") ? newa.getString("tosheh")+" عدد" : "0 عدد");
                        tvCat.setText(newa.getString("cat"));
                        // getInt also accepts a numeric string such as "14".
                        rsubid = newa.getInt("region");
                        // The picture is fetched in its own task, and when it arrives it replaces
                        // the image set in onResume.
                        new DownloadImageTask(imgServiceManSource).execute(newa.getString("pic"));

                        // The empty-string test rules out only a value of exactly "". Any other
                        // value that is not an array makes getJSONArray throw, which ends the
                        // whole update in the catch.
                        if (!newa.isNull("ncatid") && !"".equals(newa.getString("ncatid"))) {
                            JSONArray nc = newa.getJSONArray("ncatid");
                            for (int i = 0; i < nc.length(); i++) {
                                // Every saved id is compared with every child of every header, the
                                // preset included. Each match ticks the child and its header and
                                // is added to catName and catId, so an id present under two
                                // headers is added twice.
                                for(int x = 0; x<listDataHeader.size(); x++){
                                    for (int ii = 0; ii < listDataChild.get(listDataHeader.get(x)).size(); ii++) {
                                        if (nc.getString(i).equals(listDataChild.get(listDataHeader.get(x)).get(ii).id)) {
                                            ExpandableCheckModels expandableModels = listDataChild.get(listDataHeader.get(x)).get(ii);
                                            ExpandableCheckModels expandableModelsHeader = listDataHeader.get(x);

                                            expandableModels.check = true;
                                            expandableModelsHeader.check = true;

                                            // The set calls put back the same objects that were
                                            // just changed, so the tree keeps its instances and
                                            // map keys.
                                            listDataChild.get(listDataHeader.get(x)).set(ii, expandableModels);
                                            listDataHeader.set(x, expandableModelsHeader);

                                            catName.add(listDataChild.get(listDataHeader.get(x)).get(ii).title);
                                            catId.add(listDataChild.get(listDataHeader.get(x)).get(ii).id);
                                        }
                                    }
                                }

                            }
                            // Two or more matches give a comma-joined id string, e.g. ids 5 and 9
                            // give cat_id "5,9". A single match gives just "5". With no match,
                            // cat_id keeps the "0" set by Group.
                            // The catch-all is not ticked beside the saved entries.
                            if (!catId.isEmpty()) {
                                listDataChild.get(listDataHeader.get(0)).get(0).check = false;
                                listDataHeader.get(0).check = false;
                            }
                            if(catId.size()>1)
                            {
                                tvCatTitle.setText(TextUtils.join(",",catName));
                                cat_id= TextUtils.join(",",catId);
                            }
                            else if(!catId.isEmpty() && catId!=null){
                                tvCatTitle.setText(catName.get(0));
                                cat_id=catId.get(0);
                            }

                        }
                        // Same matching for the goods tree against ngoodscat. It fills
                        // goodsCatName and goodsCatId, then sets catg_id and tvGoodsCatTitle by
                        // the rules above.
                        if (!newa.isNull("ngoodscat") && !"".equals(newa.getString("ngoodscat"))) {
                            JSONArray nc = newa.getJSONArray("ngoodscat");
                            for (int i = 0; i < nc.length(); i++) {
                                for(int x = 0; x<listDataHeaderG.size(); x++){
                                    for (int ii = 0; ii < listDataChildG.get(listDataHeaderG.get(x)).size(); ii++) {
                                        if (nc.getString(i).equals(listDataChildG.get(listDataHeaderG.get(x)).get(ii).id)) {
                                            ExpandableCheckModels expandableModels = listDataChildG.get(listDataHeaderG.get(x)).get(ii);
                                            ExpandableCheckModels expandableModelsHeader = listDataHeaderG.get(x);

                                            expandableModels.check = true;
                                            expandableModelsHeader.check = true;

                                            listDataChildG.get(listDataHeaderG.get(x)).set(ii, expandableModels);
                                            listDataHeaderG.set(x, expandableModelsHeader);

                                            goodsCatName.add(listDataChildG.get(listDataHeaderG.get(x)).get(ii).title);
                                            goodsCatId.add(listDataChildG.get(listDataHeaderG.get(x)).get(ii).id);
                                        }
                                    }
                                }

                            }
                            if (!goodsCatId.isEmpty()) {
                                listDataChildG.get(listDataHeaderG.get(0)).get(0).check = false;
                                listDataHeaderG.get(0).check = false;
                            }
                            if(goodsCatId.size()>1)
                            {
                                tvGoodsCatTitle.setText(TextUtils.join(",",goodsCatName));
                                catg_id= TextUtils.join(",",goodsCatId);
                            }
                            else if(!goodsCatId.isEmpty() && goodsCatId!=null){
                                tvGoodsCatTitle.setText(goodsCatName.get(0));
                                catg_id=goodsCatId.get(0);
                            }

                        }
                        // Looks up the saved region id in Region's flat id list and shows the
                        // title at the same index. If that list is empty, nothing matches and
                        // catr_id stays "".
                        if(listDataHeaderIdR.size()>0)
                        {
                            for( int i=0; i<listDataHeaderIdR.size(); i++)
                            {
                                // Compared as strings, so "014" does not match "14"; each match
                                // overwrites the previous one, so the last matching index wins.
                                if(newa.getString("region").equals(listDataHeaderIdR.get(i)))
                                {
                                    catr_id=newa.getString("region");
                                    tvRegionCatTitle.setText(listDataHeaderTitleR.get(i));
                                }
                            }
                        }
                    }
                }
                // The service man's submit button is enabled here, after the profile response is
                // handled, whatever it contained; a customer's in PShowC.
                imgSubmit.setEnabled(true);
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a customer's first and last name only. The submit button is enabled only when err is
     * "not", so any other answer leaves saving disabled.
     */
    private class PShowC extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.ProfileCustomer(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    JSONObject newa = json.getJSONObject("list");

                    String err = json.getString("err");
                    if ("not".equals(err)) {

                        edtName.setText(newa.getString("firstname"));
                        edtFamily.setText(newa.getString("lastname"));
                        imgSubmit.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the service man's fields through HttpFileUpload to the target held in
     * userFunctions.EditProfileServiceMan, with the resized photo when it exists, and toasts the
     * server's message.
     */
    private class EditProfileSm extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                Map<String, String> requestData = new HashMap<String, String>();
                // Keys are the request's field names, and args follow the order set in the submit
                // listener.
                requestData.put("user_seckey", args[0]);
                requestData.put("firstname", args[1]);
                requestData.put("lastname", args[2]);
                requestData.put("address", args[3]);
                requestData.put("region", args[4]);
                requestData.put("cat_id", args[5]);
                requestData.put("goods_cat_id", args[6]);
                requestData.put("telegram", args[7]);

                try {
                    // This must equal the path written in onActivityResult. Once sent, the file
                    // goes, so a later save does not send it again. If it does not exist, only the
                    // text fields are posted.
                    String file_path = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + "image_resized.jpg";
                    File tmpFile = new File(file_path);
                    ArrayList<UploadModel> fileList = new ArrayList<UploadModel>();

                    if (tmpFile.exists()) {
                        UploadModel model = new UploadModel();
                        // The upload always uses form field "file_pic" and file name "pic1.jpg",
                        // whatever the local file is called.
                        model.name = "file_pic";
                        model.fname = "pic1.jpg";
                        model.path = file_path;
                        fileList.add(model);
                    }

                    HttpFileUpload hfu = new HttpFileUpload(userFunctions.EditProfileServiceMan, requestData, fileList);
                    JSONObject sent = hfu.Send_Now();
                    // optString gives "" when err is absent, so the file is kept unless the reply
                    // says "not".
                    if (sent != null && "not".equals(sent.optString("err"))) {
                        tmpFile.delete();
                    }
                    return sent;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Any exception ends here with null, and onPostExecute then only hides pbsp.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    String err = json.getString("err");
                    // Success and failure both show the server's message text.
                    if("not".equals(err))
                    {
                        userFunctions.toast(json.getString("message"));
                    }
                    else
                    {
                        userFunctions.toast(json.getString("message"));
                    }
                }

                // pbsp is hidden for any reply, including null, but a reply without "err" or
                // "message" throws first and leaves it shown.
                pbsp.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends only uid and the two name fields for a customer, shows the server's message and hides
     * pbsp as EditProfileSm does.
     */
    private class EditProfileC extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.EditProfileCustomer(args[0],args[1],args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    String err = json.getString("err");
                    if("not".equals(err))
                    {
                        userFunctions.toast(json.getString("message"));
                    }
                    else
                    {
                        userFunctions.toast(json.getString("message"));
                    }
                }

                pbsp.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
