package com.lanverio.mao.agent.aat.connection;

/**
 * 응답 코드에 대한 처리 결과
 *
 */
enum ResponseResult {
    /**
     * Only these two. Every other checked outcome is thrown as ClientException.
     */
    RESPONSE_OK,				// 통지
    RESPONSE_CONTINUE,			// 다음 응답을 대기
}
