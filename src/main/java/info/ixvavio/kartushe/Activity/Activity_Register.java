/*
 * Runs a two-form sign-up screen. The customer form sends a name, a family name and a phone
 * number. The service-man form also sends a region id, an address, two category id strings, a
 * telegram field and an optional photo. On create it seeds placeholder rows, starts three
 * background loads (regions, groups, goods groups) and picks which form to show from the "id"
 * extra; each load's onPostExecute fills the lists behind a picker dialog and enables the matching
 * title view. The pickers write their choices into cat_id, catg_id and catr_id, which the
 * service-man submit reads. Gallery and camera results are shrunk into one JPEG under external
 * storage, which Register_ServiceMan attaches when present, and a successful registration opens
 * Activity_Code and finishes this screen.
 */
package info.ixvavio.kartushe.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import info.ixvavio.kartushe.Adapters.ExpandableCheckListAdapter;
import info.ixvavio.kartushe.Adapters.ExpandableListAdapter;
import info.ixvavio.kartushe.Lib.HttpFileUpload;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rebus.bottomdialog.BottomDialog;

public class Activity_Register extends AppCompatActivity {
    /**
     * Parallel lists: the region title at index i belongs to the id at the same index. Index 0 is
     * the id-0 row added in onCreate, and spRegion's listener reads ldRegionId by the spinner's
     * selected position.
     */
    List<String> ldRegion = new ArrayList<String>();
    List<String> ldRegionId = new ArrayList<String>();

    /**
     * Sub-region rows are kept as three parallel lists (title, parent id, own id). spRegion's
     * listener copies the rows whose parent matches the selected region into ldRegSubTitle and
     * ldRegSubids, which back the sub spinner.
     */
    List<String> ldRegionSub = new ArrayList<String>();
    List<String> ldRegParent = new ArrayList<String>();
    List<String> ldRegSubTitle = new ArrayList<String>();
    List<String> ldRegSubid = new ArrayList<String>();
    List<String> ldRegSubids = new ArrayList<String>();

    /**
     * Same scheme as the region lists, used for groups. ldGroup and ldGroupId are parallel, with
     * the id-0 row first, and the ldGp and ldGroupSub lists are filtered by spGroup's listener.
     */
    List<String> ldGroup = new ArrayList<String>();
    List<String> ldGroupId = new ArrayList<String>();

    List<String> ldGroupSub = new ArrayList<String>();
    List<String> ldGpParent = new ArrayList<String>();
    List<String> ldGpSubTitle = new ArrayList<String>();
    List<String> ldGpSubid = new ArrayList<String>();
    List<String> ldGpSubids = new ArrayList<String>();

    /**
     * Titles and ids behind spCats, parallel by index. onCreate seeds only the id-0 row and binds
     * adapterCats to lCatsidName.
     */
    List<String> lCatsids = new ArrayList<String>();
    List<String> lCatsidName = new ArrayList<String>();

    ArrayAdapter adapterRegion;
    ArrayAdapter adapterRegionSub;
    ArrayAdapter adapterGroup;
    ArrayAdapter adapterGroupSub;
    ArrayAdapter adapterCats;

    EditText edtCustomerName, edtCustomerFamily, edtCustomerPhoneNumber;
    EditText edtServiceManName, edtServiceManFamily, edtServiceManPhoneNumber, edtServiceManAddress, edtCustomerProjectTelegram;

    Spinner spRegionSub, spGroupSub;
    SearchableSpinner spGroup, spRegion, spCats;

    UserFunctions userFunctions;
    UserFunctionsGoods userFunctionsGoods;

    Dialog dialog_category, dialog_register, dialog_rcategory, dialog_gcategory;
    /**
     * Tree behind the group picker: each header model maps to its child models. Group's
     * onPostExecute replaces both collections, and Dialog_category builds its adapter over
     * whichever ones are current when it opens.
     */
    List<ExpandableCheckModels> listDataHeader = new ArrayList<>();
    HashMap<ExpandableCheckModels, List<ExpandableCheckModels>> listDataChild = new HashMap<>();
    ExpandableCheckListAdapter listAdapter;
    ExpandableListView expListView;

    /**
     * Same kind of tree for the goods-group picker. GroupGoods fills it and Dialog_gcategory shows
     * it.
     */
    List<ExpandableCheckModels> listDataHeaderG = new ArrayList<>();
    HashMap<ExpandableCheckModels, List<ExpandableCheckModels>> listDataChildG = new HashMap<>();
    ExpandableCheckListAdapter listAdapterg;
    ExpandableListView expListViewg;

    /**
     * Region picker tree keyed by header title. Unlike the two check trees, its children are plain
     * title strings, and their ids live in listDataHeaderIdR.
     */
    List<String> listDataHeaderR = new ArrayList<>();
    HashMap<String, List<String>> listDataChildR = new HashMap<>();
    ExpandableListAdapter listAdapterr;
    ExpandableListView expListViewr;

    ImageView imgCustomerTri, imgServiceManTri, imgCustomerRegister, imgServiceManRegister, imgServiceManTakePicture, imgServiceManSource;

