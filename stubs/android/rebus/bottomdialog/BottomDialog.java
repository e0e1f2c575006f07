/*
 * Stand-in for the rebus BottomDialog library (not served by any registry): a dialog that lists the
 * items of a menu resource and hands the picked item's id to the listener. Only the members the app calls.
 */
package rebus.bottomdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class BottomDialog {

    public interface OnItemSelectedListener {
        boolean onItemSelected(int id);
    }

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout list;
    private OnItemSelectedListener listener;

    public BottomDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(list);
    }

    public void title(String title) {
        dialog.setTitle(title);
    }

    public void canceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void cancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void inflateMenu(int menuRes) {
        Menu menu = new PopupMenu(context, list).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            final int id = menu.getItem(i).getItemId();
            TextView item = new TextView(context);
            item.setText(menu.getItem(i).getTitle());
            item.setPadding(32, 24, 32, 24);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || listener.onItemSelected(id)) dialog.dismiss();
                }
            });
            list.addView(item);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
