/*
 * Keeps a shared list of base URLs for the service: numeric addresses first, with the host-name
 * URL always last. initIpList seeds a fixed list, asyncUpdateIpList replaces it with freshly
 * resolved addresses, and getIpList hands out copies. All three lock the IPProvider class monitor,
 * so a reader never sees a half-rebuilt list.
 */
package com.miui.milivetalk.http;

import android.content.Context;

import com.miui.milivetalk.utils.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class IPProvider {
    private static final String TAG = "IPProvider";

    private static final String IP_MILIAO = "http://203.0.113.4";
    private static final String IP_SNS = "http://203.0.113.56";
    private static final String IP_MILIAO_2 = "http://203.0.113.156";

    private static List<String> mIpList = new ArrayList<>();

    public static void initIpList(Context context) {
        synchronized (IPProvider.class) {
            mIpList.add(IP_MILIAO);
            mIpList.add(IP_SNS);
            mIpList.add(IP_MILIAO_2);
            // the host name itself comes last
            mIpList.add("http://api.voice.example");
        }
    }

    public static void asyncUpdateIpList() {
        // The lookup runs on the calling thread and blocks until DNS answers or fails.
        InetAddress[] addresses = null;
        try {
            addresses = InetAddress.getAllByName("api.voice.example");
        } catch (UnknownHostException e) {
            Logger.e(TAG, e, "update ip address failed ");
        }
        // If the lookup fails or returns no addresses, the current list is kept as it is.
        if (addresses == null || addresses.length == 0) {
            return;
        }

        synchronized (IPProvider.class) {
            // when get new address then update the ip
            mIpList.clear();
            for (int i = 0, len = addresses.length; i < len; i++) {
                mIpList.add(String.format("http://%s", addresses[i].getHostAddress()));
            }
            // the host name itself comes last
            mIpList.add("http://api.voice.example");
        }
    }

    public static synchronized List<String> getIpList() {
        // Returns a copy, so callers can iterate it while an update clears and refills the shared
        // list.
        return new ArrayList<>(mIpList);
    }
}
