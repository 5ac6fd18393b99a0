package com.lanverio.mao.ui2.myfi;

/**
 * myfi 상태
 *
 */
enum MyfiState {
    /**연결 된 상태*/
    connected,
    /**대기 중인 상태*/
    disconnected,
    /**클릭한 상태*/
    clicked,
    /**셀룰러 데이터 허용*/
    AllowedCellular
}
