package com.quavalia.mobileoffice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.quavalia.mobileoffice.interfaces.IRecevier;

/**
 * 短信接收广播，把短信内容交给IRecevier
 */
public class MessageReceiver extends BroadcastReceiver {

    private IRecevier recevier;

    public MessageReceiver(IRecevier recevier) {
        this.recevier = recevier;
    }

    /**
     * The parts of one SMS_RECEIVED broadcast are joined into one text and handed over once. The
     * PDUs are decoded in the broadcast's "format", 3GPP when it names none.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction()) || pdus == null) {
            return;
        }
        String format = intent.getStringExtra("format");
        StringBuilder text = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format == null ? "3gpp" : format);
            if (message != null && message.getMessageBody() != null) {
                text.append(message.getMessageBody());
            }
        }
        recevier.onMsgReceive(text.toString());
    }
}
