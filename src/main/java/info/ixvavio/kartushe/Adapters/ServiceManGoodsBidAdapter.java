/*
 * Keeps every row and action of ServiceManBidAdapter and replaces only its overridable hooks, so
 * the row code runs unchanged against the goods helpers. The accept, decline and report tasks
 * reach UserFunctionsGoods, and the message and edit buttons open the goods activities.
 */
package info.ixvavio.kartushe.Adapters;

import info.ixvavio.kartushe.Activity.Activity_EditRequestGoods;
import info.ixvavio.kartushe.Activity.Activity_MessageGoods;
import info.ixvavio.kartushe.Lib.UserFunctionsGoods;
import info.ixvavio.kartushe.Models.ServiceManBidModal;
import info.ixvavio.kartushe.MyApplication;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the bids on a goods request: the rows of ServiceManBidAdapter over the goods calls and
 * screens. Goods bids carry a price and no days.
 */
public class ServiceManGoodsBidAdapter extends ServiceManBidAdapter {

    UserFunctionsGoods userFunctionsGoods;

    public ServiceManGoodsBidAdapter(ArrayList<ServiceManBidModal> pArray) {
        super(pArray);
        // Set after super returns. The parent constructor calls none of the hooks; they run only
        // from rows and tasks, so this field is set by then.
        userFunctionsGoods = new UserFunctionsGoods(MyApplication.currentActivity);
    }

    @Override
    protected JSONObject customerCommand(String sec, String sid, String sbid, String command) {
        // Called from the task's doInBackground, so it runs off the main thread.
        return userFunctionsGoods.CustomerCommand(sec, sid, sbid, command);
    }

    @Override
    protected JSONObject serviceManCommand(String sec, String sid, String sbid, String command) {
        return userFunctionsGoods.ServiceManCommand(sec, sid, sbid, command);
    }

    @Override
    protected JSONObject serviceManReport(String sec, String sid, String sbid, String text) {
        return userFunctionsGoods.ServiceManReport(sec, sid, sbid, text);
    }

    @Override
    protected Class<?> chatScreen() {
        return Activity_MessageGoods.class;
    }

    @Override
    protected Class<?> editScreen() {
        return Activity_EditRequestGoods.class;
    }

    @Override
    protected boolean hasDays() {
        // False leaves the time text empty and omits the "days" extra when opening the edit
        // screen.
        return false;
    }
}
