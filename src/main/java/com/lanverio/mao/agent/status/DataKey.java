package com.lanverio.mao.agent.status;

/**
 * Keys for the values an AgentContext carries, tested with hasValue and read with its typed
 * getters. A trailing type word such as _INT, _LONG, _DOUBLE, _STRING, _BOOLEAN or _SERIALIZABLE
 * names the matching getter; keys without one leave the type to the code that sets them.
 */
public enum DataKey {
    /**
     * Declaration order fixes ordinal() and the order of values(), EnumSet and EnumMap, so a key
     * inserted mid-list shifts every later ordinal; append new keys instead. Renaming a key
     * changes the string name() returns and valueOf accepts, so keys are used exactly as spelled.
     */
    TYPE_STRING,                    // key
    ESTATUS_CODE_STRING,            // key
    SESSION_STATE_STRING,           // key
    SESSION_SERVICE_TYPE_SERIALIZABLE,
    SESSION_ID_STRING,              // key
    SESSION_URL_STRING,             // key
    SESSION_MODE_INT,               // key
    HLS_BOOLEAN,                    // key
    LIVE_BOOLEAN,                   // key
    ALLOW_MOBILE,                   // key
    FILE_ID,                        // key
    FILE_STATUS,                    // key
    BUFFERED_BYTES,                 // key
    BUFFER_PERCENT,                 // key
    PLAYER_BUFFER_TIME,             // key
    TOTAL_BUFFER_TIME,              // key
    AGENT_BUFFER_TIME,              // key
    CONTENT_BITRATE,                // key
    CONTENT_TS_LENGTH,              // key
    CONTENT_DURATION,               // key
    CONTENT_TITLE,                  // key
    NETWORK_TYPE_INT,               // key
    TOTAL_DOWNLOADED_BYTES,         // key
    LIVE_TIMEOUT,                   // key
    LIVE_SKIP,                      // key
    LIVE_TOTAL_TS,                  // key
    LIVE_REQUEST_COUNT,             // key
    HLS_BANDWIDTH_LIST,             // key
    ABR_BITRATE,                    // key
    ABR_AAT_BITRATE,                // key
    PLAY_PREPARE_TIME,              // key
    MEDIA_SOURCE_INT,               // key
    NOT_CHANGE_NETWORK,             // key
    KAKATU_PENALTY_THROUGHPUT_TIME, //key
    KAKATU_PENALTY_THROUGHPUT_CURRENT, //key
    KAKATU_PENALTY_PAUSE,           //key
    KAKATU_PENALTY_QUALITY,         //key
    KAKATU_PENALTY_CONTINUITY,      //key
    LOCALHOST_PORT,                 // key
    ANS_STATE_INT,                  // key
    /**
     * AgentContext has no float-array getter; of its getters only getSerializable has a return
     * type a float[] fits, since Java arrays are Serializable.
     */
    DATA_USAGE_FLOAT_ARRAY,         // key
    CELL_USAGE_LIMIT_EXCEEDED_BOOLEAN,
    CELL_USAGE_LIMIT_LONG,
    CELL_USAGE_LIMIT_PACKAGE_NAME_STRING,
    ANS_AAT_SWITCH_BOOLEAN,         // key
    CONNECTION_STATUS_INT,          // key
    AP_USABILITY,                   // key
    ABR_BITRATE_CHANGED,            // key
    HLS_ABR_BITRATE_LONG,           // key
    /**
     * Distinct from BB_TRIGGERED_BY further down; setter and reader must use the same one of the
     * two.
     */
    BB_TRIGGERED_BY_ANS,
    NETWORK_CHANGED_BOOLEAN,          // key
    NETWORK_STATUS_TYPE_INT,          // key
    NETWORK_STATUS_INT,               // key
    NETWORK_STATUS_LEVEL_INT,         // key
    NETWORK_STATUS_VALUE_DOUBLE,      // key
    NETWORK_STATUS_VALUE_TIMESTAMP_LONG,  // key
    NETWORK_STATUS_COCOA_STR,              //cocoa raw string
    NETWORK_STATUS_SCAN_RESULT_STR,     //scan result
    NETWORK_STATUS_NETINFO_STR,         //wifi network info
    NETWORK_STATUS_STABILITY,         // key
    NETWORK_STATUS_CANCEL_DONE,       // key
    ANS_NOTIFICATION_INT,             // key
    ANS_NOTIFICATION_STRING,          // key
    LIMIT_CELL_APPLIED,               // key
    SESSION_PACKAGENAME,              // key
    /**
     * Sizes and byte counts use long: an int stops at 2,147,483,647, just under 2 GiB.
     */
    FILE_SIZE_LONG,
    BYTES_SENT_TO_PLAYER_LONG,        // 플레이어로 Send 된 Bytes count
    /**
     * The MOBILE_ block and the WIFI_ block after it list the same eight measures in the same
     * order: connect time, response time, bandwidth and total bytes.
     */
    MOBILE_CURRENT_CONNECT_TIME_LONG,     // key
    MOBILE_AVERAGE_CONNECT_TIME_LONG,     // key
    MOBILE_CURRENT_RESPONSE_TIME_LONG,    // key
    MOBILE_AVERAGE_RESPONSE_TIME_LONG,    // key
    MOBILE_CURRENT_BANDWIDTH_DOUBLE,      // key
    MOBILE_RECENT_BANDWIDTH_DOUBLE,       // key
    MOBILE_AVERAGE_BANDWIDTH_DOUBLE,      // key
    MOBILE_TOTAL_DOWNLOAD_BYTES_LONG,     // key
    WIFI_CURRENT_CONNECT_TIME_LONG,       // key
    WIFI_AVERAGE_CONNECT_TIME_LONG,       // key
    WIFI_CURRENT_RESPONSE_TIME_LONG,      // key
    WIFI_AVERAGE_RESPONSE_TIME_LONG,      // key
    WIFI_CURRENT_BANDWIDTH_DOUBLE,        // key
    WIFI_RECENT_BANDWIDTH_DOUBLE,         // key
    WIFI_AVERAGE_BANDWIDTH_DOUBLE,        // key
    WIFI_TOTAL_DOWNLOAD_BYTES_LONG,       // key

