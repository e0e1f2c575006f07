/*
 * Activity that builds a right-side navigation drawer with a toolbar, a notification-sound switch
 * and rows that open other screens. onCreate reads the login flag from SessionManager once and
 * picks one of two row sets: logged-in users get profile, list, message, billing and logout rows
 * plus the switch, while others get register and exit rows. Both sets get a home row. Each row's
 * click listener closes the drawer where needed and starts the target activity with any extras it
 * needs. The switch state is stored in SessionManager and written on every change, and logout
 * clears session data, asks GcmIntentService to drop topic subscriptions and returns to
 * Activity_Main.
 */
package info.ixvavio.kartushe.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import info.ixvavio.kartushe.Activity.Activity_EditProfile;
import info.ixvavio.kartushe.Activity.Activity_FavoriteLists;
import info.ixvavio.kartushe.Activity.Activity_Login;
import info.ixvavio.kartushe.Activity.Activity_Main;
import info.ixvavio.kartushe.Activity.Activity_MessList;
import info.ixvavio.kartushe.Activity.Activity_ServiceManPanel;
import info.ixvavio.kartushe.Activity.Activity_Tushe;
import info.ixvavio.kartushe.Activity.Activity_TusheBill;
import info.ixvavio.kartushe.Activity.Activity_TusheHelp;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.GcmIntentService;

import java.util.HashMap;

public class DrawAllFrag extends AppCompatActivity implements DrawerFrag.FragmentDrawerListener {
    private Toolbar toolbar;
    private DrawerFrag drawerFragment;
    /**
     * Used by the row listeners and onBackPressed to close the drawer on the right-hand side.
     */
    protected DrawerLayout drawerLayout;
    /**
     * Filled from the local user record only when the session is logged in; they stay null
     * otherwise.
     */
    String user_id, user_uid;
    DatabaseHandler db;

    LinearLayout llSwitch;


