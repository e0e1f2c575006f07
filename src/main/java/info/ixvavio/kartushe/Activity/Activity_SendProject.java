/*
 * Collects a service request (title, text, address, category, region, contact flags, a time choice
 * and up to three photos) and uploads it as one multipart request. onCreate inserts the form into
 * drawerLayout and, when online, starts Region and Group; Group fills the category tree and
 * enables the send button, and Region fills the region tree and then starts PShowS, which
 * preselects the user's own region. Each of the three photo slots opens the gallery or the camera
 * with its own request code, which is also copied into MyApplication.reqCode. onActivityResult
 * sends the picked image to the cropper and saves the crop as two JPEGs in the package folder on
 * external storage. The file names and thumbnails it stores in MyApplication are what onResume
 * reloads and what Request attaches, deleting the files after a successful send.
 */
package info.ixvavio.kartushe.Activity;

import android.Manifest;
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

import com.google.firebase.analytics.FirebaseAnalytics;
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
import info.ixvavio.kartushe.Models.UploadModel;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

import java.io.ByteArrayOutputStream;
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

public class Activity_SendProject extends DrawAllFrag {

    /**
     * Request code for the storage permission prompt, handed to ActivityCompat.requestPermissions
     * and matched again in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * adapterRegionSub and adapterGroupSub are rebuilt on every parent selection, each over the
     * filtered title list for that selection.
     */
    ArrayAdapter adapterGroup, adapterGroupSub, adapterRegion, adapterRegionSub;
    CheckBox cbPhone, cbTelegram;
    CropImageView cropImageView;
    private DatabaseHandler db;
    /**
     * Bottom sheet used on Lollipop and later for the gallery-or-camera choice; a new one replaces
     * it on every photo tap.
     */
    BottomDialog dialog;
    /**
     * Full-screen dialogs holding the expandable category and region trees. Each is created once
     * in onCreate and refilled every time it is opened.
     */
    Dialog dialog_category, dialog_rcategory;
    private EditText edtCustomerProjectAddress, edtCustomerProjectDay, edtCustomerProjectDescription, edtCustomerProjectPhone, edtCustomerProjectTelegram, edtCustomerProjectTitle;
    ExpandableListView expListView, expListViewr;
    private ImageView imgCustomerSendProject;
    CircleImageView imgReqPic1, imgReqPic2, imgReqPic3;
    ExpandableListAdapter listAdapter, listAdapterr;
    /**
     * Maps a header title to the titles of its children. Group and Region replace these objects
     * rather than editing them, so only adapters built after the replacement see the new data.
     */
    HashMap<String, List<String>> listDataChild = new HashMap<>(), listDataChildR = new HashMap<>();
    /**
     * Header titles in server order, and only for headers that have children. They are the keys
     * into the matching child map.
     */
    List<String> listDataHeader = new ArrayList<>(), listDataHeaderR = new ArrayList<>();
    FirebaseAnalytics mFirebaseAnalytics;
    private ProgressBar pbsp;
    LinearLayout progress;
    Random random;
    /**
     * Declared but not set anywhere in the code shown here.
     */
    int rsubid;
    private SessionManager session;
    RadioButton smTime1, smTime2;
    SearchableSpinner spGroup, spRegion;
    Spinner spGroupSub, spRegionSub;
    TextView tvCatTitle, tvRegionCatTitle;
    private UserFunctions userFunctions;
    private String user_id;
    /**
     * Alphabet for CreateRandomFileName. Its length, 16, sets how many prefixes are possible.
     */
    String RandomFileNameLetters = "ABCDEFGHIJKLMNOP";
    /**
     * Parallel lists for the region spinners. Index i of ldRegionSub, ldRegParent and ldRegSubid
     * describe the same sub-region, and ldRegionId lines up with the positions of spRegion.
     * ldRegSubTitle and ldRegSubids hold the filtered result for the current selection.
     */
    List<String> ldRegion, ldRegionId, ldRegionSub, ldRegParent, ldRegSubTitle, ldRegSubid, ldRegSubids;
    /**
     * The same parallel layout for the group spinners: ldGroupSub, ldGpParent and ldGpSubid share
     * an index, ldGroupId lines up with spGroup positions, and ldGpSubTitle and ldGpSubids hold
     * the filtered result.
     */
    List<String> ldGroup, ldGroupId, ldGroupSub, ldGpParent, ldGpSubTitle, ldGpSubid, ldGpSubids;
    /**
     * Either "1" or "2", set by the two radio buttons. It is sent last to Request and ends up as
     * service_immediate. It starts as "1" so a value exists even if neither button is touched.
     */
    String time = "1";
    /**
     * Flat lists of every child id and title, in the order Group or Region walked the tree. Index
     * k of an id list and of its title list always describe the same child.
     */
    List<String> listDataHeaderTitle, listDataHeaderId, listDataHeaderTitleR, listDataHeaderIdR;
    /**
     * Chosen category id. It stays empty until Group loads a category or the user picks one, and
     * the send button refuses to send while it is empty.
     */
    String cat_id = "";
    /**
     * Chosen region id, set by Region, PShowS or Dialog_rcategory. It is not checked before
     * sending, so an empty value is sent if no region ever loaded.
     */
    String catr_id = "";

    /**
     * Working bitmaps for the crop result: the first is saved at full size, the second is scaled
     * to the thumbnail.
     */
    private Bitmap captureBmp, captureBmp2;