    /**
     * Three progress sets, each with a max, a value and a secondary value as ints; only set 3 adds
     * a _BOOLEAN key.
     */
    LIVE_TS_STATUS_PROGRESS1_MAX_INT,
    LIVE_TS_STATUS_PROGRESS1_INT,
    LIVE_TS_STATUS_PROGRESS1_SECONDARY_INT,
    LIVE_TS_STATUS_PROGRESS2_MAX_INT,
    LIVE_TS_STATUS_PROGRESS2_INT,
    LIVE_TS_STATUS_PROGRESS2_SECONDARY_INT,
    LIVE_TS_STATUS_PROGRESS3_BOOLEAN,
    LIVE_TS_STATUS_PROGRESS3_MAX_INT,
    LIVE_TS_STATUS_PROGRESS3_INT,
    LIVE_TS_STATUS_PROGRESS3_SECONDARY_INT,

    LIVE_TS_STATUS_PERCENT1_DOUBLE,       // live ts progress 1 percent
    LIVE_TS_STATUS_PERCENT2_DOUBLE,       // live ts progress 2 percent

    LIVE_TS_CONTENT_BITRATE,              // live ts content bitrate
    LIVE_TS_CONTENT_DURATION,             // live ts content duration

    LIVE_PLAYLIST,

    LIVE_DOWNLOAD_LIST,                   // live ts download list

    LIVE_DEBUG_STRING,                    // debug string

    DOWN_RANGE_START_LONG,                // down contents range
    DOWN_MODE_INT,                        // down contents download mode(wifi/mobile)
    DOWN_PREVMODE_INT,                    // down contents download previous mode(wifi/mobile)
    DOWN_CONTENTID_LONG,                  // down task contentid
    DOWN_STARTCODE_INT,                   // down contents attach start code
    DOWN_ACTIVETIME_LONG,                 // down contents active time

    ACTIVE_MOBILE_BOOLEAN,                // mobile active 여부
    ACTIVE_WIFI_BOOLEAN,                  // wifi active 여부
    CURRENT_NETWORK_INT,                  // current network status info


    CELL_NOTALLOWED_INT,                  // CELL USAGE 초과로 접속 차단. (차단 이유)


