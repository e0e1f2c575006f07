/*
 * Shows SendMessageModal messages in rows inflated from R.layout.item_message, reusing recycled
 * rows through a ViewHolder stored in each row's tag. fill sets the sender name, the time and the
 * text, tints the row background from the item's color string, and picks one of two built-in
 * avatar drawables from the picture field. No images are loaded from the network, and rows have no
 * click handling.
 */
package info.ixvavio.kartushe.Adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.ixvavio.kartushe.Models.SendMessageModal;
import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

import java.util.ArrayList;

public class SendMessageAdapter extends ArrayAdapter<SendMessageModal> {

    public SendMessageAdapter(ArrayList<SendMessageModal> item) {
        super(MyApplication.context , R.layout.item_message , item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final SendMessageModal item = getItem(position);

        final SendMessageAdapter.ViewHolder holder;
        // A row is inflated and given a holder only when none is offered for reuse. A reused row's
        // holder comes back from its tag.
        if (convertView == null) {
            convertView = MyApplication.inflater.inflate(R.layout.item_message, parent, false);
            holder = new SendMessageAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (SendMessageAdapter.ViewHolder) convertView.getTag();

        // Each call overwrites every field, so a recycled row shows only the current message.
        holder.fill(SendMessageAdapter.this, item, position);

        return convertView;
    }

    private static class ViewHolder {
        public TextView tvUserName;
        public TextView tvMessageTime;
        public TextView tvMessageText;
        public ImageView UserPic;
        public LinearLayout llSendMessageBack;

        public ViewHolder(View view){
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvMessageTime = (TextView) view.findViewById(R.id.tvMessageTime);
            tvMessageText = (TextView) view.findViewById(R.id.tvMessageText);
            // The UserPic field is bound to the view whose id is imgPic.
            UserPic = (ImageView) view.findViewById(R.id.imgPic);
            llSendMessageBack = (LinearLayout) view.findViewById(R.id.llSendMessageBack);
        }

        public void fill(final ArrayAdapter<SendMessageModal> adapter, final SendMessageModal item, final int position){
            tvUserName.setText(item.username);
            tvMessageTime.setText(item.time);
            tvMessageText.setText(item.text);
            // item.color must be a string that Color.parseColor accepts, such as "#RRGGBB" or a
            // named color. Otherwise the call throws IllegalArgumentException and the row is not
            // filled.
            llSendMessageBack.setBackgroundColor(Color.parseColor(item.color));
            // Only the exact string "1" selects detail_user_pic. Any other value, null included,
            // selects customer_mes.
            if(!"1".equals(item.picture))
                UserPic.setImageResource(R.drawable.customer_mes);
            else
                UserPic.setImageResource(R.drawable.detail_user_pic);
        }
    }
}
