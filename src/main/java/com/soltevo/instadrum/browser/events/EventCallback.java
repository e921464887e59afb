/*
 * Event codes and small value holders for the browser package; the interface declares only int
 * constants and nested classes, with no methods to implement.
 */
package com.soltevo.instadrum.browser.events;

public interface EventCallback {

    int CODE_CLOSE = 0;

    int CODE_PAY_SUCCESS = 0x01;

    int CODE_PAY_FAILED = 0x02;

    int CODE_LOGIN_EXCRETION = 0x03;

    int CODE_START_N_TALKER = 4;

    int CODE_UPLOAD_AVATAR = 5;

    int CODE_REFRESH_USER_DATA = 6;


    int CODE_SIGN_UP_COURSE_SUCCESS = 7;

    int CODE_REFRESH_TODAY_PLAN_TIMER = 8;


    int CODE_LOGIN_NEEDED = 9;

    int CODE_NOVICE_TASK_STEP = 10;

    int CODE_NOVICE_TASK_EVALUATE = 11;

    int CODE_NOVICE_TASK_PROMOTION = 12;

    int CODE_JUMP_TO_NATIVE = 13;

    int CODE_BANNER_CLICK = 14;

    int CODE_CALL_PHONE = 15;

    /**
     * All codes are distinct; the numbering jumps from 15 to 109.
     */
    int CODE_NOVICE_TASK_BACK = 109;

    int CODE_STEP_CHANGE = 110;

    /**
     * Pairs a result code with a string payload.
     */
    class ResultCallback {
        public int resultCode;
        public String params;

        public ResultCallback(int code, String params) {
            resultCode = code;
            this.params = params;
        }
    }

    class NormalCallback {}

    class MusvgCallback {
        public int resultCode;

        public MusvgCallback(int code) {
            resultCode = code;
        }
    }

    /**
     * Stores the constructor's code argument in evtType, not in a resultCode field.
     */
    class MuScoreCallback {
        public int evtType;
        public String params;

        public MuScoreCallback(int code, String params) {
            evtType = code;
            this.params = params;
        }
    }

}