    WATCH_LATER_STATE_SERIALIZABLE,
    WATCH_LATER_TITLE_STRING,
    /**
     * The only WATCH_LATER key with no type word; its type is up to the code that sets it.
     */
    WATCH_LATER_COOKIE,
    WATCH_LATER_PERCENT_INT,
    WATCH_LATER_FILE_URL_STRING,
    WATCH_LATER_PAGE_URL_STRING,
    WATCH_LATER_POSITION_INT,
    WATCH_LATER_PLAYER_STRING,
    LIVE_CHANNEL_NAME_STRING,
    LIVE_SITE_NAME_STRING,

    /**
     * TS counts are ints, while the timestamps and durations below are longs.
     */
    LIVE_RECEIVED_TS_COUNT_INT,
    LIVE_SKIPPED_TS_COUNT_INT,
    LIVE_USER_SKIPPED_TS_COUNT_INT,
    LIVE_TIMEOUT_TS_COUNT_INT,
    LIVE_TARGET_DURATION_LONG,                   // 실제 TS duration
    LIVE_CURRENT_TS_BITRATE_DOUBLE ,
    LIVE_CURRENT_THROUGHPUT_DOUBLE,               // Live 현재 throughput
    LIVE_THROUGHPUT_DOUBLE,                       // Live transfer 에 의한 측정된 throughput
    LIVE_ABR_CHANGE_EVENT_STRING,                 // Live ABR bitrate - down 인지 up 인지
    LIVE_DOWNLOAD_TYPE,
    LIVE_TIMESTAMP_BEGIN_LONG,
    LIVE_TIMESTAMP_END_LONG,
    LIVE_SEND_REPORT_BOOLEAN,
    LIVE_REPORT_TYPE_INT,
    LIVE_RESET_PLAY_INFO_BOOLEAN,
    LIVE_PLAY_TIME_LONG,                    //  Live contents 가 실제 재생한 duration
    LIVE_CONTENT_TITLE,                     // playing 되고 있는 live contents title
    LIVE_INIT_THROUGHPUT,                   // Live running task initial throughput

    ABR_AUX_DATA,
    ABR_MEASURE_T,
    PLAY_BITRATE_LIST,
    ABR_REQUEST_BITRATE,

    LIVE_PLAYER_STATE_SERIALIZABLE,         // playerstatus
    AAT_TS_THROUGHPUT,

    // +NETWORK_STATUS_EVENT
    WEB_SERVICE_TYPE_SERIALIZABLE,
    WEB_MEDIA_TYPE_SERIALIZABLE,

    WEB_TIMESTAMP,
    WEB_BYTES_READ,
    WEB_PACKAGE,
    WEB_URL,
    WEB_CODE,
    WEB_MESSAGE,
    WEB_SONG_EXTENSION,
    WEB_SONG_BITRATE,
    WEB_SONG_DURATION,
    WEB_SONG_NAME,
    WEB_SONG_ARTIST,
    WEB_RESPONSE_CODE,
    WEB_RESPONSE_MSG,

    WIFI_PROBLEM_SERIALIZABLE,

    // +Log View
    APAT_ADD_STRING,
    APAT_DISPATCH_STRING,
    BINDING_INFO_STRING,
    NETWORK_STATUS_STRING,
    TX_TRAFFIC_WIFI_LONG,
    TX_TRAFFIC_MOBILE_LONG,
    RX_TRAFFIC_WIFI_LONG,
    RX_TRAFFIC_MOBILE_LONG,

    LOCALHOST_STATUS_STRING,
    LOCALHOST_STATUS_INT,
    LOCALHOST_REMOTE_PORT,
    LOCALHOST_CONNECTIONS,

    /**
     * Log view keys come in pairs: a _STRING or _TEXT key and a _COLOR key with the same prefix.
     */
    CONNECTION_MANAGER_STRING,
    CONNECTION_MANAGER_COLOR,

    MEMORY_MAX_LONG,
    MEMORY_HEAP_LONG,
    MEMORY_FREE_LONG,
    MEMORY_LOW_BOOLEAN,
    MEMORY_AVAILABLE_LONG,
    MEMORY_THRESHOLD_LONG,

    LOGVIEW_AAT_STATE_STRING,
    LOGVIEW_AAT_STATE_COLOR,

    LOGVIEW_BOOST_START_BOOLEAN,
    LOGVIEW_BOOST_STATE_INT,
    LOGVIEW_AAT_OUTSTREAMTP_DOUBLE,
    LOGVIEW_AAT_DOWNBUFFER_DOUBLE,
    LOGVIEW_AAT_ALLREQ_INT,
    LOGVIEW_AAT_TIMEOUT_INT,