    ScrollView scrRegCustomer, scrRegServiceMan;

    LinearLayout llCustomer, llCustomerBack, llServiceMan, llServiceManBack;
    /**
     * Form selector taken from the launching intent's "id" extra: "1" shows the customer form and
     * "2" the service-man form. It stays null when the intent has no extras.
     */
    String id;
    /**
     * Agreement box. The service-man submit only validates and sends once this is checked, and
     * Dialog_register is what sets or clears it.
     */
    CheckBox check;

    TextView tvCatTitle, tvGoodsCatTitle, tvRegionCatTitle;

    BottomDialog dialog;

    FirebaseAnalytics mFirebaseAnalytics;
    ProgressBar pbC, pbSM;
    List<String> listDataHeaderTitle = new ArrayList<String>();
    List<String> listDataHeaderId = new ArrayList<String>();
    List<String> listDataHeaderTitleG = new ArrayList<String>();
    List<String> listDataHeaderIdG = new ArrayList<String>();
    /**
     * Region fills these with every region child's id and title, group after group, so index k of
     * one list matches index k of the other.
     */
    List<String> listDataHeaderTitleR = new ArrayList<String>();
    List<String> listDataHeaderIdR = new ArrayList<String>();
    /**
     * Chosen ids sent on service-man submit: either a single id such as "5", or several ids
     * comma-joined such as "5,9". Group and GroupGoods reset cat_id and catg_id to "0", and Region
     * sets catr_id to the first region child.
     */
    String cat_id = "";
    String catg_id = "";
    String catr_id = "";

    @Override
    protected void onResume() {
        // Clears notifications. When a picture was already chosen, it redraws the preview from the
        // static MyApplication.image1, so the preview comes back when this screen returns to the
        // front or is created again.
        NotificationUtils.clearNotifications();
        if (MyApplication.image1 != null) {
            imgServiceManSource.setImageBitmap(MyApplication.image1);
        }
        super.onResume();
    }

