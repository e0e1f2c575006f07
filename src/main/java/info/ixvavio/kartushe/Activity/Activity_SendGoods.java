/*
 * Shows a form for requesting goods and posts it with HttpFileUpload. The form holds a title, a
 * description, an address, a category and a region chosen from expandable dialogs, urgency and
 * type radio buttons, two contact checkboxes and up to three pictures. onCreate wires the views
 * and starts the Region and Group tasks, whose JSON fills the header, child and flat id lists that
 * the two dialogs read; Region then starts PShowS to preselect the user's own region. Each picture
 * slot goes from gallery or camera to the crop activity and back to onActivityResult, which saves
 * a full JPEG whose name Request uploads and a thumbnail kept in MyApplication for onResume.
 * MyApplication.reqCode carries the slot across those steps, so every pick must set it.
 */
package info.ixvavio.kartushe.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import info.ixvavio.kartushe.Adapters.ExpandableListAdapter;
import info.ixvavio.kartushe.Fragment.DrawAllFrag;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.HttpFileUpload;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
import info.ixvavio.kartushe.Models.UploadModel;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rebus.bottomdialog.BottomDialog;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Extends DrawAllFrag, whose drawerLayout receives this screen's inflated layout in onCreate
 * instead of a setContentView call.
 */
public class Activity_SendGoods extends DrawAllFrag {

    /**
     * Request code for the storage permission prompt. It has the same value as the gallery pick
     * for slot one, but the two do not mix: permission answers arrive in
     * onRequestPermissionsResult and pick results in onActivityResult.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Character pool for CreateRandomFileName. Its length, 16, sets how many prefixes are
     * possible.
     */
    String RandomFileNameLetters = "ABCDEFGHIJKLMNOP";
    /**
     * Second-level spinners, given a new adapter each time spRegion or spGroup changes selection.
     */
    Spinner spRegionSub, spGroupSub;
    Random random;
    /**
     * Full-screen dialogs for the category and region trees, created once in onCreate; each gets
     * its content view and adapter again every time it opens.
     */
    Dialog dialog_category, dialog_rcategory;
    TextView tvCatTitle, tvRegionCatTitle;
    LinearLayout progress;
    /**
     * Round views for picture slots one to three. Each click picks a gallery and camera
     * request-code pair, and a crop result puts a 400 by 400 thumbnail into the matching view.
     */
    CircleImageView imgReqPic1, imgReqPic2, imgReqPic3;
    ArrayAdapter adapterRegion, adapterRegionSub, adapterGroup, adapterGroupSub;
    List<String> ldRegion = new ArrayList<>();
    List<String> ldRegionId = new ArrayList<>();
    /**
     * ldRegionSub, ldRegParent and ldRegSubid are parallel: index i holds one sub-region's title,
     * its parent id and its own id. ldRegSubTitle and ldRegSubids hold only the entries under the
     * region selected in spRegion.
     */
    List<String> ldRegionSub = new ArrayList<>();
    List<String> ldRegParent = new ArrayList<>();
    List<String> ldRegSubTitle = new ArrayList<>();
    List<String> ldRegSubid = new ArrayList<>();
    List<String> ldRegSubids = new ArrayList<>();
    List<String> ldGroup = new ArrayList<>();
    List<String> ldGroupId = new ArrayList<>();
    /**
     * Same layout as the region lists: ldGroupSub, ldGpParent and ldGpSubid are parallel by index,
     * and ldGpSubTitle and ldGpSubids hold the subset under the selected group.
     */
    List<String> ldGroupSub = new ArrayList<>();
    List<String> ldGpParent = new ArrayList<>();
    List<String> ldGpSubTitle = new ArrayList<>();
    List<String> ldGpSubid = new ArrayList<>();
    List<String> ldGpSubids = new ArrayList<>();
    RadioButton smTime1, smTime2, smType1, smType2;
    /**
     * Sent as goods_immediate and goods_type. The defaults equal what smTime1 and smType1 set, and
     * each radio listener writes only on becoming checked, so each field holds the value of the
     * button checked last.
     */
    String time = "1";
    String type = "1";
    CheckBox cbPhone, cbTelegram;
    int rsubid;
    private DatabaseHandler db;
    private SessionManager session;
    /**
     * Read from the local user row under key person_username and sent as user_seckey and to
     * PShowS; it stays null when no session is logged in.
     */
    private String user_id;
    private UserFunctions userFunctions;
    private UserFunctionsGoods userFunctionsGoods;
    private ImageView imgCustomerSendProject;
    /**
     * Scratch bitmaps for the latest crop: captureBmp is the full-size copy written for upload,
     * captureBmp2 the 400 by 400 thumbnail.
     */
    private Bitmap captureBmp;
    private Bitmap captureBmp2;
    private ProgressBar pbsp;
    private EditText edtCustomerProjectAddress;
    private EditText edtCustomerProjectDescription;
    private EditText edtCustomerProjectDay;
    private EditText edtCustomerProjectPhone;
    private EditText edtCustomerProjectTelegram;
    private EditText edtCustomerProjectTitle;

    /**
     * Picture-source sheet used on Lollipop and later; each image click builds a new one.
     */
    BottomDialog dialog;