    LOGVIEW_ANS_ANS_STATE_STRING,
    LOGVIEW_ANS_ANS_STATE_COLOR,
    LOGVIEW_ANS_APP_STATE_STRING,
    LOGVIEW_ANS_APP_STATE_COLOR,
    LOGVIEW_ANS_SESSION_STATE_STRING,
    LOGVIEW_ANS_SESSION_STATE_COLOR,
    LOGVIEW_ANS_NETWORK_INFO_STRING,
    LOGVIEW_ANS_NETWORK_INFO_COLOR,
    LOGVIEW_ANS_WIFI_INFO_STRING,
    LOGVIEW_ANS_WIFI_INFO_COLOR,
    LOGVIEW_ANS_SUPPLICANT_STATE_STRING,
    LOGVIEW_ANS_SUPPLICANT_STATE_COLOR,
    LOGVIEW_ANS_NETWORK_CONTROL_MODE_STRING,
    LOGVIEW_ANS_NETWORK_CONTROL_MODE_COLOR,
    /**
     * Pairs with LOGVIEW_ANS_MOVEMENT_TEXT on the next line; use this constant as spelled.
     */
    LOGVEIW_ANS_MOVEMENT_COLOR,
    LOGVIEW_ANS_MOVEMENT_TEXT,
    LOGVIEW_ANS_SERVICE_MODE_STRING,
    LOGVIEW_ANS_SERVICE_STATE_COLOR,
    LOGVIEW_ANS_JUDING_COLOR,
    LOGVIEW_ANS_MMS_STRING,
    LOGVIEW_ANS_MMS_COLOR,
    LOGVIEW_ANS_SCAN_INFO_STRING,
    LOGVIEW_ANS_SCORE_POLICY_STRING,
    LOGVIEW_ANS_SCAN_RESULTS_STRING,
    LOGVIEW_ANS_CANDIDATES_STRING,
    LOGVIEW_ANS_ACTION_STRING,
    LOGVIEW_ANS_NETWORK_ACTION_STRING,
    LOGVIEW_ANS_SCAN_ACTION_STRING,

    LOGVIEW_ANS_SESSION_PAUSED_TIME_INT,
    LOGVIEW_ANS_TRAFFIC_SESSION_BUFFER_INT,
    LOGVIEW_ANS_TRAFFIC_SESSION_BUFFER_STRING,
    /**
     * Pairs with the two TRAFFIC_SESSION_BUFFER keys above; use this constant as spelled.
     */
    LOGVIEW_ANS_TARFFIC_SESSION_BUFFER_COLOR,

    LOGVIEW_ANS_TRAFFIC_SYSTEM_MOBILE_BYTES_LONG,
    LOGVIEW_ANS_TRAFFIC_SYSTEM_MOBILE_BW_DOUBLE,
    LOGVIEW_ANS_TRAFFIC_SYSTEM_MOBILE_STRING,
    LOGVIEW_ANS_TRAFFIC_SYSTEM_MOBILE_COLOR,
    LOGVIEW_ANS_TRAFFIC_SYSTEM_WIFI_BYTES_LONG,
    LOGVIEW_ANS_TRAFFIC_SYSTEM_WIFI_BW_DOUBLE,
    LOGVIEW_ANS_TRAFFIC_SYSTEM_WIFI_STRING,
    LOGVIEW_ANS_TRAFFIC_SYSTEM_WIFI_COLOR,

    LOGVIEW_ANS_TRAFFIC_NETWORK_MOBILE_STRING,
    LOGVIEW_ANS_TRAFFIC_NETWORK_MOBILE_COLOR,
    LOGVIEW_ANS_TRAFFIC_NETWORK_WIFI_STRING,
    LOGVIEW_ANS_TRAFFIC_NETWORK_WIFI_COLOR,
    LOGVIEW_ANS_TRAFFIC_DEBUG_WIFI_TX_LONG,
    LOGVIEW_ANS_TRAFFIC_DEBUG_MOBILE_TX_LONG,
    LOGVIEW_ANS_TRAFFIC_DEBUG_WIFI_RX_LONG,
    LOGVIEW_ANS_TRAFFIC_DEBUG_MOBILE_RX_LONG,
    LOGVIEW_ANS_TRAFFIC_DEBUG_OFFLOADING_DOUBLE,
    LOGVIEW_ANS_RSSI_INT,
    LOGVIEW_ANS_RSSI_AVERAGE_INT,
    LOGVIEW_ANS_RSSI_STRING,
    LOGVIEW_ANS_RSSI_COLOR,
    LOGVIEW_ANS_COCOA_STRING,
    LOGVIEW_ANS_COCOA_COLOR,
    LOGVIEW_ANS_COCOA_RUN_STRING,
    LOGVIEW_ANS_COCOA_RUN_COLOR,
    LOGVIEW_ANS_COCOA_RESRV1_STRING,
    LOGVIEW_ANS_COCOA_RESRV1_COLOR,
    LOGVIEW_ANS_COCOA_RESRV2_STRING,
    LOGVIEW_ANS_COCOA_RESRV2_COLOR,