    Switch swNotifySound;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_draw);
        db = new DatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        if (session.isLoggedIn()) {
            // The local user table is read only for a logged-in session, and its "person_sid" and
            // "person_username" entries fill the two id fields.
            HashMap<String, String> user = db.getUserDetails();
            user_id = user.get("person_sid");
            user_uid = user.get("person_username");

        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerFragment = (DrawerFrag) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer fragment is wired to the same drawer_layout and toolbar this activity uses,
        // and this activity is registered to receive its item selections.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);


        llSwitch = (LinearLayout) findViewById(R.id.llSwitch);
        swNotifySound = (Switch) findViewById(R.id.swNotifySound);
        // The stored value is applied before the change listener is attached, so restoring it at
        // startup does not trigger a write back to SessionManager. It defaults to true when never
        // stored, so the switch starts on.
        swNotifySound.setChecked(session.isSwitchs());
        // Tapping the surrounding row goes through clickTextCheckBox, which can only turn the
        // switch on.
        llSwitch.setOnClickListener(new clickTextCheckBox(swNotifySound));

        // Both branches store isChecked, so the stored flag always mirrors the switch, whichever
        // way it was flipped.
        swNotifySound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    session.setSwitchs(isChecked);
                } else {
                    session.setSwitchs(isChecked);

                }

            }
        });


        final LinearLayout navHome = (LinearLayout) findViewById(R.id.nav_header_home);
        final LinearLayout navLoginRegisterSm = (LinearLayout) findViewById(R.id.navLoginRegisterSm);
        final LinearLayout nav_header_help = (LinearLayout) findViewById(R.id.nav_header_help);
        final LinearLayout navLoginRegisterC = (LinearLayout) findViewById(R.id.navLoginRegisterC);
        final LinearLayout LoginList = (LinearLayout) findViewById(R.id.LoginList);
        final LinearLayout navUserPrivacy = (LinearLayout) findViewById(R.id.navUserPrivacy);
        final LinearLayout navUserSupport = (LinearLayout) findViewById(R.id.navUserSupport);
        final LinearLayout navEditProfile = (LinearLayout) findViewById(R.id.navEditProfile);
        final LinearLayout navSMProject = (LinearLayout) findViewById(R.id.navSMProject);
        final LinearLayout navLogOut = (LinearLayout) findViewById(R.id.navLogOut);
        final LinearLayout navFinish = (LinearLayout) findViewById(R.id.navFinish);
        final LinearLayout navFinishL = (LinearLayout) findViewById(R.id.navFinishL);
        final TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        try {
            // The installed version name from the package manager is appended to the fixed prefix
            // text.
            tvVersion.setText("نسخه " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

        } catch (Exception e) {
            // If the package lookup throws, the error is only logged and the TextView keeps its
            // layout text.
            Log.i("noshkhe", e.toString());
        }

        // CLEAR_TOP removes the activities above an existing Activity_Main, which receives "Exit
        // me" set to true. The logged-in list has its own exit row.
        View.OnClickListener exit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Activity_Main.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Exit me", true);
                startActivity(intent);
                finish();
            }
        };
        navFinish.setOnClickListener(exit);
        navFinishL.setOnClickListener(exit);

        // The help row is hidden whether or not the user is logged in.
        nav_header_help.setVisibility(View.GONE);
        if (session.isLoggedIn()) {
            llSwitch.setVisibility(View.VISIBLE);
            navLoginRegisterSm.setVisibility(View.GONE);
            navLoginRegisterC.setVisibility(View.GONE);
            // Only the logged-out exit row is hidden here; navFinishL inside LoginList keeps the
            // exit action available.
            navFinish.setVisibility(View.GONE);
            LoginList.setVisibility(View.VISIBLE);
            navSMProject.setVisibility(View.VISIBLE);

            // This row and navUserSupport open the same Activity_MessList and differ only in the
            // "id" extra, "0" here and "1" there.
            navUserPrivacy.setOnClickListener(new View.OnClickListener() {//قوانین و مقررات
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_MessList.class);
                    intent.putExtra("id", "0");
                    // The drawer is closed before the next screen starts, so it is already shut
                    // when the user comes back.
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });

            // This row and navCProject both open Activity_ServiceManPanel, passing "usc" as "1"
            // here and "2" there.
            navSMProject.setOnClickListener(new View.OnClickListener() {//لیست فعالیت
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_ServiceManPanel.class);
                    intent.putExtra("usc", "1");
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });
            findViewById(R.id.navCProject).setOnClickListener(new View.OnClickListener() {//لیست فعالیت
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_ServiceManPanel.class);
                    intent.putExtra("usc", "2");
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });


            navUserSupport.setOnClickListener(new View.OnClickListener() {//فرم نظر خواهی
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_MessList.class);
                    intent.putExtra("id", "1");
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });

            navEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_EditProfile.class);
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });


            findViewById(R.id.navMark).setOnClickListener(new View.OnClickListener() {//مکان های نشانه گذاری شده.!
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_FavoriteLists.class);
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });
            findViewById(R.id.navTushe).setOnClickListener(new View.OnClickListener() {//توشه
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_Tushe.class);
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });

            findViewById(R.id.navHelpTushe).setOnClickListener(new View.OnClickListener() {//نحوه عملکردتوشه
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_TusheHelp.class);
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });

            findViewById(R.id.navBillTushe).setOnClickListener(new View.OnClickListener() {//صورتحساب های توشه
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_TusheBill.class);
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });


            navLogOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logout order: the login flag is cleared, the token flag is set, stored users
                    // are deleted, and then the GCM service gets two unsubscribe requests. Only
                    // after that does it return to Activity_Main with CLEAR_TOP and the exit
                    // extra.
                    session.setLogin(false);
                    session.setToken(true);
                    db.deleteUsers();
                    // The topic name is built from the stored int catid, so a catid of 5 gives
                    // "serviceman_5", and a catid that was never stored gives "serviceman_0".
                    String applyTopicForInbox_SERVICEMAN = "serviceman_" + session.getCatid();

                    unsubscribeById(applyTopicForInbox_SERVICEMAN);
                    // This is a second request with no topic, sent with key "unsubscribe", after
                    // the named-topic request.
                    logoutTopic();

                    Intent intent = new Intent(getApplicationContext(), Activity_Main.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("Exit me", true);
                    startActivity(intent);
                    finish();

                }
            });
            navHome.setOnClickListener(new View.OnClickListener() {//منوی اصلی
                @Override
                public void onClick(View view) {
                    // Home starts Activity_Main without CLEAR_TOP or the exit extra, then finishes
                    // this activity.
                    Intent intent = new Intent(DrawAllFrag.this, Activity_Main.class);
                    startActivity(intent);
                    finish();
                }
            });

        } else {
            // Only the switch row is hidden for logged-out users; the other rows keep their layout
            // visibility, and logged-in rows get no listeners.
            llSwitch.setVisibility(View.GONE);

            navHome.setOnClickListener(new View.OnClickListener() {//منوی اصلی
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_Main.class);
                    startActivity(intent);
                    finish();
                }
            });

            // Both register rows open Activity_Login and differ only in the "id" extra, "2" for
            // this row and "1" for navLoginRegisterC.
            navLoginRegisterSm.setOnClickListener(new View.OnClickListener() {//ثبت نام صنعتگران
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_Login.class);
                    intent.putExtra("id", "2");
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });

            navLoginRegisterC.setOnClickListener(new View.OnClickListener() {//ثبت نام مشتریان
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DrawAllFrag.this, Activity_Login.class);
                    intent.putExtra("id", "1");
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Sends GcmIntentService a request keyed "name_unsubscribe" carrying the topic name; the
     * unsubscription itself happens inside that service.
     */
    private void unsubscribeById(String topic) {
        // Topic Unsubscription by name
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "name_unsubscribe");
        intent.putExtra("topic", topic);
        startService(intent);
    }

    /**
     * Sends GcmIntentService a request keyed "unsubscribe" with no topic extra.
     */
    private void logoutTopic() {
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "unsubscribe");
        startService(intent);
    }

    /**
     * This is required by DrawerFrag.FragmentDrawerListener and takes no action, because each
     * drawer row has its own click listener set in onCreate.
     */
    @Override
    public void onDrawerItemSelected(View view, int position) {
    }


    /**
     * Click listener for the switch's surrounding row; the field named radioButton holds the
     * Switch it was built with.
     */
    class clickTextCheckBox implements View.OnClickListener {

        private Switch radioButton;


        public clickTextCheckBox(Switch checkBox) {
            radioButton = checkBox;


        }

        @Override
        public void onClick(View view) {

            // A tap turns the switch on when it is off and leaves it on otherwise. setChecked
            // fires the change listener from onCreate, which then stores true.
            if (!radioButton.isChecked()) {
                radioButton.setChecked(!radioButton.isChecked());
            }
        }

    }


    @Override
    public void onBackPressed() {


        // Back first closes an open drawer; only when the drawer is closed does it finish the
        // activity.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            finish();
            super.onBackPressed();
        }
    }
}
