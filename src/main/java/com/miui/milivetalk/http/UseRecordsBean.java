/*
 * Holds the parsed reply of the usage-records request: an error code, an error message and a list
 * of call entries. Each entry carries start and end times in seconds, area names, the destination
 * number, deducted minutes and a call id. getDurationString turns an entry's two timestamps into a
 * localized length text. Every other member is a plain getter or setter.
 */
package com.miui.milivetalk.http;

import android.content.res.Resources;

import com.miui.milivetalk.R;

import java.util.List;

public class UseRecordsBean {

    private int errCode;

    private String errMsg;

    private List<PhoneBillBean> phoneBill;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public List<PhoneBillBean> getPhoneBill() {
        return phoneBill;
    }

    public void setPhoneBill(List<PhoneBillBean> phoneBill) {
        this.phoneBill = phoneBill;
    }

    /**
     * One call entry in the reply list; both timestamps are counted in seconds.
     */
    public static class PhoneBillBean {
        /**
         * startTime : 时间戳，单位是秒
         */

        private long startTime;
        /**
         * endTime : 时间戳，单位是秒
         */

        private long endTime;
        /**
         * duration : 1
         */

        private int duration;
        /**
         * areaChinese : 上海
         */

        private String areaChinese;
        /**
         * areaEnglish : Shanghai
         */

        private String areaEnglish;

        private String destPhone;

        private int deductMinute;

        private long callId;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /**
         * Returns the duration value from the reply as stored; getDurationString does not read it
         * and works the length out from the timestamps instead.
         */
        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getAreaChinese() {
            return areaChinese;
        }

        public void setAreaChinese(String areaChinese) {
            this.areaChinese = areaChinese;
        }

        public String getAreaEnglish() {
            return areaEnglish;
        }

        public void setAreaEnglish(String areaEnglish) {
            this.areaEnglish = areaEnglish;
        }

        public String getDestPhone() {
            return destPhone;
        }

        public void setDestPhone(String destPhone) {
            this.destPhone = destPhone;
        }

        public int getDeductMinute() {
            return deductMinute;
        }

        public void setDeductMinute(int deductMinute) {
            this.deductMinute = deductMinute;
        }

        /**
         * Works out the length from endTime minus startTime and splits it into whole minutes and
         * leftover seconds. For example, start 1000 and end 1125 give 125 seconds, so min is 2 and
         * sec is 5. Both parts are then passed into the call_history_duration format.
         */
        public String getDurationString(Resources res) {
            long durationSeconds = endTime - startTime;
            int min = (int) (durationSeconds / 60);
            int sec = (int) (durationSeconds % 60);
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            String secString = res.getQuantityString(R.plurals.use_history_duration_sec, sec, sec);
            // Under one minute the minute part is an empty string, so 45 seconds yields only the
            // seconds text inside the outer format.
            String minString = min == 0 ? "" :
                    res.getQuantityString(R.plurals.use_history_duration_min, min, min);
            return res.getString(R.string.call_history_duration, minString, secString);
        }

        public long getCallId() {
            return callId;
        }

        public void setCallId(long callId) {
            this.callId = callId;
        }
    }

}