    // +BB
    BB_START_REASON_INT,
    /**
     * Enabled and disabled are two separate boolean keys, so a context may carry either, both or
     * neither.
     */
    BB_ENABLED_BOOLEAN,
    BB_DISABLED_BOOLEAN,
    BB_STOP_REASON_INT,
    //+Boost
    BOOST_STATUS_INT,
    BOOST_MODE_INT,

    //+kakatu
    LOGVIEW_KAKATU_ABR_INFO,
    LOGVIEW_KAKATU_ABR_RESULT,

    HLS_LANVERIO_ABR,
    HLS_INTER_WORKING_TYPE,
    HLS_MIN_BITRATE,
    HLS_ABR_MODE,
    BB_TRIGGERED_BY,
    HLS_CHANNEL_INFO,
    HLS_PLAYLIST_TIMEOUT,
    HLS_MAX_BUFFER,
    PLAY_SERVICE_MODE,
    CURRENT_BANDWIDTH_DOUBLE_COUNT,

    VIDEO_TYPE,
    AUDIO_TYPE,
    WIFI_ONLY_AP,
    PLAY_BUFFER_STATE,
    MANUALMODE_START_RESULT,
    MANUALMODE_FAIL_REASON,

    BOOST_DOWNLOAD,
    BUFFERING_EVENT_BYREPOTER,
    BUFFERING_POSITION_BYREPOTER,
    BOOST_ESTIMATED_DOWNLOAD_COMPLETE_TIME,

    LOGVIEW_BOOST_DOWNLOAD_INFO,

    //+Boost Confirm Report
    X_SESSION_INFO_INT,

    X_TOTAL_REQUEST_COUNT_INT,  //!< total_request 횟수
    X_WIFI_REQUEST_COUNT_INT,  //!< wifi_request 횟수
    X_MOBILE_REQUEST_COUNT_INT,  //!< mobile_request 횟수
    X_TOTAL_RESPONSE_COUNT_INT, //!< total_response 횟수

    /**
     * getFloat, the only float getter on AgentContext, takes no fallback; hasValue tells whether
     * the key is present.
     */
    X_TOTAL_RESPONSE_AVERAGE_TIME_FLOAT, //!< total_response_average_time
    X_TOTAL_RESPONSE_CODE_STRING, //!< total_response_code
    X_TOTAL_RESPONSE_HISTOGRAM_STRING, //!< total_response_histogram

    //+Boost Network Report
    X_TOTAL_UPLOAD_BYTES_LONG ,
    /**
     * Use this constant as spelled; it pairs with X_TOTAL_UPLOAD_BYTES_LONG above.
     */
    X_TOTAL_DOWNLOAD_BUTES_LONG ,
    X_WIFI_UPLOAD_BYTES_LONG ,
    X_WIFI_DOWNLOAD_BYTES_LONG ,
    X_MOBILE_UPLOAD_BYTES_LONG ,
    X_MOBILE_DOWNLOAD_BYTES_LONG ,
    X_BB_TRY_COUNT_INT,
    X_BB_REQUEST_COUNT_INT,

    //+Wi-Fi BSSID and WI-FI Security
    X_NETWORK_WIFI_CONNECTED_INT,
    X_NETWORK_WIFI_SSID_STRING,
    X_NETWORK_WIFI_BSSID_STRING ,
    X_NETWORK_WIFI_PROXY_SECURITY_STRING,

    //context for overlay
    X_BOOST_STATE,
    X_COCOA_SCORE,
    OVERLAY_MESSAGE,
    X_OVERLAY_CALLBACK_MESSAGE,

    //context for carrot
    CARROT_STATE
}