    private void Dialog_category() {
        dialog_category.setContentView(R.layout.dialog_category_submit);
        dialog_category.setCancelable(true);
        // Full-screen window. setContentView runs on every call, so each opening gets fresh views
        // and a fresh adapter over the current listDataHeader and listDataChild.
        dialog_category.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        expListView = (ExpandableListView) dialog_category.findViewById(R.id.lvExp);
        final Yekan tvSubmit = (Yekan) dialog_category.findViewById(R.id.tvSubmit);
        listAdapter = new ExpandableCheckListAdapter(Activity_Register.this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects every checked child across all headers, in header order and then child
                // order. The id-0 placeholder header is its own only child, so picking it yields
                // id "0".
                ArrayList<String> cat = new ArrayList<>();
                ArrayList<String> catName = new ArrayList<>();
                for (int i = 0; i < listDataHeader.size(); i++) {
                    // Map lookups use the same header objects stored in listDataHeader, which are
                    // the keys Group put into the map.
                    for (int j = 0; j < listDataChild.get(listDataHeader.get(i)).size(); j++) {
                        if (listDataChild.get(listDataHeader.get(i)).get(j).check) {
                            cat.add(listDataChild.get(listDataHeader.get(i)).get(j).id);
                            catName.add(listDataChild.get(listDataHeader.get(i)).get(j).title);
                        }
                    }
                }
                // When nothing is checked, the dialog stays open with a toast and cat_id keeps its
                // previous value.
                if (cat.size() == 0) {
                    userFunctions.toast("لطفا گروه مورد نظر خود را انتخاب نمایید");
                } else {
                    tvCatTitle.setText(TextUtils.join(",", catName));
                    // Example: checked children with ids "5" and "9" give cat_id "5,9" and a title
                    // of both names joined by a comma. A single checked id "5" gives "5".
                    if (cat.size() > 1) {
                        cat_id = TextUtils.join(",", cat);
                    } else {
                        cat_id = cat.get(0);
                    }
                    dialog_category.dismiss();
                }
            }
        });
        dialog_category.show();
    }

    /**
     * Goods-group counterpart of Dialog_category. It uses the G collections and writes catg_id and
     * tvGoodsCatTitle, with the same empty-selection toast and comma joining.
     */
    private void Dialog_gcategory() {
        dialog_gcategory.setContentView(R.layout.dialog_category_submit);
        dialog_gcategory.setCancelable(true);
        dialog_gcategory.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        expListViewg = (ExpandableListView) dialog_gcategory.findViewById(R.id.lvExp);
        final Yekan tvSubmit = (Yekan) dialog_gcategory.findViewById(R.id.tvSubmit);
        listAdapterg = new ExpandableCheckListAdapter(Activity_Register.this, listDataHeaderG, listDataChildG);
        expListViewg.setAdapter(listAdapterg);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> cat = new ArrayList<>();
                ArrayList<String> catName = new ArrayList<>();
                for (int i = 0; i < listDataHeaderG.size(); i++) {
                    for (int j = 0; j < listDataChildG.get(listDataHeaderG.get(i)).size(); j++) {
                        if (listDataChildG.get(listDataHeaderG.get(i)).get(j).check) {
                            cat.add(listDataChildG.get(listDataHeaderG.get(i)).get(j).id);
                            catName.add(listDataChildG.get(listDataHeaderG.get(i)).get(j).title);
                        }
                    }
                }
                if (cat.size() == 0) {
                    userFunctions.toast("لطفا گروه مورد نظر خود را انتخاب نمایید");
                } else {
                    tvGoodsCatTitle.setText(TextUtils.join(",", catName));
                    if (cat.size() > 1) {
                        catg_id = TextUtils.join(",", cat);
                    } else {
                        catg_id = cat.get(0);
                    }
                    dialog_gcategory.dismiss();
                }
            }
        });
        dialog_gcategory.show();
    }

    /**
     * Single-choice region picker. A child tap sets the title view and catr_id and closes the
     * dialog. There is no submit button, so cancelling the dialog keeps the last values.
     */
    private void Dialog_rcategory() {
        dialog_rcategory.setContentView(R.layout.dialog_category);
        dialog_rcategory.setCancelable(true);
        dialog_rcategory.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        expListViewr = (ExpandableListView) dialog_rcategory.findViewById(R.id.lvExp);
        listAdapterr = new ExpandableListAdapter(Activity_Register.this, listDataHeaderR, listDataChildR);
        expListViewr.setAdapter(listAdapterr);
        expListViewr.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Example: header A with children ids 11 and 12, and header B with child 20, give
                // a flat id list of [11, 12, 20]. B's first child (group 1, child 0) sits at index
                // 2, which is id 20.
                tvRegionCatTitle.setText(listDataChildR.get(listDataHeaderR.get(groupPosition)).get(childPosition));
                // The flat id list holds the children group after group; titles may repeat.
                catr_id = listDataHeaderIdR.get(listAdapterr.flatChildPosition(groupPosition, childPosition));
                dialog_rcategory.dismiss();
                // Returning false reports the child click to the ExpandableListView as not
                // handled.
                return false;
            }
        });
        dialog_rcategory.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        userFunctions = new UserFunctions(this);
        MyApplication.currentActivity = this;
        userFunctionsGoods = new UserFunctionsGoods(this);

        // Storage access is requested up front because both photo paths write under the external
        // storage root. Both requests use code 1, and the calls only bring up the system prompts
        // without waiting for the answers.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        ((TextView) findViewById(R.id.tvTitle)).setText("ثبت نام");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);

        // The dialogs are created once here and re-filled by each Dialog_* call. Each of the three
        // title views starts disabled until Region, Group or GroupGoods enables it in
        // onPostExecute, so a picker can't open on empty lists before its load returns.
        dialog_category = new Dialog(this, R.style.ProgressDialog);
        tvCatTitle = (Yekan) findViewById(R.id.tvCatTitle);
        tvCatTitle.setEnabled(false);
        tvCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_category();
            }
        });

        dialog_gcategory = new Dialog(this, R.style.ProgressDialog);
        tvGoodsCatTitle = (Yekan) findViewById(R.id.tvGoodsCatTitle);
        tvGoodsCatTitle.setEnabled(false);
        tvGoodsCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_gcategory();
            }
        });

        dialog_rcategory = new Dialog(this, R.style.ProgressDialog);
        tvRegionCatTitle = (Yekan) findViewById(R.id.tvRegionCatTitle);
        tvRegionCatTitle.setEnabled(false);
        tvRegionCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_rcategory();
            }
        });


        scrRegCustomer = (ScrollView) findViewById(R.id.scrRegCustomer);
        scrRegServiceMan = (ScrollView) findViewById(R.id.scrRegServiceMan);
        check = (CheckBox) findViewById(R.id.check);

        dialog_register = new Dialog(this, R.style.ProgressDialog);

        pbSM = (ProgressBar) findViewById(R.id.pbSM);
        pbC = (ProgressBar) findViewById(R.id.pbC);
        llCustomer = (LinearLayout) findViewById(R.id.llCustomer);
        llServiceMan = (LinearLayout) findViewById(R.id.llServiceMan);
        llCustomerBack = (LinearLayout) findViewById(R.id.llCustomerBack);
        llServiceManBack = (LinearLayout) findViewById(R.id.llServiceManBack);
        imgCustomerTri = (ImageView) findViewById(R.id.imgCustomerTri);
        imgServiceManTri = (ImageView) findViewById(R.id.imgServiceManTri);
        imgCustomerRegister = (ImageView) findViewById(R.id.imgCustomerRegister);
        imgServiceManRegister = (ImageView) findViewById(R.id.imgServiceManRegister);
        imgServiceManTakePicture = (ImageView) findViewById(R.id.imgServiceManTakePicture);
        imgServiceManSource = (ImageView) findViewById(R.id.imgServiceManSource);

        imgServiceManTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Lollipop a plain AlertDialog offers gallery or camera, and newer versions
                // get a BottomDialog with the menu_main items. In onActivityResult, request code 1
                // means gallery and 2 means camera.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    new android.app.AlertDialog.Builder(Activity_Register.this)
                            .setTitle("ارسال عکس:")
                            .setNegativeButton("گالری", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openGallery(1);
                                }
                            }).setNeutralButton("دوربین", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            takePhoto(2);
                        }
                    }).show();
                } else {
                    dialog = new BottomDialog(Activity_Register.this);
                    dialog.title("ارسال عکس :");
                    dialog.canceledOnTouchOutside(true);
                    dialog.cancelable(true);
                    dialog.inflateMenu(R.menu.menu_main);
                    dialog.setOnItemSelectedListener(new BottomDialog.OnItemSelectedListener() {
                        @Override
                        public boolean onItemSelected(int id) {
                            // Returns true only for the two known menu ids; any other item is
                            // reported as not handled.
                            boolean handle = false;
                            switch (id) {
                                case R.id.get_pic_liberary:
                                    handle = true;
                                    openGallery(1);
                                    break;
                                case R.id.get_pic_camera:
                                    handle = true;
                                    takePhoto(2);
                                    break;
                            }
                            return handle;
                        }
                    });
                    dialog.show();
                }
            }
        });


        edtCustomerName = (EditText) findViewById(R.id.edtCustomerName);
        edtCustomerFamily = (EditText) findViewById(R.id.edtCustomerFamily);
        edtCustomerPhoneNumber = (EditText) findViewById(R.id.edtCustomerPhoneNumber);

        edtServiceManName = (EditText) findViewById(R.id.edtServiceManName);
        edtCustomerProjectTelegram = (EditText) findViewById(R.id.edtCustomerProjectTelegram);
        edtServiceManFamily = (EditText) findViewById(R.id.edtServiceManFamily);
        edtServiceManPhoneNumber = (EditText) findViewById(R.id.edtServiceManPhoneNumber);
        edtServiceManAddress = (EditText) findViewById(R.id.edtServiceManAddress);

        spGroup = (SearchableSpinner) findViewById(R.id.spGroup);
        spGroupSub = (Spinner) findViewById(R.id.spGroupSub);
        spRegion = (SearchableSpinner) findViewById(R.id.spRegion);

        spGroup.setTitle("انتخاب گروه");
        spGroup.setPositiveButton("تایید");
        spRegion.setTitle("شهر");
        spRegion.setPositiveButton("تایید");

        spCats = (SearchableSpinner) findViewById(R.id.spCats);
        spCats.setTitle("مهارت");
        spCats.setPositiveButton("تایید");

        spRegionSub = (Spinner) findViewById(R.id.spRegionSub);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            id = extras.getString("id");
        }

        // Index 0 of each list is a placeholder with id "0". It is added before any load, so the
        // spinners and the sub-list filters have a row to match while the network requests run.
        ldGroup.add("هیچکدام");
        ldGroupId.add("0");
        lCatsidName.add("هیچکدام");
        lCatsids.add("0");

        ldRegion.add("همه");
        ldRegionId.add("0");
        ldRegionSub.add("همه");
        ldRegParent.add("0");
        ldRegSubid.add("0");

        // The loads start only when connected. Offline, the three picker titles stay disabled and
        // the spinners show only the placeholders.
        if (userFunctions.isConnectingToInternet()) {
            new Region().execute();
        }

        if (userFunctions.isConnectingToInternet()) {
            new Group().execute();
            new GroupGoods().execute();
        }

        // ArrayAdapter wraps the given lists themselves, so these adapters show whatever the lists
        // hold at the time they are drawn.
        adapterRegion = new ArrayAdapter<String>(Activity_Register.this, R.layout.item_spinner, ldRegion);
        adapterRegion.setDropDownViewResource(R.layout.item_dropdown_spinner);

        adapterGroup = new ArrayAdapter<String>(Activity_Register.this, R.layout.item_spinner, ldGroup);
        adapterGroup.setDropDownViewResource(R.layout.item_dropdown_spinner);

        adapterCats = new ArrayAdapter<String>(Activity_Register.this, R.layout.item_spinner, lCatsidName);
        adapterCats.setDropDownViewResource(R.layout.item_dropdown_spinner);
        spCats.setAdapter(adapterCats);

        spRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Rebuilds the sub-region list for the selected region by copying every row whose
                // parent id equals that region's id. Example: with only the seeded rows, position
                // 0 has id "0" and the one sub row has parent "0", so the sub spinner shows that
                // single row. Both sides go through Integer.parseInt, so a non-numeric id throws
                // NumberFormatException.
                int cat = 0;
                ldRegSubTitle.clear();
                ldRegSubids.clear();
                cat = spRegion.getSelectedItemPosition();
                for (int is = 0; is < ldRegionSub.size(); is++) {
                    if (Integer.parseInt(ldRegParent.get(is)) == Integer.parseInt(ldRegionId.get(cat))) {
                        ldRegSubTitle.add(ldRegionSub.get(is));
                        ldRegSubids.add(ldRegSubid.get(is));
                    }
                }
                // A new adapter is made on every selection, so the sub spinner's position resets
                // to its first row.
                adapterRegionSub = new ArrayAdapter<String>(Activity_Register.this, R.layout.item_spinner, ldRegSubTitle);
                adapterRegionSub.setDropDownViewResource(R.layout.item_dropdown_spinner);
                spRegionSub.setAdapter(adapterRegionSub);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Same filtering for groups: rows of ldGroupSub whose ldGpParent equals the
                // selected ldGroupId are copied, with their ids going to ldGpSubids.
                int cat = 0;
                ldGpSubTitle.clear();
                ldGpSubids.clear();
                cat = spGroup.getSelectedItemPosition();
                for (int is = 0; is < ldGroupSub.size(); is++) {
                    if (Integer.parseInt(ldGpParent.get(is)) == Integer.parseInt(ldGroupId.get(cat))) {
                        ldGpSubTitle.add(ldGroupSub.get(is));
                        ldGpSubids.add(ldGpSubid.get(is));
                    }
                }
                adapterGroupSub = new ArrayAdapter<String>(Activity_Register.this, R.layout.item_spinner, ldGpSubTitle);
                adapterGroupSub.setDropDownViewResource(R.layout.item_dropdown_spinner);
                spGroupSub.setAdapter(adapterGroupSub);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        imgCustomerRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes name, family name and the phone after toEnglishNumber, in that order, to
                // match args[0..2] in Register_Customer. These fields are sent as typed, without
                // the emptiness checks the service-man form makes.
                pbC.setVisibility(View.VISIBLE);
                if (userFunctions.isConnectingToInternet()) {
                    new Register_Customer().execute(edtCustomerName.getText().toString(), edtCustomerFamily.getText().toString(), userFunctions.toEnglishNumber(edtCustomerPhoneNumber.getText().toString()));
                }
            }
        });

        imgServiceManRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first empty field, checked in this order: name, family
                // name, phone, region title, address. The region check reads the title text, which
                // Region fills with the first region child on load.
                if (check.isChecked()) {
                    if (edtServiceManName.getText().toString().isEmpty()) {
                        edtServiceManName.setError("پر کردن این فیلد الزامیست");
                        userFunctions.toast("نام  را وارد نمایید");
                    } else if (edtServiceManFamily.getText().toString().isEmpty()) {
                        edtServiceManFamily.setError("پر کردن این فیلد الزامیست");
                        userFunctions.toast("نام خانوادگی را وارد نمایید");
                    } else if (edtServiceManPhoneNumber.getText().toString().isEmpty()) {
                        edtServiceManPhoneNumber.setError("پر کردن این فیلد الزامیست");
                        userFunctions.toast("شماره همراه را وارد نمایید");
                    } else if (tvRegionCatTitle.getText().toString().isEmpty()) {
                        userFunctions.toast("شهر مورد نظر را وارد نمایید");
                    } else if (edtServiceManAddress.getText().toString().isEmpty()) {
                        edtServiceManAddress.setError("پر کردن این فیلد الزامیست");
                        userFunctions.toast("آدرس مورد نظر را وارد نمایید");
                    } else {
                        Bundle params = new Bundle();
                        // The number goes through toEnglishNumber for the event and the request.
                        params.putString("PhoneNumber", userFunctions.toEnglishNumber(edtServiceManPhoneNumber.getText().toString()));
                        // The event is logged before the connectivity check, so it is recorded
                        // even when no request goes out.
                        mFirebaseAnalytics.logEvent("Register", params);
                        pbSM.setVisibility(View.VISIBLE);
                        if (userFunctions.isConnectingToInternet()) {
                            // Argument order must match the keys in
                            // Register_ServiceMan.doInBackground: name, family, mobile, region,
                            // address, cat_id, goods_cat_id, telegram. The picker ids go as their
                            // current strings, for example "0" while the placeholder group is
                            // still chosen.
                            new Register_ServiceMan().execute(edtServiceManName.getText().toString(), edtServiceManFamily.getText().toString(),
                                    userFunctions.toEnglishNumber(edtServiceManPhoneNumber.getText().toString()), catr_id, edtServiceManAddress.getText().toString(), cat_id, catg_id, edtCustomerProjectTelegram.getText().toString());
                        }
                    }

                } else {
                    // Without the check, the agreement dialog opens instead. Accepting only ticks
                    // the box, so the user has to tap register again.
                    Dialog_register();
                }
            }
        });

        findViewById(R.id.tvcheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_register();
            }
        });

        // Picks the visible form. Any other value, or no extra at all, leaves both forms as the
        // layout defines them.
        if ("1".equals(id)) {

            llCustomerBack.setBackgroundColor(Color.parseColor("#ffdd00"));
            llServiceManBack.setBackgroundColor(Color.parseColor("#ffffff"));
            llServiceMan.setVisibility(View.GONE);
            imgCustomerTri.setVisibility(View.VISIBLE);
            imgServiceManTri.setVisibility(View.GONE);
            scrRegCustomer.setVisibility(View.VISIBLE);
            scrRegServiceMan.setVisibility(View.GONE);
        } else if ("2".equals(id)) {
            llServiceManBack.setBackgroundColor(Color.parseColor("#ffdd00"));
            llCustomerBack.setBackgroundColor(Color.parseColor("#ffffff"));
            llCustomer.setVisibility(View.GONE);
            imgServiceManTri.setVisibility(View.VISIBLE);
            imgCustomerTri.setVisibility(View.GONE);
            scrRegServiceMan.setVisibility(View.VISIBLE);
            scrRegCustomer.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the region tree off the main thread through userFunctions.Region(). Any exception
     * there yields null, and onPostExecute then only enables the picker.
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
                    JSONArray list = json.getJSONArray("list");

                    // Fresh collections replace the old ones, so an adapter built earlier keeps
                    // the old lists. Dialog_rcategory makes a new adapter each time it opens.
                    listDataHeaderR = new ArrayList<String>();
                    listDataChildR = new HashMap<String, List<String>>();
                    listDataHeaderR.clear();
                    listDataChildR.clear();
                    listDataHeaderIdR.clear();
                    listDataHeaderTitleR.clear();

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        // JSONObject.isNull is true for a missing or null "childs", and such
                        // entries add neither a header nor ids. This keeps the header positions
                        // and flat ids in line with what the picker shows.
                        if (!obj.isNull("childs")) {
                            listDataHeaderR.add(obj.getString("title"));

                            List<String> child = new ArrayList<String>();
                            JSONArray list2 = obj.getJSONArray("childs");
                            for (int j = 0; j < list2.length(); j++) {
                                JSONObject obj2 = list2.getJSONObject(j);
                                child.add(obj2.getString("title"));
                                listDataHeaderIdR.add(obj2.getString("id"));
                                listDataHeaderTitleR.add(obj2.getString("title"));
                            }
                            listDataChildR.put(listDataHeaderR.get(listDataHeaderR.size() - 1), child); // Header, Child data
                        }
                    }
                    // The first child across all headers becomes the default region, so catr_id is
                    // set even if the picker is never opened. With no children, catr_id and the
                    // title keep their values.
                    if (listDataHeaderIdR.size() > 0) {
                        catr_id = listDataHeaderIdR.get(0);
                        tvRegionCatTitle.setText(listDataHeaderTitleR.get(0));
                    }
                }
                // Runs even when json is null, so the picker can open on empty lists after a
                // failed load. A JSONException thrown earlier skips this line and leaves the
                // picker disabled.
                tvRegionCatTitle.setEnabled(true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the service group tree through userFunctions.Group(); an exception in the call yields
     * null.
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
                    tvCatTitle.setEnabled(false);
                    JSONArray list = json.getJSONArray("list");
                    listDataHeader = new ArrayList<ExpandableCheckModels>();
                    listDataChild = new HashMap<ExpandableCheckModels, List<ExpandableCheckModels>>();
                    listDataHeader.clear();
                    listDataChild.clear();
                    ArrayList<ExpandableCheckModels> all = new ArrayList<>();
                    // The placeholder is both a header and its own only child, checked by default,
                    // so the picker starts with it selected. cat_id and the title are reset to
                    // match.
                    ExpandableCheckModels ex = new ExpandableCheckModels();
                    ex.title = "هیچکدام";
                    ex.id = "0";
                    ex.check = true;
                    all.add(ex);
                    listDataHeader.add(ex);
                    listDataChild.put(listDataHeader.get(0), all); // Header, Child data
                    tvCatTitle.setText("هیچکدام");
                    cat_id = "0";

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        // Header models get only a title and no id. Only child models carry ids,
                        // and submit reads only the children.
                        if (!obj.isNull("childs")) {
                            ExpandableCheckModels ex3 = new ExpandableCheckModels();
                            ex3.title = obj.getString("title");
                            listDataHeader.add(ex3);

                            List<ExpandableCheckModels> child = new ArrayList<ExpandableCheckModels>();
                            JSONArray list2 = obj.getJSONArray("childs");
                            for (int j = 0; j < list2.length(); j++) {
                                JSONObject obj2 = list2.getJSONObject(j);
                                ExpandableCheckModels ex2 = new ExpandableCheckModels();
                                ex2.title = obj2.getString("title");
                                ex2.id = obj2.getString("id");
                                child.add(ex2);
                            }
                            listDataChild.put(listDataHeader.get(listDataHeader.size() - 1), child); // Header, Child data
                        }
                    }
                }
                // Enabled even when json is null. A JSONException partway through leaves the title
                // disabled, with a partly built tree in place.
                tvCatTitle.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goods variant of Group: it uses userFunctionsGoods.Group() and the G collections, and resets
     * catg_id to "0".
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
                    JSONArray list = json.getJSONArray("list");
                    listDataHeaderG = new ArrayList<>();
                    listDataChildG = new HashMap<ExpandableCheckModels, List<ExpandableCheckModels>>();
                    listDataHeaderG.clear();
                    listDataChildG.clear();

                    ArrayList<ExpandableCheckModels> all = new ArrayList<>();
                    ExpandableCheckModels ex = new ExpandableCheckModels();
                    ex.title = "هیچکدام";
                    ex.id = "0";
                    ex.check = true;
                    all.add(ex);
                    listDataHeaderG.add(ex);
                    listDataChildG.put(listDataHeaderG.get(0), all); // Header, Child data
                    tvGoodsCatTitle.setText("هیچکدام");
                    catg_id = "0";

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        if (!obj.isNull("childs")) {
                            ExpandableCheckModels ex3 = new ExpandableCheckModels();
                            ex3.title = obj.getString("title");
                            listDataHeaderG.add(ex3);

                            List<ExpandableCheckModels> child = new ArrayList<ExpandableCheckModels>();
                            JSONArray list2 = obj.getJSONArray("childs");
                            for (int j = 0; j < list2.length(); j++) {
                                JSONObject obj2 = list2.getJSONObject(j);
                                ExpandableCheckModels ex2 = new ExpandableCheckModels();
                                ex2.title = obj2.getString("title");
                                ex2.id = obj2.getString("id");
                                child.add(ex2);
                            }
                            listDataChildG.put(listDataHeaderG.get(listDataHeaderG.size() - 1), child); // Header, Child data
                        }
                    }
                }
                tvGoodsCatTitle.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the customer form through userFunctions.CustomerReg with name, family name and mobile.
     * An exception in the call becomes a null result.
     */
    private class Register_Customer extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = userFunctions.CustomerReg(args[0], args[1], args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    String message = json.getString("message");
                    String err = json.getString("err");
                    // An "err" of "not" means success: the code-entry screen opens with the
                    // normalised mobile and form id "1", and this screen finishes. Any other value
                    // shows the server's "message". A missing "message" or "err" throws
                    // JSONException, which skips hiding the progress bar.
                    if ("not".equals(err)) {
                        Intent intent = new Intent(Activity_Register.this, Activity_Code.class);
                        intent.putExtra("mobile", userFunctions.toEnglishNumber(edtCustomerPhoneNumber.getText().toString()));
                        intent.putExtra("id", "1");
                        startActivity(intent);
                        finish();
                        pbC.setVisibility(View.INVISIBLE);
                    } else {
                        pbC.setVisibility(View.INVISIBLE);
                        userFunctions.toast(message);
                    }
                }
                // Hides the progress bar in every case that does not throw, including a null
                // response, where no message is shown.
                pbC.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the service-man form as a multipart request that can also carry a photo file.
     */
    private class Register_ServiceMan extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Builds the form fields from the eight positional args. The order used in the
            // register click listener must match these keys.
            Map<String, String> hashmap = new HashMap<String, String>();
            JSONObject response = null;
            try {
                hashmap.put("firstname", args[0]);
                hashmap.put("lastname", args[1]);
                hashmap.put("mobile", args[2]);
                hashmap.put("region", args[3]);
                hashmap.put("address", args[4]);
                hashmap.put("cat_id", args[5]);
                hashmap.put("goods_cat_id", args[6]);
                hashmap.put("telegram", args[7]);

                try {
                    // This is the same path that onActivityResult writes. When no picture was
                    // chosen the file is absent and the upload list stays empty, so only the text
                    // fields are sent.
                    String file_path = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/image_resized1.jpg";
                    File file = new File(file_path);
                    ArrayList<UploadModel> uploadArray = new ArrayList<>();
                    if (file.exists()) {
                        UploadModel upload = new UploadModel();
                        upload.name = "file_pic";
                        upload.fname = "pic1.jpg";
                        upload.path = file_path;
                        uploadArray.add(upload);
                    }
                    // Posts the fields and files to userFunctions.ServiceManRegister. Any
                    // exception leaves response null.
                    HttpFileUpload hfu = new HttpFileUpload(userFunctions.ServiceManRegister, hashmap, uploadArray);
                    response = hfu.Send_Now();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    String message = json.getString("message");
                    String err = json.getString("err");
                    // Same success test as the customer flow, with form id "2" passed to
                    // Activity_Code.
                    if ("not".equals(err)) {
                        Intent intent = new Intent(Activity_Register.this, Activity_Code.class);
                        intent.putExtra("mobile", userFunctions.toEnglishNumber(edtServiceManPhoneNumber.getText().toString()));
                        intent.putExtra("id", "2");
                        startActivity(intent);
                        finish();
                        pbSM.setVisibility(View.INVISIBLE);
                    } else {
                        pbSM.setVisibility(View.INVISIBLE);
                        userFunctions.toast(message);
                    }
                } else {
                    // A null response, from a failed or throwing send, gets a retry toast here,
                    // unlike the customer flow.
                    pbSM.setVisibility(View.INVISIBLE);
                    userFunctions.toast("لطفا مجددا ثبت نام را انتخاب نمایید");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Agreement prompt. Accept sets the check box and decline clears it, and both close the
     * dialog; cancelling leaves the box unchanged.
     */
    private void Dialog_register() {
        dialog_register.setContentView(R.layout.dialog_register);
        dialog_register.setCancelable(true);
        dialog_register.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btn_yes = (Button) dialog_register.findViewById(R.id.btn_ok);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check.setChecked(true);
                dialog_register.dismiss();
            }
        });
        Button btn_no = (Button) dialog_register.findViewById(R.id.btn_cancel);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check.setChecked(false);
                dialog_register.dismiss();
            }
        });
        dialog_register.show();
    }

    /**
     * Selects the first position whose adapter item id equals value and stops there; with no match
     * the selection is left as it is. The spinner's adapter must be a SimpleCursorAdapter, or the
     * cast throws ClassCastException.
     */
    public static void selectSpinnerItemByValue(Spinner spnr, long value) {
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) spnr
                .getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItemId(position) == value) {
                spnr.setSelection(position);
                return;
            }
        }
    }

    private static final int TAKE_PHOTO_CODE = 1;
    private Bitmap captureBmp;

    /**
     * Looks up the file-system path of a media Uri from its DATA column, reading the first row.
     * getColumnIndexOrThrow throws IllegalArgumentException when the provider has no such column.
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
     * Asks a camera app to write a full-size photo to the image.jpg from getTempFile; the result
     * returns under req_code, which callers pass as 2. From Nougat on, the Uri is a content Uri
     * from FileProvider with the package name as authority. Older versions get a plain file Uri.
     */
    private void takePhoto(int req_code) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI;
        if (Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT) {
            photoURI = FileProvider.getUriForFile(MyApplication.context, MyApplication.context.getApplicationContext()
                    .getPackageName(), getTempFile(getApplicationContext()));
        } else {
            photoURI = Uri.fromFile(getTempFile(getApplicationContext()));
        }

        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(takePhotoIntent, req_code);
    }

    /**
     * Opens a chooser for an image pick. The chosen Uri arrives in onActivityResult as
     * data.getData() under req_code, which callers pass as 1.
     */
    public void openGallery(int req_code) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,
                "Select file to upload "), req_code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed pick returns without touching the saved picture or the preview.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                // The picked image is read from its Uri through the content resolver, so a
                // provider without a file path (no media DATA column) works too.
                Uri selectedImageUri = data.getData();

                try {
                    captureBmp = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), selectedImageUri);
                    // Scales to exactly 800x600 whatever the source shape, so a 3000x4000 portrait
                    // becomes 800 wide and 600 high, stretched.
                    captureBmp = Bitmap.createScaledBitmap(captureBmp, 800, 600, true);

                    // The gallery and camera paths write to one fixed file. Each new picture
                    // replaces the previous one, and Register_ServiceMan uploads whichever was
                    // written last.
                    // makes the folder too, which a gallery pick has not made
                    getTempFile(getApplicationContext());
                    File file_resized = new File(Environment
                            .getExternalStorageDirectory()
                            + "/"
                            + this.getPackageName()
                            + "/", "image_resized1.jpg");
                    FileOutputStream fOut;
                    try {
                        fOut = new FileOutputStream(file_resized);
                        // JPEG quality 60 overwrites any earlier image_resized1.jpg. A write
                        // failure is only logged, and the decode below then reads whatever file is
                        // there, or yields null.
                        captureBmp.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The saved file is decoded twice, once for the view and once for the copy
                    // onResume reads, so both show the compressed result rather than captureBmp.
                    imgServiceManSource.setImageBitmap((BitmapFactory.decodeFile(file_resized
                            .getAbsolutePath())));
                    MyApplication.image1 = (BitmapFactory.decodeFile(file_resized
                            .getAbsolutePath()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == 2) {
                // The photo is read back from the file that takePhoto passed as EXTRA_OUTPUT, not
                // from the result Intent.
                File file = getTempFile(getApplicationContext());
                try {
                    int rotate = 0;
                    // EXIF is read from the full-size file, since the scaled bitmap keeps no
                    // orientation tag.
                    ExifInterface ei = new ExifInterface(file.getAbsolutePath());
                    int orientation = ei.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    // Flipped or transverse orientation values fall through with rotate 0, so only
                    // the plain 90, 180 and 270 rotations are corrected.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }

                    // Example: an EXIF value of ROTATE_270 gives rotate 270, so the matrix turns
                    // the bitmap by 270 degrees when the copy below is made.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);

                    captureBmp = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), Uri.fromFile(file));
                    // Scales the whole photo to 800x600, as the gallery path does, then applies the
                    // EXIF rotation. A photo tagged ROTATE_90 becomes a 600x800 bitmap.
                    captureBmp = Bitmap.createScaledBitmap(captureBmp, 800, 600, true);
                    captureBmp = Bitmap.createBitmap(captureBmp, 0, 0, 800, 600, matrix, true);


                    File file_resized = new File(Environment
                            .getExternalStorageDirectory()
                            + "/"
                            + this.getPackageName()
                            + "/", "image_resized1.jpg");
                    FileOutputStream fOut;
                    try {
                        fOut = new FileOutputStream(file_resized);
                        captureBmp.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                        fOut.flush();
                        fOut.close();

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    imgServiceManSource.setImageBitmap((BitmapFactory.decodeFile(file_resized
                            .getAbsolutePath())));

                    MyApplication.image1 = (BitmapFactory.decodeFile(file_resized
                            .getAbsolutePath()));

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns image.jpg inside a folder named after the package at the external storage root,
     * making the folder first if it is missing. mkdir creates only one level, and a failed mkdir
     * shows up later as a failed write to the file.
     */
    private File getTempFile(Context context) {
        File path = new File(Environment.getExternalStorageDirectory(),
                context.getPackageName() + "");
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "image.jpg");
    }

}
