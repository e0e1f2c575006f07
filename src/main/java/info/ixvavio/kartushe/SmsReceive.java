/*
 * Receives incoming SMS broadcasts and rebuilds the message from its PDUs. When the sender matches
 * one of a fixed set of numbers, it pulls out the verification digits and passes them to the live
 * Activity_Code through getInst().updateUI, which fills in and submits the code.
 */
package info.ixvavio.kartushe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import info.ixvavio.kartushe.Activity.Activity_Code;

public class SmsReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //---get the SMS message passed in---
        SmsMessage[] smsMessages = null;
        String smsno = "";
        String smsbody = "";
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            //---retrieve the SMS message received---
            try {
                Object[] pdus = (Object[]) bundle.get("pdus");
                smsMessages = new SmsMessage[pdus.length];
                for (int i = 0; i < smsMessages.length; i++) {
                    smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    // The sender is taken from each part in turn, so the last part's address is
                    // the one checked.
                    smsno = smsMessages[i].getOriginatingAddress();
                    // Part bodies are appended in order, which rebuilds a message that arrived
                    // split across several PDUs.
                    smsbody += smsMessages[i].getMessageBody();
                }

                // Each test uses contains, so a sender whose address includes one of the listed
                // digit runs anywhere, such as a prefixed form, still matches.
                if (smsno.contains("9810007119") || smsno.contains("10007119") || smsno.contains("9820003908") || smsno.contains("20003908")) {

                    // keep only the digits after the first ':' as the verification code
                    String sms = smsbody.split(":")[1].replaceAll("\\D+", "").trim();
                    // If no Activity_Code has been created, or the body has no ':', the resulting
                    // exception is swallowed by the catch below and the SMS is ignored.
                    Activity_Code.getInst().updateUI(sms);
                }

            } catch (Exception e) {
            }
        }
    }
}
