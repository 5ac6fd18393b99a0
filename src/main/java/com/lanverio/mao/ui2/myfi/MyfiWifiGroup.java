package com.lanverio.mao.ui2.myfi;

import java.util.ArrayList;

/**
 * myfi wifi 그룹(wifi = entry * n)
 *
 */
public final class MyfiWifiGroup {

    /** wifi 정보들 */
    private ArrayList entries = new ArrayList();

    /**
     * 생성자
     */
    public MyfiWifiGroup() {

    }

    /**
     * 엔트리 추가
     *
     * @param entry entry
     */
    public final void addEntry(MyfiEntry entry) {
        // Entries are appended with no duplicate check.
        entries.add(entry);
    }

    /**
     * entry 갯수 반환
     *
     * @return entry 갯수
     */
    public final int getCount() {
        return entries.size();
    }

    /**
     * ssid 반환
     *
     * @return ssid
     */
    public final String getSsid() {
        String ssid;

        // Every getter reads only the first entry; an empty group yields "" here.
        if (entries.size() == 0) {
            ssid = "";
        } else {
            MyfiEntry entry = (MyfiEntry)entries.get(0);
            ssid = entry.ssid;
        }

        return ssid;

    }

    /**
     * 별명 반환
     *
     * @return 별명
     */
    public final String getLabel() {
        String label;

        if (entries.size() == 0) {
            label = "";
        } else {
            MyfiEntry entry = (MyfiEntry)entries.get(0);
            label = entry.label;
        }

        return label;
    }

    /**
     * bssid 반환
     *
     * @return bssid
     */
    public final String getBssid() {
        String bssid;

        if (entries.size() == 0) {
            bssid = "";
        } else {
            MyfiEntry entry = (MyfiEntry)entries.get(0);
            bssid = entry.bssid;
        }

        return bssid;
    }

    /**
     * 상태 반환
     *
     * @return 상태
     */
    public final int getStatus() {
        int status;

        // An empty group reports 0, the same status the adapter draws with the remove button.
        if (entries.size() == 0) {
            status = 0;
        } else {
            MyfiEntry entry = (MyfiEntry)entries.get(0);
            status = entry.status;
        }

        return status;
    }

}
