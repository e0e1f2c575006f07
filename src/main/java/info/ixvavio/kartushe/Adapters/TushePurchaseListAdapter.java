/*
 * Shows past tushe purchases as a list, recycling rows through a ViewHolder. Its fill writes the
 * title, the price value, the count and a background chosen by status. Unlike TusheListAdapter,
 * rows get no click listener.
 */
package info.ixvavio.kartushe.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.ixvavio.kartushe.Models.TusheModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class TushePurchaseListAdapter extends ArrayAdapter<TusheModal> {


    public TushePurchaseListAdapter(ArrayList<TusheModal> pArray) {

        super(MyApplication.context, R.layout.item_tushe_bill, pArray);

    }

    /**
     * A new row inflates item_tushe_bill and stores its holder as the tag; a recycled row reads
     * the holder back and is refilled.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        TusheModal item = getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(
                    R.layout.item_tushe_bill, parent, false);

            // Get the views on the layout inflated
            holder = new ViewHolder(convertView);
            // Save this view holder to the view to be recycle when the scroll
            // event..
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fill the fields.
        holder.fill(this, item, position);
        // return the view to draw on the listview.

        return convertView;
    }

    private class ViewHolder {

        public LinearLayout llMainListItem;

        // The main title of the item
        public TextView mainItemTitle;

        public TextView mainItemDate;

        public TextView mainItemCount;

        public ViewHolder(View root) {

            llMainListItem = root
                    .findViewById(R.id.llMainListItem);

            mainItemTitle = root
                    .findViewById(R.id.mainItemTitle);

            // mainItemDate is looked up under the mainItemPrice id of item_tushe_bill and is
            // filled from item.price.
            mainItemDate = root
                    .findViewById(R.id.mainItemPrice);

            mainItemCount = root
                    .findViewById(R.id.mainItemCount);
        }

        public void fill(final ArrayAdapter<TusheModal> adapter,
                         final TusheModal item, final int position) {

            mainItemTitle.setText(item.title);

            mainItemDate.setText(item.price);

            // The count gets a fixed suffix appended, as in TusheListAdapter.
            mainItemCount.setText(item.tosheh + " \u062a\u0648\u0634\u0647");

            // Status 1 gets the green background and any other value the red one; both branches
            // set a background, so a recycled row never keeps its earlier item's colour.
            if (item.status == 1)
                llMainListItem.setBackgroundResource(R.drawable.raduis_linear_green);
            else
                llMainListItem.setBackgroundResource(R.drawable.raduis_linear_red);

        }
    }
}
