package info.ixvavio.kartushe.Activity;

import android.os.Bundle;

import info.ixvavio.kartushe.Lib.UserFunctionsJob;
import info.ixvavio.kartushe.R;

import org.json.JSONObject;

/**
 * A service man's bid on a job request (extra "id"): its text. On success the result is
 * RESULT_OK, so the detail screen reloads its bids.
 */
public class Activity_SendRequestJob extends Activity_SendRequest {

    UserFunctionsJob userFunctionsJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userFunctionsJob = new UserFunctionsJob(this);
    }

    @Override
    protected int layout() {
        return R.layout.layout_editbid_job;
    }

    @Override
    protected boolean checked() {
        if (edtServiceManBidDescription.getText().toString().equals("")) {
            edtServiceManBidDescription.setError("توضیحات مورد نظر را وارد کنید");
            return false;
        }
        return true;
    }

    @Override
    protected JSONObject send(String price, String days, String text) {
        return userFunctionsJob.ServiceManSendRequest(sid, uid, text);
    }
}
