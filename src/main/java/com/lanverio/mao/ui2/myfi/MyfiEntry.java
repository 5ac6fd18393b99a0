package com.lanverio.mao.ui2.myfi;

import java.io.Serializable;

/**
 * myfi wifi entry(1개 와이파이)
 *
 */
public final class MyfiEntry implements Serializable {

    /** wifi 상태 */
    public int status;

    /** wifi 별명 */
    public String label;

    /** wifi 분류 */
    public int category;

    /** wifi 이름 */
    public String ssid;

    /** wifi bssid */
    public String bssid;

    /** 등록 날짜 */
    public long time;

    /**
     * 생성자
     *
     * @param status 상태
     * @param label 별명
     * @param ssid 이름
     * @param bssid BSSID
     * @param time 등록 날짜
     */
    public MyfiEntry(int status, String label, String ssid, String bssid, long time) {
        this.status = status;
        this.label = label;

        // category follows the label text exactly: "집" is 1, "회사/학교" is 2, anything else 3. label
        // must not be null or equals throws.
        if (label.equals("집")) {
            this.category = 1;
        } else if (label.equals("회사/학교")) {
            this.category = 2;
        } else {
            this.category = 3;
        }

        this.ssid = ssid;
        this.bssid = bssid;
        this.time = time;
    }

}
