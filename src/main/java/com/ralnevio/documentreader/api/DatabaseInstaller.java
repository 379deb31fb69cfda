/*
 * Places the db.dat database file into a resource folder, either from the bundled assets or from
 * bytes supplied by a ScanResult. install chooses the route. Without supplied bytes, it copies the
 * asset only when the app's version code has risen since the last recorded run or the file is
 * missing; before copying, it deletes an older db.dat if the asset folder also ships one. With
 * supplied bytes, it writes them over the file on every call. copyDatabase builds an installer and
 * runs install once.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import app.scan.ScanResult;

import util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

class DatabaseInstaller {
    final String dbFileName = "db.dat";
    final String assetFolder = "Regula";
    private final String folderPath;
    private final ScanResult dataSource;
    private final Context context;

    DatabaseInstaller(Context context, String resourceFolder, ScanResult dataSource) {
        this.folderPath = resourceFolder;
        this.dataSource = dataSource;
        this.context = context;
    }

    /**
     * A null path does nothing and a missing folder is created. In an existing folder, db.dat is
     * deleted only if the asset folder lists a file of that name, so the copy that follows can
     * replace it.
     */
    private void prepareFolder(Context context, String pathname) {
        if (pathname == null)
            return;
        File dir = new File(pathname);
        if (dir.exists()) {
            Logger2.log("Folder already exists");
            File[] files = dir.listFiles();
            if (files == null || files.length <= 0)
                return;
            Throwable e;
            for (File item : files) {
                if (item.getName().equals(dbFileName))
                    try {
                        if (Arrays.asList(context.getAssets().list(assetFolder)).contains(item.getName())) {
                            Logger2.log("Deleting old support files");
                            item.delete();
                        }
                    } catch (IOException e1) {
                        e = e1;
                        Logger2.logException(e);
                    }
            }
            return;
        } else {
            Logger2.log("Creating resources folder");
            dir.mkdirs();
            return;
        }
    }

    static void copyDatabase(Context context, String location, ScanResult dataSource) {
        new DatabaseInstaller(context, location, dataSource).install();
    }

    /**
     * Also stores the current version code on every call, so a second call within the same version
     * returns false. A lookup failure leaves the current code at 0, which never exceeds a saved
     * value of 0 or more.
     */
    private boolean isNewVersion(Context context) {
        int currentVersionCode = 0;
        int savedVersionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        savedVersionCode = PreferenceManager.getDefaultSharedPreferences(context).getInt("version_code", 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version_code", currentVersionCode).apply();

        return currentVersionCode > savedVersionCode;
    }

    void install() {
        File oldFile;
        oldFile = new File(folderPath + "/" + dbFileName);

        if (dataSource == null || dataSource.getImageBytes() == null) {
            // isNewVersion is evaluated first, so the version code is recorded even on runs where
            // the file is merely missing.
            if (this.isNewVersion(this.context) || !oldFile.exists()) {
                this.prepareFolder(this.context, this.folderPath);
                // Copies only when the file is now absent: either it never existed, or
                // prepareFolder just removed it.
                if (!oldFile.exists()) {
                    Logger2.log("Copying db.dat file");
                    this.copyAsset(this.context, dbFileName);
                }
            }
            return;
        }

        if (dataSource.getImageBytes() == null)
            return;

        // The supplied bytes replace any existing file; failures are logged, not thrown, so the
        // caller cannot tell a failed write.
        try {
            prepareFolder(context, folderPath);
            File file;
            file = new File(folderPath + "/" + dbFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(dataSource.getImageBytes());
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    private void copyAsset(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        File f = new File(folderPath + "/" + filename);
        InputStream in = null;

        OutputStream out = null;
        try {
            // Returns without writing anything when the asset folder does not list the file.
            if (context.getAssets().list("Regula") == null
                    || !Arrays.asList(context.getAssets().list("Regula")).contains(filename))
                return;

            in = assetManager.open(assetFolder + "/" + filename);

            out = new FileOutputStream(f);

            // Copies in 1024-byte chunks until read returns -1. An IOException mid-copy can leave
            // a partly written file.
            byte[] buffer = new byte[1024];
            int read;

            read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the output still lets the
            // input close.
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
