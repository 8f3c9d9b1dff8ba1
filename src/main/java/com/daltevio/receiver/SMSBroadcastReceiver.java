/*
 * Receives SMS broadcasts and pulls a verification code out of them. The constructor registers the
 * receiver on the context it is given, so it listens from construction until the owner unregisters
 * it. onReceive joins all message parts, searches the text with CAPTCHA and passes the first match
 * to the listener. A code that arrives before setCaptchaGetListener has been called is dropped.
 */
package com.daltevio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码接收器
 * Registers itself on the given context when built (the owner only unregisters it), reads incoming
 * SMS and hands the first 4-digit code to the listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	// exactly four digits, not part of a longer number
	private static final Pattern CAPTCHA = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

	private CaptchaGetListener captchaGetListener;

	public SMSBroadcastReceiver(Context context) {
		context.registerReceiver(this, new IntentFilter(SMS_RECEIVED));
	}

	public void setCaptchaGetListener(CaptchaGetListener captchaGetListener) {
		this.captchaGetListener = captchaGetListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null)
			return;
		// A long SMS arrives in parts; the code is looked for in the joined text.
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null && message.getMessageBody() != null)
				body.append(message.getMessageBody());
		}
		Matcher m = CAPTCHA.matcher(body);
		// Only the first match is passed on; a message with no four-digit run calls nothing.
		if (m.find() && captchaGetListener != null)
			captchaGetListener.captchaGet(m.group());
	}

	public interface CaptchaGetListener {
		void captchaGet(String captcha);
	}
}
