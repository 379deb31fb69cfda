package com.ralnevio.documentreader.api.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the external Bluetooth reader's background service: it hands out the reader
 * stand-in, whose search finds nothing.
 */
public class RegulaBleService extends Service {
    private final BLEWrapper bleWrapper = new BLEWrapper();

    public class ServiceBinder extends Binder {
        public RegulaBleService getService() {
            return RegulaBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    public BLEWrapper getBleWrapper() {
        return bleWrapper;
    }

    public void startSearch() {
    }

    public void shutdown() {
        stopSelf();
    }
}
