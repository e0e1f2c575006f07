package info.ixvavio.kartushe.Activity;

import android.os.Bundle;

import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
import info.ixvavio.kartushe.R;

import org.json.JSONObject;

/**
 * A service man's bid on a goods request (extra "id"): price and text. On success the result is
 * RESULT_OK, so the detail screen reloads its bids.
 */
public class Activity_SendRequestGoods extends Activity_SendRequest {

    UserFunctionsGoods userFunctionsGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userFunctionsGoods = new UserFunctionsGoods(this);
    }

    @Override
    protected int layout() {
        return R.layout.layout_editbid_goods;
    }

    @Override
    protected boolean checked() {
        if (edtServiceManBidPrice.getText().toString().equals("")) {
            edtServiceManBidPrice.setError("مبلغ پیشنهادی را وارد کنید");
        } else if (edtServiceManBidDescription.getText().toString().equals("")) {
            edtServiceManBidDescription.setError("توضیحات مورد نظر را وارد کنید");
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected JSONObject send(String price, String days, String text) {
        return userFunctionsGoods.ServiceManSendRequest(sid, price, uid, text);
    }
}
