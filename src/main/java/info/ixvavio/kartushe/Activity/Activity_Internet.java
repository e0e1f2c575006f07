/*
 * Shows the internet-error layout with a retry button. Each tap rechecks connectivity and, once
 * connected, opens Activity_Main and finishes this screen; while offline the tap does nothing.
 */
package info.ixvavio.kartushe.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import info.ixvavio.kartushe.Lib.UserFunctions;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;
import info.ixvavio.kartushe.gcm.NotificationUtils;

public class Activity_Internet extends AppCompatActivity {
    Button btn_retray;
    private UserFunctions userFunctions;

    @Override
    protected void onResume() {
        NotificationUtils.clearNotifications();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_error);
        MyApplication.currentActivity = Activity_Internet.this;

        userFunctions = new UserFunctions(Activity_Internet.this);

        btn_retray = (Button) findViewById(R.id.btn_retray);
        btn_retray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userFunctions.isConnectingToInternet()) {
                    Intent intent = new Intent(Activity_Internet.this, Activity_Main.class);
                    startActivity(intent);
                    // Finishing removes this error screen, so back from the main screen does not
                    // return here.
                    finish();
                }
            }
        });
    }
}