    /**
     * The MyApplication bitmap fields are static, so they outlive this instance; reading them here
     * lets a recreated or resumed screen show the pictures already picked. Slots never filled keep
     * the layout's image.
     */
    @Override
    protected void onResume() {
        NotificationUtils.clearNotifications();
        if (MyApplication.image1 != null) {
            imgReqPic1.setImageBitmap(MyApplication.image1);
        }
        if (MyApplication.image2 != null) {
            imgReqPic2.setImageBitmap(MyApplication.image2);
        }
        if (MyApplication.image3 != null) {
            imgReqPic3.setImageBitmap(MyApplication.image3);
        }
        super.onResume();
    }

    /**
     * Searchable spinners whose selection listeners refill spGroupSub and spRegionSub.
     */
    SearchableSpinner spGroup;

    SearchableSpinner spRegion;

    /**
     * Queries the content URI for the media DATA column and returns the first row's value.
     * getColumnIndexOrThrow throws IllegalArgumentException when the provider has no such column.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Handles both legs of a picture pick. Results for codes 1 to 6 start the crop activity; the
     * crop result, code 203, is saved into the slot named by MyApplication.reqCode, since the crop
     * intent carries no slot of its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Operation on the currently selected image file
        if (resultCode == RESULT_OK) {
            // Odd codes are gallery picks, whose chosen image URI comes back in the result intent.
            // Example: slot two's gallery code is 3, so data.getData() is what gets cropped.
            if ((requestCode == 1) || (requestCode == 3) || (requestCode == 5)) {
                Uri contentUri = data.getData();
                // Every slot crops with the same settings: a fixed 4:3 frame, no flipping, auto
                // zoom, results held between 400x200 and 3048x2440, and a requested output size of
                // 1856x1310.
                CropImage.activity(contentUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAllowFlipping(false)
                        .setAutoZoomEnabled(true)
                        .setFixAspectRatio(true)
                        .setAspectRatio(4, 3)
                        .setMaxCropResultSize(3048, 2440)
                        .setMinCropResultSize(400, 200)
                        .setRequestedSize(1856, 1310)
                        .start(this);
            } else if ((requestCode == 2) || (requestCode == 4) || (requestCode == 6)) {
                // Even codes are camera shots. The camera wrote into the file that takePhoto
                // passed as EXTRA_OUTPUT, so that shared file is read back rather than the result
                // intent.
                File file = getTempFile(getApplicationContext());
                Uri contentUri = Uri.fromFile(file);
                CropImage.activity(contentUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAllowFlipping(false)
                        .setAutoZoomEnabled(true)
                        .setFixAspectRatio(true)
                        .setAspectRatio(4, 3)
                        .setMaxCropResultSize(3048, 2440)
                        .setMinCropResultSize(400, 200)
                        .setRequestedSize(1856, 1310)
                        .start(this);
            }
        }

        // 203 is the crop library's activity request code. This check sits outside the RESULT_OK
        // block above because a failed crop comes back with the library's own error result code.
        if(requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // makes the pictures folder too, which a gallery pick has not made
                getTempFile(getApplicationContext());
                try {
                    // reqCode 1 or 2 means slot one. The cropped image is read twice: one copy
                    // stays at its own size and the other is scaled to 400 by 400 for the round
                    // view.
                    if ((MyApplication.reqCode == 1) || (MyApplication.reqCode == 2)) {
                        captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp2 = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp = Bitmap.createScaledBitmap(captureBmp, captureBmp.getWidth(), captureBmp.getHeight(), true);
                        captureBmp2 = Bitmap.createScaledBitmap(captureBmp2, 400, 400, true);
                        // The random five-letter prefix, for example KPBFA followed by
                        // image_resized.jpg, makes it unlikely that a later pick reuses a name.
                        // Request uploads this name as goods_pic1 and deletes the file after a
                        // successful send.
                        MyApplication.Pic1SavePathInDevice = "" + (CreateRandomFileName(5)) + "image_resized.jpg";
                        // Both files go in the package-named folder on external storage that
                        // getTempFile creates, the same folder Request builds its paths from.
                        File file_resized = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), MyApplication.Pic1SavePathInDevice);
                        File file_resized2 = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), "" + (CreateRandomFileName(5)) + "image_resized11.jpg");

                        try {
                            // Writes both bitmaps as JPEG at quality 50. A failure here is only
                            // logged; the thumbnail decode below then returns null, which clears
                            // the view.
                            FileOutputStream fOut = new FileOutputStream(file_resized);
                            FileOutputStream fOut2 = new FileOutputStream(file_resized2);
                            captureBmp.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                            captureBmp2.compress(Bitmap.CompressFormat.JPEG, 50, fOut2);
                            fOut.flush();
                            fOut.close();
                            fOut2.flush();
                            fOut2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The thumbnail is decoded from the file just written, once for the view
                        // and once for MyApplication.image1, which onResume puts back.
                        imgReqPic1.setImageBitmap(BitmapFactory.decodeFile(file_resized2.getAbsolutePath()));
                        MyApplication.image1 = BitmapFactory.decodeFile(file_resized2.getAbsolutePath());
                    } else if ((MyApplication.reqCode == 3) || (MyApplication.reqCode == 4)) {
                        captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp2 = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp = Bitmap.createScaledBitmap(captureBmp, captureBmp.getWidth(), captureBmp.getHeight(), true);
                        captureBmp2 = Bitmap.createScaledBitmap(captureBmp2, 400, 400, true);
                        MyApplication.Pic2SavePathInDevice = "" + (CreateRandomFileName(5)) + "image_resized2.jpg";
                        File file_resized = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), MyApplication.Pic2SavePathInDevice);
                        File file_resized2 = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), "" + (CreateRandomFileName(5)) + "image_resized22.jpg");

                        try {
                            FileOutputStream fOut = new FileOutputStream(file_resized);
                            FileOutputStream fOut2 = new FileOutputStream(file_resized2);
                            captureBmp.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                            captureBmp2.compress(Bitmap.CompressFormat.JPEG, 50, fOut2);
                            fOut.flush();
                            fOut.close();
                            fOut2.flush();
                            fOut2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imgReqPic2.setImageBitmap(BitmapFactory.decodeFile(file_resized2.getAbsolutePath()));
                        MyApplication.image2 = BitmapFactory.decodeFile(file_resized2.getAbsolutePath());
                    } else if ((MyApplication.reqCode == 5) || (MyApplication.reqCode == 6)) {
                        captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp2 = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp = Bitmap.createScaledBitmap(captureBmp, captureBmp.getWidth(), captureBmp.getHeight(), true);
                        captureBmp2 = Bitmap.createScaledBitmap(captureBmp2, 400, 400, true);
                        MyApplication.Pic3SavePathInDevice = "" + (CreateRandomFileName(5)) + "image_resized3.jpg";
                        File file_resized = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), MyApplication.Pic3SavePathInDevice);
                        File file_resized2 = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), "" + (CreateRandomFileName(5)) + "image_resized33.jpg");

                        try {
                            FileOutputStream fOut = new FileOutputStream(file_resized);
                            FileOutputStream fOut2 = new FileOutputStream(file_resized2);
                            captureBmp.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                            captureBmp2.compress(Bitmap.CompressFormat.JPEG, 50, fOut2);
                            fOut.flush();
                            fOut.close();
                            fOut2.flush();
                            fOut2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imgReqPic3.setImageBitmap(BitmapFactory.decodeFile(file_resized2.getAbsolutePath()));
                        MyApplication.image3 = BitmapFactory.decodeFile(file_resized2.getAbsolutePath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Opens a chooser over any app that can pick an image. req_code comes back in onActivityResult
     * and marks the pick as a gallery pick for one slot.
     */
    public void openGallery(int req_code) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "عکس مورد نظر را انتخاب نمایید "), req_code);
    }
    /**
     * Starts the camera, telling it to write into the shared temp file. From Android N a file URI
     * handed to another app throws FileUriExposedException, so a FileProvider content URI is used
     * there, with the package name as its authority.
     */
    private void takePhoto(int req_code) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI;
        if (Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT) {
            photoURI = FileProvider.getUriForFile(MyApplication.context,
                    MyApplication.context.getApplicationContext()
                            .getPackageName(),
                    getTempFile(getApplicationContext()));
        } else {
            photoURI = Uri.fromFile(getTempFile(getApplicationContext()));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, req_code);
    }

    /**
     * Every call yields the same path, so all three slots share one camera file and each new shot
     * replaces the last. It creates the folder when missing; mkdir makes only that one level,
     * directly under the storage root.
     */
    private File getTempFile(Context context) {
        // Camera output file imagep.jpg in the app folder on external storage
        final File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "image" + "p" + ".jpg");
    }

    /**
     * Builds a name prefix of the given length, drawing each character at random from
     * RandomFileNameLetters. With 16 letters and length 5 there are 16^5 = 1,048,576 possible
     * prefixes. random is created in onCreate, so this must not run before that.
     */
    public String CreateRandomFileName(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        int i = 0;
        while (i < length) {
            stringBuilder.append(RandomFileNameLetters.charAt(random.nextInt(RandomFileNameLetters.length())));
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Adapters for the category and region dialogs, built again on each open from the header and
     * child fields current at that moment.
     */
    ExpandableListAdapter listAdapter;
    ExpandableListAdapter listAdapterr;
    ExpandableListView expListView, expListViewr;
    /**
     * listDataHeader holds group titles in server order and listDataChild maps each title to its
     * child titles; the R versions hold the same for regions.
     */
    List<String> listDataHeader = new ArrayList<>();
    List<String> listDataHeaderR = new ArrayList<>();
    HashMap<String, List<String>> listDataChild = new HashMap<>();
    HashMap<String, List<String>> listDataChildR = new HashMap<>();

    /**
     * Flat lists of every child, group after group, with id and title at the same index. Selection
     * in the dialogs and preselection after loading go through these.
     */
    List<String> listDataHeaderTitle = new ArrayList<>();
    List<String> listDataHeaderId = new ArrayList<>();

    List<String> listDataHeaderTitleR = new ArrayList<>();
    List<String> listDataHeaderIdR = new ArrayList<>();

    /**
     * Chosen category and region ids, empty until a list loads or the user picks. Sending is
     * refused while cat_id is empty; catr_id is sent as it stands.
     */
    String cat_id = "", catr_id = "";

    /**
     * Opens the category tree. It reads listDataHeader and listDataChild only when opened, so a
     * list rebuilt by Group shows on the next open.
     */
    private void Dialog_category() {
        dialog_category.setContentView(R.layout.dialog_category);
        dialog_category.setCancelable(true);
        dialog_category.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        expListView = (ExpandableListView) dialog_category.findViewById(R.id.lvExp);
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Shows the clicked child's title at once, before its id has been found.
                tvCatTitle.setText(
                        listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition)
                );
                // Matches the title against the flat list, ignoring case. The loop does not stop
                // at a hit, so with repeated titles the last match sets cat_id; with no match,
                // cat_id keeps its old value and the dialog stays open.
                for (int i = 0; i < listDataHeaderTitle.size(); i++) {
                    if (listDataHeaderTitle.get(i).equalsIgnoreCase(
                            listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition)
                    )) {
                        cat_id = listDataHeaderId.get(i);
                        dialog_category.dismiss();
                    }
                }
                // Returning false leaves the click unconsumed, so the list still runs its own
                // click handling.
                return false;
            }
        });
        dialog_category.show();
    }
    /**
     * Same as Dialog_category but for regions, and it finds the id from the child's position
     * rather than from its title.
     */
    private void Dialog_rcategory() {
        dialog_rcategory.setContentView(R.layout.dialog_category);
        dialog_rcategory.setCancelable(true);
        dialog_rcategory.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        expListViewr = (ExpandableListView) dialog_rcategory.findViewById(R.id.lvExp);
        listAdapterr = new ExpandableListAdapter(this, listDataHeaderR, listDataChildR);
        expListViewr.setAdapter(listAdapterr);
        expListViewr.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                tvRegionCatTitle.setText(
                        listDataChildR.get(listDataHeaderR.get(groupPosition)).get(childPosition)
                );
                // The flat id list holds the children group after group; titles may repeat.
                catr_id = listDataHeaderIdR.get(listAdapterr.flatChildPosition(groupPosition, childPosition));
                dialog_rcategory.dismiss();
                return false;
            }
        });

        dialog_rcategory.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is added at index 0 of the inherited drawerLayout, since DrawerLayout expects
        // its main content as the first child. Every findViewById below relies on this view being
        // attached first.
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.layout_send_goods, null, false);
        drawerLayout.addView(activityView, 0);

        userFunctionsGoods = new UserFunctionsGoods(Activity_SendGoods.this);
        userFunctions = new UserFunctions(this);
        MyApplication.currentActivity = this;
        // random must exist before any crop result reaches CreateRandomFileName.
        random = new Random();

        // Both dialogs use the ProgressDialog style; their content is set each time they open.
        dialog_category = new Dialog(this, R.style.ProgressDialog);
        tvCatTitle = (TextView) findViewById(R.id.tvCatTitle);
        tvCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_category();
            }
        });
        progress = (LinearLayout) findViewById(R.id.progress);

        // The progress block stays visible until Group finishes parsing a category list.
        progress.setVisibility(View.VISIBLE);

        dialog_rcategory = new Dialog(this, R.style.ProgressDialog);
        tvRegionCatTitle = (TextView) findViewById(R.id.tvRegionCatTitle);
        tvRegionCatTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_rcategory();
            }
        });

        db = new DatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Without a logged-in session user_id stays null, and that null is what PShowS and Request
        // receive.
        if (session.isLoggedIn()) {

            HashMap<String, String> user = db.getUserDetails();
            user_id = user.get("person_username");

        }
        // Reports this screen to Firebase Analytics under the class's simple name.
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);

        smTime1 = (RadioButton) findViewById(R.id.smTime1);
        smTime2 = (RadioButton) findViewById(R.id.smTime2);
        smType1 = (RadioButton) findViewById(R.id.smType1);
        smType2 = (RadioButton) findViewById(R.id.smType2);

        // Each radio listener writes only when its button turns checked; unchecking is ignored
        // because the newly checked button writes its own value.
        smTime1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    time = "1";
                }
            }
        });

        smTime2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    time = "2";
                }
            }
        });

        smType1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    type = "1";
                }
            }
        });

        smType2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    type = "2";
                }
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvTitle.setText("درخواست کالا");

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both searchable spinners get a title and a positive-button label for their search
        // dialog.
        spGroup = (SearchableSpinner) findViewById(R.id.spGroup);
        spGroupSub = (Spinner) findViewById(R.id.spGroupSub);
        spRegion = (SearchableSpinner) findViewById(R.id.spRegion);
        spGroup.setTitle("انتخاب گروه");
        spGroup.setPositiveButton("تایید");
        spRegion.setTitle("شهر");
        spRegion.setPositiveButton("تایید");

        spRegionSub = (Spinner) findViewById(R.id.spRegionSub);
        imgCustomerSendProject = (ImageView) findViewById(R.id.imgCustomerSendProject);
        // Sending stays disabled until Group loads at least one category, which also gives cat_id
        // its first value.
        imgCustomerSendProject.setEnabled(false);

        // Both lists are fetched only when a connection is reported; offline, the dialogs stay
        // empty and the progress block stays shown.
        if (userFunctionsGoods.isConnectingToInternet()) {
            new Region().execute();
        }
        if (userFunctionsGoods.isConnectingToInternet()) {
            new Group().execute();
        }

        adapterRegion = new ArrayAdapter<String>(this, R.layout.item_spinner, ldRegion);
        adapterRegion.setDropDownViewResource(R.layout.item_dropdown_spinner);

        adapterGroup = new ArrayAdapter<String>(this, R.layout.item_spinner, ldGroup);
        adapterGroup.setDropDownViewResource(R.layout.item_dropdown_spinner);

        // Refills spRegionSub with the sub-regions whose parent id equals the selected region's
        // id, compared as integers so "07" matches "7". Example: if ldRegionId at the chosen
        // position is 12, every index whose ldRegParent parses to 12 adds its title and id. A
        // non-numeric id throws NumberFormatException.
        spRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Cleared first so the new region's children replace the previous ones instead of
                // adding to them.
                ldRegSubTitle.clear();
                ldRegSubids.clear();

                int a = spRegion.getSelectedItemPosition();

                for (int is = 0; is < ldRegionSub.size(); ++is) {
                    if (Integer.parseInt(ldRegParent.get(is)) == Integer.parseInt(ldRegionId.get(a))) {
                        ldRegSubTitle.add(ldRegionSub.get(is));
                        ldRegSubids.add(ldRegSubid.get(is));
                    }
                }

                // A new adapter is set on each change so the spinner shows the refilled list.
                adapterRegionSub = new ArrayAdapter<String>(Activity_SendGoods.this, R.layout.item_spinner, ldRegSubTitle);
                adapterRegionSub.setDropDownViewResource(R.layout.item_dropdown_spinner);

                spRegionSub.setAdapter(adapterRegionSub);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        imgReqPic1 = (CircleImageView) findViewById(R.id.imgReqPic1);
        imgReqPic2 = (CircleImageView) findViewById(R.id.imgReqPic2);
        imgReqPic3 = (CircleImageView) findViewById(R.id.imgReqPic3);

        // Slot one uses 1 for gallery and 2 for camera; slots two and three use 3 and 4, and 5 and
        // 6. The storage permission is checked first because the pictures are written to external
        // storage. Below Lollipop an AlertDialog offers the two sources, otherwise a BottomDialog
        // built from menu_main.
        imgReqPic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermission()) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        new AlertDialog.Builder(Activity_SendGoods.this)
                                .setTitle("ارسال عکس:")
                                .setNegativeButton("گالری", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openGallery(1);
                                        // reqCode is set after the start call but still before the
                                        // result, which Android delivers later on the main thread;
                                        // the crop step reads it to find the slot.
                                        MyApplication.reqCode = 1;
                                    }
                                })
                                .setNeutralButton("دوربین", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        takePhoto(2);
                                        MyApplication.reqCode = 2;
                                    }
                                })
                                .show();
                    } else {
                        dialog = new BottomDialog(Activity_SendGoods.this);
                        dialog.title("ارسال عکس :");
                        dialog.canceledOnTouchOutside(true);
                        dialog.cancelable(true);
                        dialog.inflateMenu(R.menu.menu_main);
                        dialog.setOnItemSelectedListener(new BottomDialog.OnItemSelectedListener() {
                            @Override
                            public boolean onItemSelected(int id) {
                                switch (id) {
                                    case R.id.get_pic_liberary:
                                        openGallery(1);
                                        MyApplication.reqCode = 1;
                                        return true;
                                    case R.id.get_pic_camera:
                                        takePhoto(2);
                                        MyApplication.reqCode = 2;
                                        return true;
                                }
                                // Any other menu id is left unhandled.
                                return false;
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // Only the prompt is shown here; after a grant nothing is started, so the user
                    // taps the image again to pick.
                    requestPermission();
                }
            }
        });
        // Slot two: the same flow as slot one with gallery code 3 and camera code 4.
        imgReqPic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermission()) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        new AlertDialog.Builder(Activity_SendGoods.this)
                                .setTitle("ارسال عکس:")
                                .setNegativeButton("گالری", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openGallery(3);
                                        MyApplication.reqCode = 3;
                                    }
                                })
                                .setNeutralButton("دوربین", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        takePhoto(4);
                                        MyApplication.reqCode = 4;
                                    }
                                })
                                .show();
                    } else {
                        dialog = new BottomDialog(Activity_SendGoods.this);
                        dialog.title("ارسال عکس :");
                        dialog.canceledOnTouchOutside(true);
                        dialog.cancelable(true);
                        dialog.inflateMenu(R.menu.menu_main);
                        dialog.setOnItemSelectedListener(new BottomDialog.OnItemSelectedListener() {
                            @Override
                            public boolean onItemSelected(int id) {
                                switch (id) {
                                    case R.id.get_pic_liberary:
                                        openGallery(3);
                                        MyApplication.reqCode = 3;
                                        return true;
                                    case R.id.get_pic_camera:
                                        takePhoto(4);
                                        MyApplication.reqCode = 4;
                                        return true;
                                }
                                return false;
                            }
                        });
                        dialog.show();
                    }
                } else {
                    requestPermission();
                }

            }
        });
        // Slot three: the same flow as slot one with gallery code 5 and camera code 6.
        imgReqPic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermission()) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        new AlertDialog.Builder(Activity_SendGoods.this)
                                .setTitle("ارسال عکس:")
                                .setNegativeButton("گالری", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openGallery(5);
                                        MyApplication.reqCode = 5;
                                    }
                                })
                                .setNeutralButton("دوربین", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        takePhoto(6);
                                        MyApplication.reqCode = 6;
                                    }
                                })
                                .show();
                    } else {
                        dialog = new BottomDialog(Activity_SendGoods.this);
                        dialog.title("ارسال عکس :");
                        dialog.canceledOnTouchOutside(true);
                        dialog.cancelable(true);
                        dialog.inflateMenu(R.menu.menu_main);
                        dialog.setOnItemSelectedListener(new BottomDialog.OnItemSelectedListener() {
                            @Override
                            public boolean onItemSelected(int id) {
                                switch (id) {
                                    case R.id.get_pic_liberary:
                                        openGallery(5);
                                        MyApplication.reqCode = 5;
                                        return true;
                                    case R.id.get_pic_camera:
                                        takePhoto(6);
                                        MyApplication.reqCode = 6;
                                        return true;
                                }
                                return false;
                            }
                        });
                        dialog.show();
                    }
                } else {
                    requestPermission();
                }
            }
        });
        // Same filtering as the region listener: the sub spinner gets the groups whose ldGpParent
        // parses to the same integer as the selected entry of ldGroupId.
        spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ldGpSubTitle.clear();
                ldGpSubids.clear();

                int a = spGroup.getSelectedItemPosition();

                for (int is = 0; is < ldGroupSub.size(); ++is) {
                    if (Integer.parseInt(ldGpParent.get(is)) == Integer.parseInt(ldGroupId.get(a))) {
                        ldGpSubTitle.add(ldGroupSub.get(is));
                        ldGpSubids.add(ldGpSubid.get(is));
                    }
                }

                adapterGroupSub = new ArrayAdapter<String>(Activity_SendGoods.this, R.layout.item_spinner, ldGpSubTitle);
                adapterGroupSub.setDropDownViewResource(R.layout.item_dropdown_spinner);

                spGroupSub.setAdapter(adapterGroupSub);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // All three help icons open the same help screen.
        findViewById(R.id.imgHelp1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Activity_SendGoods.this, Activity_TusheHelp.class));
            }
        });
        findViewById(R.id.imgHelp2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Activity_SendGoods.this, Activity_TusheHelp.class));
            }
        });
        findViewById(R.id.imgHelp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Activity_SendGoods.this, Activity_TusheHelp.class));
            }
        });

        edtCustomerProjectTitle = (EditText) findViewById(R.id.edtCustomerProjectTitle);
        edtCustomerProjectDescription = (EditText) findViewById(R.id.edtCustomerProjectDescription);
        edtCustomerProjectAddress = (EditText) findViewById(R.id.edtCustomerProjectAddress);
        edtCustomerProjectDay = (EditText) findViewById(R.id.edtCustomerProjectDay);

        edtCustomerProjectTelegram = (EditText) findViewById(R.id.edtCustomerProjectTelegram);
        edtCustomerProjectPhone = (EditText) findViewById(R.id.edtCustomerProjectPhone);
        cbPhone = (CheckBox) findViewById(R.id.cbPhone);
        cbTelegram = (CheckBox) findViewById(R.id.cbTelegram);

        pbsp = (ProgressBar) findViewById(R.id.pbsp);

        // Checks title, description, address and category in that order and stops at the first one
        // missing, marking the field where there is one and showing a toast.
        imgCustomerSendProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtCustomerProjectTitle.getText().toString().isEmpty()) {
                    edtCustomerProjectTitle.setError("پر کردن این فیلد الزامیست");
                    userFunctions.toast("عنوان درخواست  را وارد نمایید");
                } else if (edtCustomerProjectDescription.getText().toString().isEmpty()) {
                    edtCustomerProjectDescription.setError("پر کردن این فیلد الزامیست");
                    userFunctions.toast("متن درخواست  را وارد نمایید");
                } else if (edtCustomerProjectAddress.getText().toString().isEmpty()) {
                    edtCustomerProjectAddress.setError("پر کردن این فیلد الزامیست");
                    userFunctions.toast("آدرس را وارد نمایید");
                } else if ("".equals(cat_id)) {
                    userFunctions.toast("گروه مورد نظر را وارد نمایید");
                } else {
                    // The progress bar is shown before the connection check; Request.onPostExecute
                    // hides it again.
                    pbsp.setVisibility(View.VISIBLE);
                    if (userFunctionsGoods.isConnectingToInternet()) {
                        // These ten values must stay in the order of the args indexes in
                        // Request.doInBackground. Checkboxes are sent as "1" or "0", and time and
                        // type as set by the radio buttons. catr_id may still be empty, since
                        // region is not checked above. The button waits for the reply, so one tap
                        // sends one request.
                        imgCustomerSendProject.setEnabled(false);
                        new Request().execute(edtCustomerProjectTitle.getText().toString()
                                , cat_id
                                , edtCustomerProjectDescription.getText().toString()
                                , user_id
                                , catr_id
                                , edtCustomerProjectAddress.getText().toString()
                                , cbTelegram.isChecked() ? "1" : "0"
                                , cbPhone.isChecked() ? "1" : "0"
                                , time
                                , type
                        );
                    }
                }
            }
        });
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted; every picture click tests it before
     * offering a source.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Shows the system prompt; the answer arrives in onRequestPermissionsResult with
     * RequestPermissionCode.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    /**
     * Reads whether the first permission was granted into a local. An empty grantResults, which
     * Android sends when the prompt is interrupted, is skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case RequestPermissionCode:
                if (grantResults.length > 0) {

                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;

        }
    }

    /**
     * Fetches the category tree through userFunctionsGoods.Group() on a background thread. Any
     * exception there becomes a null result, which onPostExecute ignores.
     */
    private class Group extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json_user = null;
            try {
                json_user = userFunctionsGoods.Group();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json_user;
        }

        @Override
        protected void onPostExecute(JSONObject json) {


            // Parses list into headers, child titles and the flat id and title lists. Only entries
            // with a non-null childs array become headers. Example: [{title A, childs [{id 3,
            // title x}, {id 9, title y}]}, {title B, childs null}] gives header A with children x
            // and y, ids 3 and 9, and preselects cat_id 3 with x shown.
            if (json != null) {
                try {
                    // Disabled while the lists are rebuilt so the dialog cannot open on a
                    // half-filled list.
                    tvCatTitle.setEnabled(false);
                    JSONArray json_array = json.getJSONArray("list");
                    // New objects replace the header and child fields, which Dialog_category reads
                    // on each open; the flat id and title lists are cleared in place instead.
                    listDataHeader = new ArrayList<>();
                    listDataChild = new HashMap<>();
                    listDataHeader.clear();
                    listDataChild.clear();
                    listDataHeaderId.clear();
                    listDataHeaderTitle.clear();

                    JSONObject json_arr;
                    for (int i = 0; i < json_array.length(); i++) {
                        json_arr = json_array.getJSONObject(i);

                        if (!json_arr.isNull("childs")) {
                            listDataHeader.add(json_arr.getString("title"));
                            List<String> child = new ArrayList<>();

                            JSONArray json_array2 = json_arr.getJSONArray("childs");
                            JSONObject json_arr2;
                            for (int j = 0; j < json_array2.length(); j++) {

                                json_arr2 = json_array2.getJSONObject(j);
                                child.add(json_arr2.getString("title"));
                                listDataHeaderId.add(json_arr2.getString("id"));
                                listDataHeaderTitle.add(json_arr2.getString("title"));
                            }
                            // Headers are map keys, so two groups with the same title share
                            // whichever child list was put last.
                            listDataChild.put(listDataHeader.get(listDataHeader.size() - 1), child);
                        }
                    }

                    // Preselects the first child and enables sending only when at least one child
                    // exists.
                    if (listDataHeaderId.size() > 0) {
                        int d = 0;
                        cat_id = listDataHeaderId.get(d);
                        tvCatTitle.setText(listDataHeaderTitle.get(d));
                        imgCustomerSendProject.setEnabled(true);
                    }
                    tvCatTitle.setEnabled(true);
                    // Hidden only after a parse without JSONException; on a parse failure the
                    // progress block stays visible and the title stays disabled.
                    progress.setVisibility(View.GONE);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the profile for the given user id and, when its region matches a loaded region id,
     * shows that region as chosen.
     */
    private class PShowS extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
            if (json != null) {
                try {
                    JSONObject json_arr = json.getJSONObject("list");
                    // Scans the flat region ids for the profile's region; id and title share an
                    // index, so the title at the hit is shown. With no match, the first region
                    // chosen by Region stays.
                    if (listDataHeaderIdR.size() > 0) {
                        for (int i = 0; i < listDataHeaderIdR.size(); i++) {
                            if (json_arr.getString("region").equals(listDataHeaderIdR.get(i))) {
                                catr_id = json_arr.getString("region");
                                tvRegionCatTitle.setText(listDataHeaderTitleR.get(i));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the region tree through userFunctionsGoods.Region(); an exception there becomes a
     * null result.
     */
    private class Region extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json_user = null;
            try {
                json_user = userFunctionsGoods.Region();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json_user;
        }

        /**
         * Parses the region list the same way Group parses categories, preselecting the first
         * child, but does not touch the send button or the progress block.
         */
        @Override
        protected void onPostExecute(JSONObject json) {

            try {

                if (json != null) {
                    tvRegionCatTitle.setEnabled(false);

                    JSONArray json_array = json.getJSONArray("list");
                    listDataHeaderR = new ArrayList<>();
                    listDataChildR = new HashMap<>();
                    listDataHeaderR.clear();
                    listDataChildR.clear();
                    listDataHeaderIdR.clear();
                    listDataHeaderTitleR.clear();

                    JSONObject json_arr;
                    for (int i = 0; i < json_array.length(); i++) {
                        json_arr = json_array.getJSONObject(i);

                        if (!json_arr.isNull("childs")) {
                            listDataHeaderR.add(json_arr.getString("title"));
                            List<String> child = new ArrayList<>();

                            JSONArray json_array2 = json_arr.getJSONArray("childs");
                            JSONObject json_arr2;
                            for (int j = 0; j < json_array2.length(); j++) {

                                json_arr2 = json_array2.getJSONObject(j);
                                child.add(json_arr2.getString("title"));
                                listDataHeaderIdR.add(json_arr2.getString("id"));
                                listDataHeaderTitleR.add(json_arr2.getString("title"));
                            }
                            listDataChildR.put(listDataHeaderR.get(listDataHeaderR.size() - 1), child);
                        }
                    }

                    if (listDataHeaderIdR.size() > 0) {
                        int d = 0;
                        catr_id = listDataHeaderIdR.get(d);
                        tvRegionCatTitle.setText(listDataHeaderTitleR.get(d));
                    }
                }
                // Re-enabled even when json is null, so the region dialog can still open on
                // whatever lists it has.
                tvRegionCatTitle.setEnabled(true);
                // PShowS starts only now, after listDataHeaderIdR is filled, because it searches
                // that list. It also runs when the region fetch failed and then finds nothing to
                // match.
                new PShowS().execute(user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the form fields and any saved pictures in one upload, then handles the server reply on
     * the main thread.
     */
    private class Request extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jsonObject = null;
            try {
                // The args indexes follow the execute call in the send button listener: 0 title, 1
                // cat_id, 2 description, 3 user_id, 4 catr_id, 5 address, 6 telegram, 7 phone, 8
                // time, 9 type.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("goods_title", args[0]);
                params.put("goods_cat", args[1]);
                params.put("goods_text", args[2]);
                params.put("user_seckey", args[3]);
                params.put("region_id", args[4]);
                params.put("goods_address", args[5]);
                params.put("telegram", args[6]);
                params.put("phone", args[7]);
                params.put("goods_immediate", args[8]);
                params.put("goods_type", args[9]);
                try {
                    // Full paths are built from the names saved at crop time, in the same folder
                    // onActivityResult writes to.
                    String file_path = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + MyApplication.Pic1SavePathInDevice;
                    String file_path2 = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + MyApplication.Pic2SavePathInDevice;
                    String file_path3 = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + MyApplication.Pic3SavePathInDevice;

                    ArrayList<UploadModel> uploadArray = new ArrayList<>();
                    // A slot adds an upload part only when its stored name is not empty; parts are
                    // added in the order pic3, pic2, pic1, under form fields goods_pic3 to
                    // goods_pic1.
                    if (!"".equals(MyApplication.Pic3SavePathInDevice)) {
                        UploadModel u1 = new UploadModel();
                        u1.name = "goods_pic3";
                        u1.fname = "pic3.jpg";
                        u1.path = file_path3;
                        uploadArray.add(u1);
                    }
                    if (!"".equals(MyApplication.Pic2SavePathInDevice)) {
                        UploadModel u2 = new UploadModel();
                        u2.name = "goods_pic2";
                        u2.fname = "pic2.jpg";
                        u2.path = file_path2;
                        uploadArray.add(u2);
                    }
                    if (!"".equals(MyApplication.Pic1SavePathInDevice)) {
                        UploadModel u3 = new UploadModel();
                        u3.name = "goods_pic1";
                        u3.fname = "pic1.jpg";
                        u3.path = file_path;
                        uploadArray.add(u3);
                    }

                    // Any exception during the upload leaves jsonObject null, which onPostExecute
                    // reports as a failed connection.
                    HttpFileUpload hfu = new HttpFileUpload(userFunctionsGoods.CustomerSendProject, params, uploadArray);
                    jsonObject = hfu.Send_Now();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {

                // The button is enabled again before the reply is read, so every outcome,
                // including a parse error, allows another try.
                pbsp.setVisibility(View.INVISIBLE);
                imgCustomerSendProject.setEnabled(true);
                if (json != null) {
                    String err = json.getString("err");
                    String message = json.getString("message");
                    // err equal to "not" is the success case here: the three full-size files are
                    // deleted, the server message is shown, the main screen is opened and this one
                    // finished.
                    if ("not".equals(err)) {
                        String file_path = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + MyApplication.Pic1SavePathInDevice;
                        String file_path2 = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + MyApplication.Pic2SavePathInDevice;
                        String file_path3 = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + MyApplication.Pic3SavePathInDevice;
                        File file = new File(file_path);
                        File file2 = new File(file_path2);
                        File file3 = new File(file_path3);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (file2.exists()) {
                            file2.delete();
                        }
                        if (file3.exists()) {
                            file3.delete();
                        }
                        Intent ee = new Intent(Activity_SendGoods.this, Activity_Main.class);

                        userFunctionsGoods.toast(message);
                        startActivity(ee);
                        pbsp.setVisibility(View.INVISIBLE);
                        finish();
                    } else {
                        pbsp.setVisibility(View.INVISIBLE);
                        // Any other err reads mustcharge. A value of 1 opens a dialog whose
                        // positive button opens Activity_Tushe; anything else only shows the
                        // message. A reply without mustcharge throws JSONException, which is only
                        // logged.
                        int mustcharge = json.getInt("mustcharge");
                        if (mustcharge == 1) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Activity_SendGoods.this, R.style.AppCompatAlertDialogStyle);
                            builder.setMessage(message);

                            builder.setPositiveButton("خرید توشه", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Activity_SendGoods.this, Activity_Tushe.class));
                                }
                            });

                            builder.setNegativeButton("خروج", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();

                        } else {
                            userFunctionsGoods.toast(message);
                        }

                    }
                } else {
                    // A null reply means the request or its parsing failed, and a connection
                    // failure toast is shown.
                    userFunctionsGoods.toast("ارتباط با سرور برقرار نشد");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
