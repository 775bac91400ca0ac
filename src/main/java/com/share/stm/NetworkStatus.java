/*
 * Reports whether the device has a usable network connection, checking the Wi-Fi and mobile states
 * first and then the active network. getNetworkStatus also shows a toast when a radio reports
 * connected but there is no active network, or when the check throws.
 */
package com.share.stm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**NetworkStatus
 *
 * This is used for checking the network connectivity in the app
 */
public class NetworkStatus
{
    private static final String TAG = NetworkStatus.class.getSimpleName();
    /**
     * Hold the states from the most recent call, or null when that network type is not reported.
     */
    NetworkInfo.State mobileDataNetwork,wifiNetwork;

    /**
     * Returns false when neither Wi-Fi nor mobile is CONNECTED, when the active network is null,
     * or when an exception occurs. When a radio is connected and the active network exists but is
     * not connected, netcheck keeps its initial true and is returned.
     */
    public boolean getNetworkStatus(Context context)
    {
        boolean netcheck = true;
        try
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobileDataNetwork = mobileInfo != null ? mobileInfo.getState() : null;
            wifiNetwork = wifiInfo != null ? wifiInfo.getState() : null;

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if ((wifiNetwork == NetworkInfo.State.CONNECTED) || (mobileDataNetwork == NetworkInfo.State.CONNECTED))
            {
                if (activeNetworkInfo == null)
                {
                    Toast.makeText(context,"No Internet Connection",Toast.LENGTH_SHORT).show();
                    netcheck = false;
                }
                else if (activeNetworkInfo.isConnected())
                {
                    return netcheck;
                }
            }
            else
            {
                netcheck = false;
            }
        }
        catch (Exception e)
        {
            Toast.makeText(context,"Issue in the internet connection, please check",Toast.LENGTH_SHORT).show();
            netcheck =  false;
        }
        return netcheck;
    }
}