    /**
     * Puts the saved photos back into the three slots after the activity returns to the front, for
     * example after the cropper closes or the activity was recreated. A slot counts as filled when
     * its MyApplication.imageN bitmap is non-null.
     */
    @Override
    protected void onResume() {
        // Clears any shown notifications whenever this screen comes back into view.
        NotificationUtils.clearNotifications();
        // This reloads the full-size file named by Pic1SavePathInDevice, not the 400x400 thumbnail
        // that onActivityResult showed. If the file is gone, decodeFile returns null and the slot
        // shows no bitmap.
        if (MyApplication.image1 != null) {
            File file_resized = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), MyApplication.Pic1SavePathInDevice);
            imgReqPic1.setImageBitmap(BitmapFactory.decodeFile(file_resized.getAbsolutePath()));
        }

        if (MyApplication.image2 != null) {
            File file_resized = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), MyApplication.Pic2SavePathInDevice);
            imgReqPic2.setImageBitmap(BitmapFactory.decodeFile(file_resized.getAbsolutePath()));
        }

        if (MyApplication.image3 != null) {
            File file_resized = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), MyApplication.Pic3SavePathInDevice);
            imgReqPic3.setImageBitmap(BitmapFactory.decodeFile(file_resized.getAbsolutePath()));
        }

        // The superclass call comes after the slots are filled.
        super.onResume();
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. The query must return a cursor with at least one row for moveToFirst and getString to
     * give a path.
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
     * Inserts the bitmap into the device media store under a name of five random letters plus
     * "image_resized.jpg", such as "KAPHEimage_resized.jpg", and returns the string that
     * insertImage gives back, parsed as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Fills a byte stream at quality 100. The stream is not passed on; insertImage takes the
        // bitmap itself.
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, CreateRandomFileName(5) + "image_resized.jpg", null);
        return Uri.parse(path);
    }

    /**
     * Runs in two stages. First a gallery or camera result (codes 1 to 6) is handed to the
     * cropper. Then the cropper's own result, arriving with CROP_IMAGE_ACTIVITY_REQUEST_CODE, is
     * saved into the slot recorded in MyApplication.reqCode. A cancelled pick or capture fails the
     * RESULT_OK check and starts no crop.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Gallery picks for slot 1 (code 1) and slot 2 (code 3). The picked image's Uri comes
            // in the result Intent.
            if (requestCode == 1 || requestCode == 3) {
                // Every crop uses the same settings: a fixed 4:3 frame with guidelines and no
                // flipping, a result between 400x200 and 3048x2440, and a requested output of
                // 1856x1310.
                CropImage.activity(data.getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAllowFlipping(false)
                        .setAutoZoomEnabled(true)
                        .setFixAspectRatio(true)
                        .setAspectRatio(4, 3)
                        .setMaxCropResultSize(3048, 2440)
                        .setMinCropResultSize(400, 200)
                        .setRequestedSize(1856, 1310)
                        .start(this);
            } else if (requestCode == 5) {
                // Slot 3 gallery pick, cropped with the same settings.
                CropImage.activity(data.getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAllowFlipping(false)
                        .setAutoZoomEnabled(true)
                        .setFixAspectRatio(true)
                        .setAspectRatio(4, 3)
                        .setMaxCropResultSize(3048, 2440)
                        .setMinCropResultSize(400, 200)
                        .setRequestedSize(1856, 1310)
                        .start(this);
            } else if (requestCode == 2 || requestCode == 4) {
                // Every camera capture uses the one file imagep.jpg, so each capture overwrites
                // the one before it.
                File file = getTempFile(getApplicationContext());
                CropImage.activity(Uri.fromFile(file))
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAllowFlipping(false)
                        .setAutoZoomEnabled(true)
                        .setFixAspectRatio(true)
                        .setAspectRatio(4, 3)
                        .setMaxCropResultSize(3048, 2440)
                        .setMinCropResultSize(400, 200)
                        .setRequestedSize(1856, 1310)
                        .start(this);
            } else if (requestCode == 6) {
                File file = getTempFile(getApplicationContext());
                CropImage.activity(Uri.fromFile(file))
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
        // The cropper replies with its own request code, so the slot cannot come from requestCode
        // here. It comes from MyApplication.reqCode, set when the picker was opened.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // makes the pictures folder too, which a gallery pick has not made
                getTempFile(getApplicationContext());
                try {
                    // Slot 1, reached from the gallery (1) or the camera (2). The same steps
                    // follow for slot 2 with codes 3 and 4 and for slot 3 with codes 5 and 6, each
                    // using its own file names and MyApplication fields.
                    if (MyApplication.reqCode == 1 || MyApplication.reqCode == 2) {
                        // The crop is decoded twice so the full-size copy and the thumbnail are
                        // separate bitmaps. Scaling one does not touch the other.
                        captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp2 = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        // Scales to the bitmap's own width and height, so the full-size copy keeps
                        // the crop's dimensions.
                        captureBmp = Bitmap.createScaledBitmap(captureBmp, captureBmp.getWidth(), captureBmp.getHeight(), true);
                        // The thumbnail is always forced to 400x400, whatever the crop's 4:3
                        // shape, so a 1856x1392 crop is squeezed into a square.
                        captureBmp2 = Bitmap.createScaledBitmap(captureBmp2, 400, 400, true);
                        // Each crop gets a fresh random name, for example
                        // "BOGAPimage_resized.jpg". Request uploads the file under this name, and
                        // onResume reloads it.
                        MyApplication.Pic1SavePathInDevice = CreateRandomFileName(5) + "image_resized.jpg";
                        File file_resized = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), MyApplication.Pic1SavePathInDevice);
                        // The thumbnail's file name is kept only in this local variable. Later
                        // code reaches the thumbnail only through the decoded bitmap in
                        // MyApplication.image1.
                        File file_resized2 = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), CreateRandomFileName(5) + "image_resized11.jpg");
                        try {
                            // Both files are written as JPEG at quality 50. If opening or writing
                            // fails, the trace is printed and the method goes on to decode
                            // whatever file exists.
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
                        // The preview and MyApplication.image1 are decoded from the thumbnail
                        // file. A non-null image1 is what onResume takes as the sign that slot 1
                        // holds a photo.
                        imgReqPic1.setImageBitmap(BitmapFactory.decodeFile(file_resized2.getAbsolutePath()));
                        MyApplication.image1 = BitmapFactory.decodeFile(file_resized2.getAbsolutePath());
                    }
                    // Slot 2, reached from the gallery (3) or the camera (4). It writes to
                    // Pic2SavePathInDevice and MyApplication.image2.
                    if (MyApplication.reqCode == 3 || MyApplication.reqCode == 4) {
                        captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp2 = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp = Bitmap.createScaledBitmap(captureBmp, captureBmp.getWidth(), captureBmp.getHeight(), true);
                        captureBmp2 = Bitmap.createScaledBitmap(captureBmp2, 400, 400, true);
                        // Slot 2's full-size name ends in "image_resized2.jpg" after five random
                        // letters.
                        MyApplication.Pic2SavePathInDevice = CreateRandomFileName(5) + "image_resized2.jpg";
                        File file_resized = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), MyApplication.Pic2SavePathInDevice);
                        File file_resized2 = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), CreateRandomFileName(5) + "image_resized22.jpg");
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
                        // The slot 2 preview and its MyApplication.image2 bitmap both come from
                        // the 400x400 thumbnail file.
                        imgReqPic2.setImageBitmap(BitmapFactory.decodeFile(file_resized2.getAbsolutePath()));
                        MyApplication.image2 = BitmapFactory.decodeFile(file_resized2.getAbsolutePath());
                    }
                    // Slot 3, reached from the gallery (5) or the camera (6). It writes to
                    // Pic3SavePathInDevice and MyApplication.image3.
                    if (MyApplication.reqCode == 5 || MyApplication.reqCode == 6) {
                        captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp2 = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        captureBmp = Bitmap.createScaledBitmap(captureBmp, captureBmp.getWidth(), captureBmp.getHeight(), true);
                        captureBmp2 = Bitmap.createScaledBitmap(captureBmp2, 400, 400, true);
                        // Slot 3's full-size name ends in "image_resized3.jpg" after five random
                        // letters.
                        MyApplication.Pic3SavePathInDevice = CreateRandomFileName(5) + "image_resized3.jpg";
                        File file_resized = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), MyApplication.Pic3SavePathInDevice);
                        File file_resized2 = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName(), CreateRandomFileName(5) + "image_resized33.jpg");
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
                        // The slot 3 preview and its MyApplication.image3 bitmap both come from
                        // the 400x400 thumbnail file.
                        imgReqPic3.setImageBitmap(BitmapFactory.decodeFile(file_resized2.getAbsolutePath()));
                        MyApplication.image3 = BitmapFactory.decodeFile(file_resized2.getAbsolutePath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Opens an image picker for the given request code. The same code comes back to
     * onActivityResult and decides which slot and which source branch runs.
     */
    public void openGallery(int req_code) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The chooser title is a fixed string shown to the user.
        startActivityForResult(Intent.createChooser(intent, "\u0639\u06a9\u0633 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f "), req_code);
    }

    /**
     * Starts the camera and has it write the photo into getTempFile's imagep.jpg. onActivityResult
     * then reads that file for codes 2, 4 and 6.
     */
    private void takePhoto(int req_code) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        // From Android N on, the file is shared as a FileProvider content Uri whose authority is
        // the package name. A provider must be registered under that authority, or getUriForFile
        // throws.
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            photoURI = FileProvider.getUriForFile(MyApplication.context, MyApplication.context.getApplicationContext().getPackageName(), getTempFile(getApplicationContext()));
        } else {
            // Before N, a plain file Uri is passed to the camera.
            photoURI = Uri.fromFile(getTempFile(getApplicationContext()));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, req_code);
    }

    /**
     * Returns imagep.jpg inside a folder named after the package at the root of external storage.
     * The folder is created if it is missing; the file itself is not created. The saved crops live
     * in the same folder.
     */
    private File getTempFile(Context context) {
        File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!path.exists()) {
            // mkdir makes one level only, which is enough here because the storage root already
            // exists.
            path.mkdir();
        }
        return new File(path, "imagep.jpg");
    }

    /**
     * Draws each character uniformly from RandomFileNameLetters. With 16 letters and length 5 that
     * gives 16^5 = 1,048,576 possible prefixes. A length of 0 gives an empty string. random is
     * created in onCreate and must exist before the first call.
     */
    public String CreateRandomFileName(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(16) gives an index from 0 to 15, so every letter of the alphabet is equally
            // likely.
            stringBuilder.append(this.RandomFileNameLetters.charAt(this.random.nextInt(this.RandomFileNameLetters.length())));
        }
        return stringBuilder.toString();
    }

    /**
     * Rebuilds the category dialog on every open, with a new adapter over the current
     * listDataHeader and listDataChild. Lists that Group loaded after the last open therefore show
     * up.
     */
    private void Dialog_category() {
        this.dialog_category.setContentView(R.layout.dialog_category);
        this.dialog_category.setCancelable(true);
        this.dialog_category.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.expListView = (ExpandableListView) this.dialog_category.findViewById(R.id.lvExp);
        this.listAdapter = new ExpandableListAdapter(this, this.listDataHeader, this.listDataChild);
        this.expListView.setAdapter(this.listAdapter);
        this.expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The tapped child's title is looked up through its header title in listDataChild.
                Activity_SendProject.this.tvCatTitle.setText(Activity_SendProject.this.listDataChild.get(Activity_SendProject.this.listDataHeader.get(groupPosition)).get(childPosition));
                // Finds the id by matching titles, ignoring case, against the flat title list. If
                // two children share a title, the loop keeps going and the last match sets cat_id.
                // If none match, cat_id keeps its old value and the dialog stays open.
                for (int i = 0; i < Activity_SendProject.this.listDataHeaderTitle.size(); i++) {
                    if (Activity_SendProject.this.listDataHeaderTitle.get(i).equalsIgnoreCase(Activity_SendProject.this.listDataChild.get(Activity_SendProject.this.listDataHeader.get(groupPosition)).get(childPosition))) {
                        Activity_SendProject.this.cat_id = Activity_SendProject.this.listDataHeaderId.get(i);
                        Activity_SendProject.this.dialog_category.dismiss();
                    }
                }
                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });
        this.dialog_category.show();
    }

    /**
     * Same dialog as Dialog_category but over the region tree. The id is taken by position, not by
     * title.
     */
    private void Dialog_rcategory() {
        this.dialog_rcategory.setContentView(R.layout.dialog_category);
        this.dialog_rcategory.setCancelable(true);
        this.dialog_rcategory.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.expListViewr = (ExpandableListView) this.dialog_rcategory.findViewById(R.id.lvExp);
        this.listAdapterr = new ExpandableListAdapter(this, this.listDataHeaderR, this.listDataChildR);
        this.expListViewr.setAdapter(this.listAdapterr);
        this.expListViewr.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Activity_SendProject.this.tvRegionCatTitle.setText(Activity_SendProject.this.listDataChildR.get(Activity_SendProject.this.listDataHeaderR.get(groupPosition)).get(childPosition));
                // The flat id list holds the children group after group; titles may repeat.
                Activity_SendProject.this.catr_id = Activity_SendProject.this.listDataHeaderIdR.get(Activity_SendProject.this.listAdapterr.flatChildPosition(groupPosition, childPosition));
                // The dialog closes after every child tap, since the position always yields an id.
                Activity_SendProject.this.dialog_rcategory.dismiss();
                return false;
            }
        });
        this.dialog_rcategory.show();
    }

    /**
     * Builds the form, creates every list before any listener or task can use it, starts the two
     * loader tasks when online, and wires the picker, spinner, dialog and send handlers.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and then inserted at index 0 of drawerLayout,
        // ahead of any children already there.
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_sendproject, null, false);
        this.drawerLayout.addView(contentView, 0);
        this.userFunctions = new UserFunctions(this);
        // Stored in MyApplication.currentActivity for code outside this class.
        MyApplication.currentActivity = this;
        this.ldRegion = new ArrayList<>();
        this.ldRegionId = new ArrayList<>();
        this.ldRegionSub = new ArrayList<>();
        this.ldRegParent = new ArrayList<>();
        this.ldRegSubTitle = new ArrayList<>();
        this.ldRegSubid = new ArrayList<>();
        this.ldRegSubids = new ArrayList<>();
        this.ldGroup = new ArrayList<>();
        this.ldGroupId = new ArrayList<>();
        this.ldGroupSub = new ArrayList<>();
        this.ldGpParent = new ArrayList<>();
        this.ldGpSubTitle = new ArrayList<>();
        this.ldGpSubid = new ArrayList<>();
        this.ldGpSubids = new ArrayList<>();
        this.listDataHeaderId = new ArrayList<>();
        this.listDataHeaderTitle = new ArrayList<>();
        this.listDataHeaderIdR = new ArrayList<>();
        this.listDataHeaderTitleR = new ArrayList<>();
        // Must exist before CreateRandomFileName runs, which happens first when a crop result is
        // saved.
        this.random = new Random();
        this.dialog_category = new Dialog(this, R.style.ProgressDialog);
        this.tvCatTitle = (TextView) findViewById(R.id.tvCatTitle);
        this.tvCatTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Activity_SendProject.this.Dialog_category();
            }
        });
        this.progress = (LinearLayout) findViewById(R.id.progress);
        // The loading panel stays visible until Group finishes parsing. Region and PShowS do not
        // hide it.
        this.progress.setVisibility(View.VISIBLE);
        this.dialog_rcategory = new Dialog(this, R.style.ProgressDialog);
        this.tvRegionCatTitle = (TextView) findViewById(R.id.tvRegionCatTitle);
        this.tvRegionCatTitle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Activity_SendProject.this.Dialog_rcategory();
            }
        });
        this.db = new DatabaseHandler(getApplicationContext());
        this.session = new SessionManager(getApplicationContext());
        // user_id is set only for a logged-in session. Otherwise it stays null and is passed as
        // null to PShowS and as user_seckey to Request.
        if (this.session.isLoggedIn()) {
            // The id comes from the "person_username" entry of the locally stored user details.
            this.user_id = this.db.getUserDetails().get("person_username");
        }
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reports this screen to Firebase Analytics under the class's simple name.
        this.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);
        this.smTime1 = (RadioButton) findViewById(R.id.smTime1);
        this.smTime2 = (RadioButton) findViewById(R.id.smTime2);
        // Each button writes time only when it becomes checked, so the last checked button decides
        // the value.
        this.smTime1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Activity_SendProject.this.time = "1";
                }
            }
        });
        this.smTime2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Activity_SendProject.this.time = "2";
                }
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The header text is a fixed string.
        tvTitle.setText("\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u062e\u062f\u0645\u0627\u062a");
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity_SendProject.this.finish();
            }
        });
        // All three help icons open the same help screen.
        findViewById(R.id.imgHelp1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Activity_SendProject.this.startActivity(new Intent(Activity_SendProject.this, Activity_TusheHelp.class));
            }
        });
        findViewById(R.id.imgHelp2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Activity_SendProject.this.startActivity(new Intent(Activity_SendProject.this, Activity_TusheHelp.class));
            }
        });
        findViewById(R.id.imgHelp3).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Activity_SendProject.this.startActivity(new Intent(Activity_SendProject.this, Activity_TusheHelp.class));
            }
        });
        this.spGroup = (SearchableSpinner) findViewById(R.id.spGroup);
        this.spGroupSub = (Spinner) findViewById(R.id.spGroupSub);
        this.spRegion = (SearchableSpinner) findViewById(R.id.spRegion);
        // Titles and confirm-button labels for the searchable pickers are fixed strings.
        this.spGroup.setTitle("\u0627\u0646\u062a\u062e\u0627\u0628 \u06af\u0631\u0648\u0647");
        this.spGroup.setPositiveButton("\u062a\u0627\u06cc\u06cc\u062f");
        this.spRegion.setTitle("\u0634\u0647\u0631");
        this.spRegion.setPositiveButton("\u062a\u0627\u06cc\u06cc\u062f");
        this.spRegionSub = (Spinner) findViewById(R.id.spRegionSub);
        this.imgCustomerSendProject = (ImageView) findViewById(R.id.imgCustomerSendProject);
        // The send button stays disabled until Group has loaded the categories. With no connection
        // neither task starts, so it stays disabled and the loading panel stays up.
        this.imgCustomerSendProject.setEnabled(false);
        if (this.userFunctions.isConnectingToInternet()) {
            // Region and Group run independently, and either may finish first.
            new Region().execute();
        }
        if (this.userFunctions.isConnectingToInternet()) {
            new Group().execute();
        }
        // adapterRegion and adapterGroup wrap ldRegion and ldGroup, so later changes to those
        // lists are what the adapters show.
        this.adapterRegion = new ArrayAdapter<>(this, R.layout.item_spinner, this.ldRegion);
        this.adapterRegion.setDropDownViewResource(R.layout.item_dropdown_spinner);
        this.adapterGroup = new ArrayAdapter<>(this, R.layout.item_spinner, this.ldGroup);
        this.adapterGroup.setDropDownViewResource(R.layout.item_dropdown_spinner);
        // Rebuilds the sub-region spinner from the parallel lists each time a region is chosen.
        // Ids are compared as ints, so "07" matches "7", and a non-numeric id throws
        // NumberFormatException. For example, with ldRegionId ["3","5"] and position 1 chosen, the
        // id is 5; with ldRegParent ["5","3","5"], entries 0 and 2 are kept.
        this.spRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // The filtered lists are cleared first so entries from the previous region do not
                // remain.
                Activity_SendProject.this.ldRegSubTitle.clear();
                Activity_SendProject.this.ldRegSubids.clear();
                int selectedRegion = Activity_SendProject.this.spRegion.getSelectedItemPosition();
                for (int i = 0; i < Activity_SendProject.this.ldRegionSub.size(); i++) {
                    if (Integer.parseInt(Activity_SendProject.this.ldRegParent.get(i)) == Integer.parseInt(Activity_SendProject.this.ldRegionId.get(selectedRegion))) {
                        Activity_SendProject.this.ldRegSubTitle.add(Activity_SendProject.this.ldRegionSub.get(i));
                        Activity_SendProject.this.ldRegSubids.add(Activity_SendProject.this.ldRegSubid.get(i));
                    }
                }
                Activity_SendProject.this.adapterRegionSub = new ArrayAdapter<>(Activity_SendProject.this, R.layout.item_spinner, Activity_SendProject.this.ldRegSubTitle);
                Activity_SendProject.this.adapterRegionSub.setDropDownViewResource(R.layout.item_dropdown_spinner);
                Activity_SendProject.this.spRegionSub.setAdapter(Activity_SendProject.this.adapterRegionSub);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.imgReqPic1 = (CircleImageView) findViewById(R.id.imgReqPic1);
        this.imgReqPic2 = (CircleImageView) findViewById(R.id.imgReqPic2);
        this.imgReqPic3 = (CircleImageView) findViewById(R.id.imgReqPic3);
        this.cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // Slot 1 uses code 1 for the gallery and 2 for the camera. Slot 2 uses 3 and 4, and slot 3
        // uses 5 and 6. onActivityResult relies on exactly this mapping.
        this.imgReqPic1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Activity_SendProject.this.checkPermission()) {
                    // Before Lollipop the choice appears as an AlertDialog with two buttons; from
                    // Lollipop on it appears as a bottom sheet built from menu_main.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        new AlertDialog.Builder(Activity_SendProject.this).setTitle("\u0627\u0631\u0633\u0627\u0644 \u0639\u06a9\u0633:").setNegativeButton("\u06af\u0627\u0644\u0631\u06cc", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Activity_SendProject.this.openGallery(1);
                                // reqCode is set right after the picker starts. That is early
                                // enough, because the result arrives later on the main thread.
                                MyApplication.reqCode = 1;
                            }
                        }).setNeutralButton("\u062f\u0648\u0631\u0628\u06cc\u0646", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Activity_SendProject.this.takePhoto(2);
                                MyApplication.reqCode = 2;
                            }
                        }).show();
                    } else {
                        Activity_SendProject.this.dialog = new BottomDialog(Activity_SendProject.this);
                        Activity_SendProject.this.dialog.title("\u0627\u0631\u0633\u0627\u0644 \u0639\u06a9\u0633 :");
                        Activity_SendProject.this.dialog.canceledOnTouchOutside(true);
                        Activity_SendProject.this.dialog.cancelable(true);
                        Activity_SendProject.this.dialog.inflateMenu(R.menu.menu_main);
                        Activity_SendProject.this.dialog.setOnItemSelectedListener(new BottomDialog.OnItemSelectedListener() {

                            // Menu ids other than camera and gallery are reported as not handled.
                            public boolean onItemSelected(int id) {
                                boolean handled = true;
                                switch (id) {
                                    case R.id.get_pic_camera:
                                        Activity_SendProject.this.takePhoto(2);
                                        MyApplication.reqCode = 2;
                                        break;
                                    case R.id.get_pic_liberary:
                                        Activity_SendProject.this.openGallery(1);
                                        MyApplication.reqCode = 1;
                                        break;
                                    default:
                                        handled = false;
                                        break;
                                }
                                return handled;
                            }
                        });
                        Activity_SendProject.this.dialog.show();
                    }
                } else {
                    // Without the permission the tap only asks for it; the user must tap the slot
                    // again after granting.
                    Activity_SendProject.this.requestPermission();
                }
            }
        });
        // Slot 2: gallery code 3, camera code 4.
        this.imgReqPic2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Activity_SendProject.this.checkPermission()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        new AlertDialog.Builder(Activity_SendProject.this).setTitle("\u0627\u0631\u0633\u0627\u0644 \u0639\u06a9\u0633:").setNegativeButton("\u06af\u0627\u0644\u0631\u06cc", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Activity_SendProject.this.openGallery(3);
                                MyApplication.reqCode = 3;
                            }
                        }).setNeutralButton("\u062f\u0648\u0631\u0628\u06cc\u0646", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Activity_SendProject.this.takePhoto(4);
                                MyApplication.reqCode = 4;
                            }
                        }).show();
                    } else {
                        Activity_SendProject.this.dialog = new BottomDialog(Activity_SendProject.this);
                        Activity_SendProject.this.dialog.title("\u0627\u0631\u0633\u0627\u0644 \u0639\u06a9\u0633 :");
                        Activity_SendProject.this.dialog.canceledOnTouchOutside(true);
                        Activity_SendProject.this.dialog.cancelable(true);
                        Activity_SendProject.this.dialog.inflateMenu(R.menu.menu_main);
                        Activity_SendProject.this.dialog.setOnItemSelectedListener(new BottomDialog.OnItemSelectedListener() {
                            public boolean onItemSelected(int id) {
                                boolean handled = true;
                                switch (id) {
                                    case R.id.get_pic_camera:
                                        Activity_SendProject.this.takePhoto(4);
                                        MyApplication.reqCode = 4;
                                        break;
                                    case R.id.get_pic_liberary:
                                        Activity_SendProject.this.openGallery(3);
                                        MyApplication.reqCode = 3;
                                        break;
                                    default:
                                        handled = false;
                                        break;
                                }
                                return handled;
                            }
                        });
                        Activity_SendProject.this.dialog.show();
                    }
                } else {
                    Activity_SendProject.this.requestPermission();
                }
            }
        });
        // Slot 3: gallery code 5, camera code 6.
        this.imgReqPic3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Activity_SendProject.this.checkPermission()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        new AlertDialog.Builder(Activity_SendProject.this).setTitle("\u0627\u0631\u0633\u0627\u0644 \u0639\u06a9\u0633:").setNegativeButton("\u06af\u0627\u0644\u0631\u06cc", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Activity_SendProject.this.openGallery(5);
                                MyApplication.reqCode = 5;
                            }
                        }).setNeutralButton("\u062f\u0648\u0631\u0628\u06cc\u0646", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Activity_SendProject.this.takePhoto(6);
                                MyApplication.reqCode = 6;
                            }
                        }).show();
                    } else {
                        Activity_SendProject.this.dialog = new BottomDialog(Activity_SendProject.this);
                        Activity_SendProject.this.dialog.title("\u0627\u0631\u0633\u0627\u0644 \u0639\u06a9\u0633 :");
                        Activity_SendProject.this.dialog.canceledOnTouchOutside(true);
                        Activity_SendProject.this.dialog.cancelable(true);
                        Activity_SendProject.this.dialog.inflateMenu(R.menu.menu_main);
                        Activity_SendProject.this.dialog.setOnItemSelectedListener(new BottomDialog.OnItemSelectedListener() {

                            public boolean onItemSelected(int id) {
                                boolean handled = true;
                                switch (id) {
                                    case R.id.get_pic_camera:
                                        Activity_SendProject.this.takePhoto(6);
                                        MyApplication.reqCode = 6;
                                        break;
                                    case R.id.get_pic_liberary:
                                        Activity_SendProject.this.openGallery(5);
                                        MyApplication.reqCode = 5;
                                        break;
                                    default:
                                        handled = false;
                                        break;
                                }
                                return handled;
                            }
                        });
                        Activity_SendProject.this.dialog.show();
                    }
                } else {
                    Activity_SendProject.this.requestPermission();
                }
            }
        });
        // Same filtering as the region listener, applied to the group lists and the sub-group
        // spinner.
        this.spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                Activity_SendProject.this.ldGpSubTitle.clear();
                Activity_SendProject.this.ldGpSubids.clear();
                int selectedGroup = Activity_SendProject.this.spGroup.getSelectedItemPosition();
                for (int i = 0; i < Activity_SendProject.this.ldGroupSub.size(); i++) {
                    if (Integer.parseInt(Activity_SendProject.this.ldGpParent.get(i)) == Integer.parseInt(Activity_SendProject.this.ldGroupId.get(selectedGroup))) {
                        Activity_SendProject.this.ldGpSubTitle.add(Activity_SendProject.this.ldGroupSub.get(i));
                        Activity_SendProject.this.ldGpSubids.add(Activity_SendProject.this.ldGpSubid.get(i));
                    }
                }
                Activity_SendProject.this.adapterGroupSub = new ArrayAdapter<>(Activity_SendProject.this, R.layout.item_spinner, Activity_SendProject.this.ldGpSubTitle);
                Activity_SendProject.this.adapterGroupSub.setDropDownViewResource(R.layout.item_dropdown_spinner);
                Activity_SendProject.this.spGroupSub.setAdapter(Activity_SendProject.this.adapterGroupSub);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.edtCustomerProjectTitle = (EditText) findViewById(R.id.edtCustomerProjectTitle);
        this.edtCustomerProjectDescription = (EditText) findViewById(R.id.edtCustomerProjectDescription);
        this.edtCustomerProjectAddress = (EditText) findViewById(R.id.edtCustomerProjectAddress);
        this.edtCustomerProjectDay = (EditText) findViewById(R.id.edtCustomerProjectDay);
        this.edtCustomerProjectTelegram = (EditText) findViewById(R.id.edtCustomerProjectTelegram);
        this.edtCustomerProjectPhone = (EditText) findViewById(R.id.edtCustomerProjectPhone);
        this.cbPhone = (CheckBox) findViewById(R.id.cbPhone);
        this.cbTelegram = (CheckBox) findViewById(R.id.cbTelegram);
        this.pbsp = (ProgressBar) findViewById(R.id.pbsp);
        // Checks the fields in a fixed order (title, description, address, category), and only the
        // first empty one shows an error. The day, phone and Telegram text fields are not read
        // here.
        this.imgCustomerSendProject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Activity_SendProject.this.edtCustomerProjectTitle.getText().toString().isEmpty()) {
                    Activity_SendProject.this.edtCustomerProjectTitle.setError("\u067e\u0631 \u06a9\u0631\u062f\u0646 \u0627\u06cc\u0646 \u0641\u06cc\u0644\u062f \u0627\u0644\u0632\u0627\u0645\u06cc\u0633\u062a");
                    Activity_SendProject.this.userFunctions.toast("\u0639\u0646\u0648\u0627\u0646 \u062f\u0631\u062e\u0648\u0627\u0633\u062a  \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f");
                } else if (Activity_SendProject.this.edtCustomerProjectDescription.getText().toString().isEmpty()) {
                    Activity_SendProject.this.edtCustomerProjectDescription.setError("\u067e\u0631 \u06a9\u0631\u062f\u0646 \u0627\u06cc\u0646 \u0641\u06cc\u0644\u062f \u0627\u0644\u0632\u0627\u0645\u06cc\u0633\u062a");
                    Activity_SendProject.this.userFunctions.toast("\u0645\u062a\u0646 \u062f\u0631\u062e\u0648\u0627\u0633\u062a  \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f");
                } else if (Activity_SendProject.this.edtCustomerProjectAddress.getText().toString().isEmpty()) {
                    Activity_SendProject.this.edtCustomerProjectAddress.setError("\u067e\u0631 \u06a9\u0631\u062f\u0646 \u0627\u06cc\u0646 \u0641\u06cc\u0644\u062f \u0627\u0644\u0632\u0627\u0645\u06cc\u0633\u062a");
                    Activity_SendProject.this.userFunctions.toast("\u0622\u062f\u0631\u0633 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f");
                } else if ("".equals(Activity_SendProject.this.cat_id)) {
                    Activity_SendProject.this.userFunctions.toast("\u06af\u0631\u0648\u0647 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f");
                } else {
                    // The progress bar is shown before the connection check, and
                    // Request.onPostExecute hides it again.
                    Activity_SendProject.this.pbsp.setVisibility(View.VISIBLE);
                    if (Activity_SendProject.this.userFunctions.isConnectingToInternet()) {
                        // Request reads these values by position: title, category, text, user,
                        // region, address, telegram flag, phone flag, time. The two checkboxes are
                        // sent as "1" or "0". The button waits for the reply, so one tap sends one request.
                        Activity_SendProject.this.imgCustomerSendProject.setEnabled(false);
                        new Request().execute(Activity_SendProject.this.edtCustomerProjectTitle.getText().toString(), Activity_SendProject.this.cat_id, Activity_SendProject.this.edtCustomerProjectDescription.getText().toString(), Activity_SendProject.this.user_id, Activity_SendProject.this.catr_id, Activity_SendProject.this.edtCustomerProjectAddress.getText().toString(), Activity_SendProject.this.cbTelegram.isChecked() ? "1" : "0", Activity_SendProject.this.cbPhone.isChecked() ? "1" : "0", Activity_SendProject.this.time);
                    }
                }
            }
        });
    }

    /**
     * Only the external storage write permission is checked. It gates both picker paths, because
     * every photo is written under the storage root.
     */
    public boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the same single permission that checkPermission tests.
     */
    private void requestPermission() {
        // RequestPermissionCode goes to onRequestPermissionsResult. It never collides with gallery
        // code 1, which goes to onActivityResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    /**
     * The grant result is only read into a local flag. Nothing is stored, so the next photo tap
     * checks again through checkPermission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean StoragePermission = false;
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StoragePermission = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the category tree from the server through userFunctions.Group. Parsing expects "list"
     * to be an array of headers, each with a "title" and a "childs" array of objects that have
     * "title" and "id".
     */
    private class Group extends AsyncTask<String, String, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = Activity_SendProject.this.userFunctions.Group();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    // The category title is disabled while the lists are rebuilt and enabled again
                    // at the end. A JSONException in between leaves it disabled.
                    Activity_SendProject.this.tvCatTitle.setEnabled(false);
                    JSONArray headers = json.getJSONArray("list");
                    // New list objects replace the old ones, so a dialog adapter built earlier
                    // keeps showing the old data until Dialog_category is opened again.
                    Activity_SendProject.this.listDataHeader = new ArrayList<>();
                    Activity_SendProject.this.listDataChild = new HashMap<>();
                    Activity_SendProject.this.listDataHeader.clear();
                    Activity_SendProject.this.listDataChild.clear();
                    Activity_SendProject.this.listDataHeaderId.clear();
                    Activity_SendProject.this.listDataHeaderTitle.clear();
                    for (int i = 0; i < headers.length(); i++) {
                        JSONObject header = headers.getJSONObject(i);
                        // Headers whose "childs" is missing or null are skipped entirely, so a
                        // header with no children never appears in the dialog.
                        if (!header.isNull("childs")) {
                            Activity_SendProject.this.listDataHeader.add(header.getString("title"));
                            List<String> list = new ArrayList<>();
                            JSONArray childs = header.getJSONArray("childs");
                            for (int j = 0; j < childs.length(); j++) {
                                JSONObject child = childs.getJSONObject(j);
                                list.add(child.getString("title"));
                                // Child ids and titles are appended in walk order. With headers A
                                // (x:10, y:11), B (no children) and C (z:20), the headers are [A,
                                // C] and the ids [10, 11, 20].
                                Activity_SendProject.this.listDataHeaderId.add(child.getString("id"));
                                Activity_SendProject.this.listDataHeaderTitle.add(child.getString("title"));
                            }
                            // The map key is the title just added. If two headers share a title,
                            // the later header's children replace the earlier ones under that key.
                            Activity_SendProject.this.listDataChild.put(Activity_SendProject.this.listDataHeader.get(Activity_SendProject.this.listDataHeader.size() - 1), list);
                        }
                    }
                    // The first child overall becomes the default category; in the example above
                    // cat_id becomes "10".
                    if (Activity_SendProject.this.listDataHeaderId.size() > 0) {
                        Activity_SendProject.this.cat_id = Activity_SendProject.this.listDataHeaderId.get(0);
                        Activity_SendProject.this.tvCatTitle.setText(Activity_SendProject.this.listDataHeaderTitle.get(0));
                    }
                    // From here the send button can be used, because a category list exists.
                    Activity_SendProject.this.imgCustomerSendProject.setEnabled(true);
                    Activity_SendProject.this.tvCatTitle.setEnabled(true);
                    Activity_SendProject.this.progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the user's profile and, if its "region" matches a loaded region id, makes that
     * region the selection. It starts only after Region has filled the id list, so the match has
     * data to check.
     */
    private class PShowS extends AsyncTask<String, String, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                // args[0] is user_id, which is null when no one is logged in.
                json = Activity_SendProject.this.userFunctions.ProfileServiceMan(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    JSONObject profile = json.getJSONObject("list");
                    if (Activity_SendProject.this.listDataHeaderIdR.size() > 0) {
                        for (int i = 0; i < Activity_SendProject.this.listDataHeaderIdR.size(); i++) {
                            // Every matching index overwrites the selection, so with repeated ids
                            // the last one wins. If nothing matches, the first region chosen by
                            // Region stays selected.
                            if (profile.getString("region").equals(Activity_SendProject.this.listDataHeaderIdR.get(i))) {
                                Activity_SendProject.this.catr_id = profile.getString("region");
                                Activity_SendProject.this.tvRegionCatTitle.setText(Activity_SendProject.this.listDataHeaderTitleR.get(i));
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
     * Loads the region tree with the same JSON shape as Group, then starts PShowS.
     */
    private class Region extends AsyncTask<String, String, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                json = Activity_SendProject.this.userFunctions.Region();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    // The region title stays disabled during parsing. A JSONException jumps past
                    // both the re-enable and the PShowS start.
                    Activity_SendProject.this.tvRegionCatTitle.setEnabled(false);
                    JSONArray headers = json.getJSONArray("list");
                    Activity_SendProject.this.listDataHeaderR = new ArrayList<>();
                    Activity_SendProject.this.listDataChildR = new HashMap<>();
                    Activity_SendProject.this.listDataHeaderR.clear();
                    Activity_SendProject.this.listDataChildR.clear();
                    Activity_SendProject.this.listDataHeaderIdR.clear();
                    Activity_SendProject.this.listDataHeaderTitleR.clear();
                    for (int i = 0; i < headers.length(); i++) {
                        JSONObject header = headers.getJSONObject(i);
                        if (!header.isNull("childs")) {
                            Activity_SendProject.this.listDataHeaderR.add(header.getString("title"));
                            List<String> list = new ArrayList<>();
                            JSONArray childs = header.getJSONArray("childs");
                            for (int j = 0; j < childs.length(); j++) {
                                JSONObject child = childs.getJSONObject(j);
                                list.add(child.getString("title"));
                                Activity_SendProject.this.listDataHeaderIdR.add(child.getString("id"));
                                Activity_SendProject.this.listDataHeaderTitleR.add(child.getString("title"));
                            }
                            Activity_SendProject.this.listDataChildR.put(Activity_SendProject.this.listDataHeaderR.get(Activity_SendProject.this.listDataHeaderR.size() - 1), list);
                        }
                    }
                    if (Activity_SendProject.this.listDataHeaderIdR.size() > 0) {
                        // The first region child overall becomes the default, and PShowS may
                        // replace it.
                        Activity_SendProject.this.catr_id = Activity_SendProject.this.listDataHeaderIdR.get(0);
                        Activity_SendProject.this.tvRegionCatTitle.setText(Activity_SendProject.this.listDataHeaderTitleR.get(0));
                    }
                }
                // Runs even when json is null, so the region title becomes tappable even with an
                // empty tree.
                Activity_SendProject.this.tvRegionCatTitle.setEnabled(true);
                // PShowS runs only after the region ids exist and even when this load returned
                // nothing; with an empty id list it changes nothing.
                new PShowS().execute(Activity_SendProject.this.user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the form fields and the saved photos as one multipart request and handles the
     * server's answer.
     */
    private class Request extends AsyncTask<String, String, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * args follow the order used in the send button's execute call. Any exception while
         * building or sending returns null, which onPostExecute reports as a failed connection.
         */
        protected JSONObject doInBackground(String... args) {
            try {
                JSONObject json;
                HashMap<String, String> info = new HashMap<>();
                info.put("service_title", args[0]);
                info.put("service_cat", args[1]);
                info.put("service_text", args[2]);
                info.put("user_seckey", args[3]);
                info.put("region_id", args[4]);
                info.put("service_address", args[5]);
                info.put("telegram", args[6]);
                info.put("phone", args[7]);
                info.put("service_immediate", args[8]);
                try {
                    // Each path joins the storage root, the package folder and the name saved when
                    // that slot was cropped.
                    String Pic1_path = Environment.getExternalStorageDirectory() + "/" + Activity_SendProject.this.getPackageName() + "/" + MyApplication.Pic1SavePathInDevice;
                    String Pic2_path = Environment.getExternalStorageDirectory() + "/" + Activity_SendProject.this.getPackageName() + "/" + MyApplication.Pic2SavePathInDevice;
                    String Pic3_path = Environment.getExternalStorageDirectory() + "/" + Activity_SendProject.this.getPackageName() + "/" + MyApplication.Pic3SavePathInDevice;
                    ArrayList<UploadModel> mUploadArray = new ArrayList<>();
                    UploadModel mUploadModel;
                    // Photos are added in the order 3, 2, 1, and a slot whose stored name is empty
                    // is left out. Each goes under its own field name with a fixed file name such
                    // as "pic3.jpg".
                    if (!"".equals(MyApplication.Pic3SavePathInDevice)) {
                        mUploadModel = new UploadModel();
                        mUploadModel.name = "service_pic3";
                        mUploadModel.fname = "pic3.jpg";
                        mUploadModel.path = Pic3_path;
                        mUploadArray.add(mUploadModel);
                    }
                    if (!"".equals(MyApplication.Pic2SavePathInDevice)) {
                        mUploadModel = new UploadModel();
                        mUploadModel.name = "service_pic2";
                        mUploadModel.fname = "pic2.jpg";
                        mUploadModel.path = Pic2_path;
                        mUploadArray.add(mUploadModel);
                    }
                    if (!"".equals(MyApplication.Pic1SavePathInDevice)) {
                        mUploadModel = new UploadModel();
                        mUploadModel.name = "service_pic1";
                        mUploadModel.fname = "pic1.jpg";
                        mUploadModel.path = Pic1_path;
                        mUploadArray.add(mUploadModel);
                    }
                    // Posts the info map and the photo list to the
                    // userFunctions.CustomerSendProject endpoint; Send_Now gives back the parsed
                    // JSON reply.
                    json = new HttpFileUpload(Activity_SendProject.this.userFunctions.CustomerSendProject, info, mUploadArray).Send_Now();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return json;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        /**
         * Hides the progress bar and enables the button again before reading the reply, so even an
         * unreadable reply allows another send.
         */
        protected void onPostExecute(JSONObject json) {
            try {
                Activity_SendProject.this.pbsp.setVisibility(View.INVISIBLE);
                Activity_SendProject.this.imgCustomerSendProject.setEnabled(true);
                if (json != null) {
                    // The reply must carry "err" and "message". A missing key throws JSONException
                    // and nothing more is shown.
                    String err = json.getString("err");
                    String message = json.getString("message");
                    // An "err" of "not" means the request was accepted.
                    if ("not".equals(err)) {
                        // The paths are rebuilt from the same MyApplication names that
                        // doInBackground used.
                        String Pic1_path = Environment.getExternalStorageDirectory() + "/" + Activity_SendProject.this.getPackageName() + "/" + MyApplication.Pic1SavePathInDevice;
                        String Pic2_path = Environment.getExternalStorageDirectory() + "/" + Activity_SendProject.this.getPackageName() + "/" + MyApplication.Pic2SavePathInDevice;
                        String Pic3_path = Environment.getExternalStorageDirectory() + "/" + Activity_SendProject.this.getPackageName() + "/" + MyApplication.Pic3SavePathInDevice;
                        File Pic1 = new File(Pic1_path);
                        File Pic2 = new File(Pic2_path);
                        File Pic3 = new File(Pic3_path);
                        // Only the full-size files are deleted, and only if they exist.
                        if (Pic1.exists()) {
                            Pic1.delete();
                        }
                        if (Pic2.exists()) {
                            Pic2.delete();
                        }
                        if (Pic3.exists()) {
                            Pic3.delete();
                        }
                        // After success the message is shown, the main screen opens and this
                        // screen closes.
                        Intent intent = new Intent(Activity_SendProject.this, Activity_Main.class);
                        Activity_SendProject.this.userFunctions.toast(message);
                        Activity_SendProject.this.startActivity(intent);
                        Activity_SendProject.this.pbsp.setVisibility(View.INVISIBLE);
                        Activity_SendProject.this.finish();
                    } else {
                        Activity_SendProject.this.pbsp.setVisibility(View.INVISIBLE);
                        // On refusal, a "mustcharge" of 1 brings up a dialog that can open the
                        // Activity_Tushe screen; any other value shows the message as a toast. A
                        // reply without "mustcharge" throws JSONException and shows nothing.
                        if (json.getInt("mustcharge") == 1) {
                            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Activity_SendProject.this, R.style.AppCompatAlertDialogStyle);
                            alertDialogBuilder.setMessage(message);
                            alertDialogBuilder.setPositiveButton("\u062e\u0631\u06cc\u062f \u062a\u0648\u0634\u0647", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Activity_SendProject.this.startActivity(new Intent(Activity_SendProject.this, Activity_Tushe.class));
                                }
                            });
                            // The second button only closes the dialog.
                            alertDialogBuilder.setNegativeButton("\u062e\u0631\u0648\u062c", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        } else {
                            Activity_SendProject.this.userFunctions.toast(message);
                        }
                    }
                } else {
                    // A null reply, from a failed build or upload, shows this fixed message.
                    Activity_SendProject.this.userFunctions.toast("ارتباط با سرور برقرار نشد");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
