package com.lanverio.mao.auth;

import android.content.Context;
import android.content.res.Resources;

import com.lanverio.cleanwifi.R;
import com.lanverio.lookup.PhoneNumberLookup;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.log.Logger;

import java.util.Calendar;

public final class GDAuthenticator extends Authenticator2 {

    private final String gdTag = "GDAuthenticator@" + Integer.toHexString(hashCode());

    @Override
    final void authenticate(Context context) {

        String lang = context.getResources().getConfiguration().locale.getLanguage();

        // A missing language counts as retryable (code 2). 'message' keeps whatever an earlier
        // attempt set.
        if (lang == null) {
            Logger.logError("PROJX", gdTag, "auth failed!, language - "
                    + lang);
            result.code = 2;
            return;
        }

        // kind[0] must be a number string, or parseInt throws out of the task. kind[1] is read
        // only for 201 to 499.
        String[] kind = PhoneNumberLookup.lookup(context, lang);

        int statusCode = Integer.parseInt(kind[0]);

        // 200 means success, 201 to 499 a refusal with the server's text, and 1000 a refusal with
        // the field message. Any other status, including 500 and above, is retried.
        if (statusCode == 200) {
            // 'message' is not cleared, so it may still hold an earlier attempt's text.
            result.code = 0;
        } else if ((200 < statusCode) && (statusCode < 500)) {
            result.code = 1;
            result.message = kind[1];
        } else if (statusCode == 1000) {
            result.code = 1;
            Resources res = context.getResources();

            result.message = res.getString(R.string.text_authfailed_field);
        } else {
            result.code = 2;
            Resources res = context.getResources();

            result.message = res.getString(R.string.text_authfailed_net);
        }
    }

    /**
     * Keeps the current time of day and replaces the date with the configured expiry. Calendar.set
     * takes a zero-based month.
     */
    public static Calendar createCalendar() {
        Calendar calendar = DateUtil.now();
        calendar.set(AgentConfig.getExpireYear(), AgentConfig.getExpireMonth(),
                AgentConfig.getExpireDay());

        return calendar;
    }
}
