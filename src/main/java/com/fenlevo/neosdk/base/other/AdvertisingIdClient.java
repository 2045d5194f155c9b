/*
 * Reads the advertising ID and the limit-ad-tracking flag by binding directly to the Play services
 * identifier service and making raw binder transactions. getAdvertisingIdInfo refuses the main
 * thread, checks that the Play Store package is installed, and binds. It then waits up to ten
 * seconds for the binder that the connection callback hands over, makes two transactions, and
 * always unbinds.
 */
package com.fenlevo.neosdk.base.other;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 不依赖 play-services-ads-identifier 读取 Google 广告 ID（绑定 Play 服务的广告 ID 服务）
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // The wait below blocks, and onServiceConnected is delivered on the main thread, so
        // calling from there would run out the full timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // getPackageInfo throws NameNotFoundException when the Play Store is missing; the
        // exception reaches the caller before any binding happens.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        // Capacity is one, so a second onServiceConnected after a reconnect is dropped by offer
        // instead of blocking the main thread.
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                queue.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when no service matches the intent or binding is not allowed.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play connection failed");
        }
        try {
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Google Play service timeout");
            }
            // Code 1 reads the ID string. Code 2 reads the flag, which transact turns into "1" or
            // null, so a non-null result means limited tracking is on.
            return new AdInfo(transact(binder, 1, null), transact(binder, 2, true) != null);
        } finally {
            // Runs in finally, so the connection is released after success, timeout or a failed
            // transaction.
            context.unbindService(connection);
        }
    }

    /**
     * Writes the interface token, plus an extra int 1 only for the flag query. readException
     * rethrows any exception the remote side wrote into the reply.
     */
    private static String transact(IBinder binder, int code, Boolean limit) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            if (limit != null) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return limit == null ? reply.readString() : (reply.readInt() != 0 ? "1" : null);
        } finally {
            // Both parcels come from the shared pool and are returned here, even when transact
            // throws.
            reply.recycle();
            data.recycle();
        }
    }
}
