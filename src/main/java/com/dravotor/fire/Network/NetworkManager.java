/*
 * Each registered observer gets its own receiver for the connectivity broadcast. On every change
 * the receiver reads the active network, maps it to a NetType and calls the observer's matching
 * annotated methods by reflection. A static map keyed by observer holds the receivers, so that
 * unregister can find and detach the one that register created.
 */
package com.dravotor.fire.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for connectivity changes and calls the @Network methods of every registered object:
 * AUTO gets every change, WIFI and MOBILE get their own type and NONE.
 */
public class NetworkManager extends BroadcastReceiver {
    /**
     * The map is keyed by the observer's equals and hashCode, and unregister can reach a receiver
     * only through this map.
     */
    private static final Map<Object, NetworkManager> sReceivers = new HashMap<Object, NetworkManager>();

    private final Context mContext;
    private final Object mObserver;
    private final List<Method> mMethods = new ArrayList<Method>();

    private NetworkManager(Context context, Object observer) {
        mContext = context;
        mObserver = observer;
        // getMethods lists public methods only, inherited ones included, so an annotated method
        // that is not public is never called. Each method must take a single NetType, because
        // invoke passes exactly one argument.
        for (Method method : observer.getClass().getMethods()) {
            if (method.isAnnotationPresent(Network.class)) {
                mMethods.add(method);
            }
        }
    }

    /**
     * The receiver is put in the map before it is registered, so unregister can detach it from
     * this same context.
     */
    public static void register(Context context, Object observer) {
        NetworkManager receiver = new NetworkManager(context, observer);
        sReceivers.put(observer, receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregister(Object observer) {
        NetworkManager receiver = sReceivers.remove(observer);
        if (receiver != null) {
            receiver.mContext.unregisterReceiver(receiver);
        }
    }

    /**
     * A missing network or one that is not connected maps to NONE.
     */
    private static NetType getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetType type = getNetType(context);
        for (Method method : mMethods) {
            NetType wanted = method.getAnnotation(Network.class).netType();
            // A NONE change goes to every handler, whatever it asked for. For example, a WIFI
            // handler gets WIFI and NONE but never MOBILE.
            if (wanted == NetType.AUTO || wanted == type || type == NetType.NONE) {
                try {
                    method.invoke(mObserver, type);
                } catch (Exception e) {
                    // Any invocation failure, including an exception thrown by the handler itself
                    // and wrapped by invoke, is rethrown unchecked out of onReceive.
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
