/*
 * Obtains the advertising id without the Play services client library. isAvailable checks that the
 * Play services package is installed. GetAdInfoAsyncTask binds to the identifier service, waits
 * for its binder, makes one raw binder call and unbinds. onPostExecute receives an AdInfo, or null
 * when binding fails, the service does not connect within ten seconds, or the call throws.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Parcel;

import com.bellefen.fcsdk.sdk.common.FCLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's advertising id from Google Play services by binding to its advertising-id
 * service and calling it over the binder, so no Play services library is needed.
 */
public class AdvertisingIdClient {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static boolean isAvailable(Context context) {
        try {
            // getPackageInfo throws when the package is not installed, which makes the result
            // false.
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Fetches the id off the main thread; onPostExecute receives null when it cannot be read.
     */
    public static class GetAdInfoAsyncTask extends AsyncTask<Void, Void, AdInfo> {
        private final Context context;

        public GetAdInfoAsyncTask(Context context) {
            // The application context is kept so that the bind and unbind do not depend on the
            // caller's activity staying alive.
            this.context = context.getApplicationContext();
        }

        @Override
        protected AdInfo doInBackground(Void... voids) {
            // Capacity of one: the first binder delivered is kept, and offer drops any later one
            // instead of blocking the callback.
            final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    binders.offer(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            Intent intent = new Intent(ACTION).setPackage(GMS_PACKAGE);
            try {
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    return null;
                }
                try {
                    // onServiceConnected is delivered on the main thread, so this wait only works
                    // off the main thread. It gives up after 10 seconds and yields null.
                    IBinder binder = binders.poll(10, TimeUnit.SECONDS);
                    return binder == null ? null : new AdInfo(readId(binder));
                } finally {
                    // Unbinds on every path after a successful bind, including a timeout or a
                    // failed call.
                    context.unbindService(connection);
                }
            } catch (Exception e) {
                FCLog.e("Failed to get the advertising id: " + e.getMessage());
                return null;
            }
        }

        private static String readId(IBinder binder) throws Exception {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows an exception the service reported; the catch in doInBackground turns it
                // into a null result.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
