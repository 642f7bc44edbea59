package com.ellevio.lib.dev.rfid.type;

/**
 * 장치에 대한 연결 상태를 정의한다.
 *
 */
public enum ConnectionState {

    /**
     * 연결 안됨 상태
     */
    Disconnected(0),

    /**
     * 연결 대기 상태
     */
    Listen(1),

    /**
     * 연결시도 상태
     */
    Connecting(2),

    /**
     * 연결됨 상태
     */
    Connected(3);

    /**
     * The value equals the ordinal, from Disconnected = 0 up to Connected = 3.
     */
    private final int value;

    /**
     * Parameterized Constructor.
     *
     * @param value 설정값
     */
    private ConnectionState(int value) {
        this.value = value;
    }
}
