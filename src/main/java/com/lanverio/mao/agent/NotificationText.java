/*
 * Maps agent and Wi-Fi state enum values to notification title and description strings, mostly
 * from localized string resources through Context.getString. Each method switches on one enum, and
 * constants without a case fall to default and return an empty string. Each switch reads the enum
 * value directly, so a null state throws NullPointerException before any case is chosen.
 */
package com.lanverio.mao.agent;

import android.content.Context;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.wifi.ans.component.RecommendPausedState;
import com.lanverio.mao.agent.wifi.ans.component.RecommendState;
import com.lanverio.mao.agent.wifi.ans.component.SignalQuality;
import com.lanverio.mao.service.AgentState;

public final class NotificationText {

    /**
     * ERROR returns a fixed literal rather than a resource, so it is not localized. Any AgentState
     * without a case gives an empty title.
     */
    public static final String getStateTitle(Context context, AgentState _state) {
        switch (_state) {
            default:
                return "";

            case HIDDEN:
                return context.getString(R.string.noti_hidden);

            case WORKING:
                return context.getString(R.string.noti_working);

            case RESTING:
                return context.getString(R.string.noti_resting);

            case PLAYINGWIFI:
                return context.getString(R.string.noti_wifi);

            case PLAYINGCELL:
                return context.getString(R.string.noti_cell);

            case PLAYINGBOOST:
                return context.getString(R.string.noti_boost);

            case WIFIOFF:
                return context.getString(R.string.noti_wifioff);

            case ERROR:
                return "ERROR";
        }
    }

    /**
     * BAD, MEDIUM and GOOD share the same connect title, so the quality level shows only in
     * getQualityDescription. DISCONNECTED, UNKNOWN and NEEDAUTH each have their own title.
     */
    public static final String getQualityTitle(Context context, SignalQuality _state) {
        switch (_state) {
            default:
                return "";

            case BAD:
                return context.getString(R.string.x_wifi_noti_title_connect);

            case MEDIUM:
                return context.getString(R.string.x_wifi_noti_title_connect);

            case GOOD:
                return context.getString(R.string.x_wifi_noti_title_connect);

            case DISCONNECTED:
                return context.getString(R.string.x_wifi_noti_title_disconnect);

            case UNKNOWN:
                return context.getString(R.string.x_wifi_noti_title_unknown);
            case NEEDAUTH:
                return context.getString(R.string.x_wifi_noti_title_needauth);
        }
    }

    /**
     * Only RECOMMEND yields text; any other RecommendState returns an empty string.
     */
    public static final String getRecommendTitle(Context context, RecommendState _state) {
        switch (_state) {
            default:
                return "";

            case RECOMMEND:
                return context.getString(R.string.x_wifi_noti_title_recommend);
        }
    }

    /**
     * Only RECOMMEND_PAUSED yields text; any other value returns an empty string.
     */
    public static final String getRecommendPausedTitle(Context context, RecommendPausedState _state) {
        switch (_state) {
            default:
                return "";

            case RECOMMEND_PAUSED:
                return context.getString(R.string.x_wifi_noti_title_recommendpaused);
        }
    }

    /**
     * Unlike the titles, each of the six handled quality values has its own description resource.
     */
    public static final String getQualityDescription(Context context, SignalQuality _state) {
        switch (_state) {
            default:
                return "";

            case BAD:
                return context.getString(R.string.x_wifi_noti_description_bad);

            case MEDIUM:
                return context.getString(R.string.x_wifi_noti_description_medium);

            case GOOD:
                return context.getString(R.string.x_wifi_noti_description_good);

            case DISCONNECTED:
                return context.getString(R.string.x_wifi_noti_description_disconnected);

            case UNKNOWN:
                return context.getString(R.string.x_wifi_noti_description_unknown);
                
            case NEEDAUTH:
                return context.getString(R.string.x_wifi_noti_description_needauth);
        }
    }

    /**
     * Same single-case rule as getRecommendTitle, but it reads the description resource.
     */
    public static final String getRecommendDescription(Context context, RecommendState _state) {
        switch (_state) {
            default:
                return "";

            case RECOMMEND:
                return context.getString(R.string.x_wifi_noti_description_recommend);
        }
    }

    /**
     * Same single-case rule as getRecommendPausedTitle, but it reads the description resource.
     */
    public static final String getRecommendPausedDescription(Context context, RecommendPausedState _state) {
        switch (_state) {
            default:
                return "";

            case RECOMMEND_PAUSED:
                return context.getString(R.string.x_wifi_noti_description_recommendpaused);
        }
    }
}
