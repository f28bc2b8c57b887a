/*
 * Stand-in for the DCloud UniMP SDK (not served). Releasing really unzips the wgt into the run
 * path (files/unimp/<appId>/), version info is read from the released manifest.json, and opening
 * starts DCUniMPActivity. java.util.zip reads no encrypted zips, so the password is not used and a
 * password-protected wgt fails to release.
 */
package io.dcloud.feature.sdk;

import android.content.Context;
import android.content.Intent;

import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class DCUniMPSDK {

    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private Context context;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, DCSDKInitConfig config) {
        // The config is never read, so its capsule and menu settings never apply, unlike the SDK,
        // which applies them.
        this.context = context.getApplicationContext();
    }

    public String getAppBasePath(Context context) {
        return new File(context.getFilesDir(), "unimp").getPath() + "/";
    }

    private File manifest(String appId) {
        return new File(getAppBasePath(context) + appId, "manifest.json");
    }

    public boolean isExistsApp(String appId) {
        return manifest(appId).isFile();
    }

    /**
     * The released manifest.json's "version" ({name, code}); null when none can be read.
     */
    public JSONObject getAppVersionInfo(String appId) {
        try (InputStream in = new FileInputStream(manifest(appId))) {
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            copy(in, json);
            return new JSONObject(json.toString("UTF-8")).optJSONObject("version");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unzips the wgt into the app's run path, then calls back 1, or -1 with the failure.
     */
    public void releaseWgtToRunPath(String appId, UniMPReleaseConfiguration config, IUniMPReleaseCallBack callBack) {
        File dir = new File(getAppBasePath(context) + appId);
        try (ZipFile zip = new ZipFile(config.wgtPath)) {
            if (zip.getEntry("manifest.json") == null) {
                throw new IOException("manifest.json missing");
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
        } catch (Exception e) {
            callBack.onCallBack(-1, e.getMessage());
            return;
        }
        callBack.onCallBack(1, null);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public void openUniMP(Context context, String appId) {
        openUniMP(context, appId, new UniMPOpenConfiguration());
    }

    public void openUniMP(Context context, String appId, UniMPOpenConfiguration config) {
        Intent intent = new Intent(context, DCUniMPActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(DCUniMPActivity.EXTRA_APP_ID, appId)
                .putExtra(DCUniMPActivity.EXTRA_REDIRECT_PATH, config.redirectPath);
        if (config.extraData != null) {
            intent.putExtra(DCUniMPActivity.EXTRA_DATA, config.extraData.toString());
        }
        context.startActivity(intent);
    }
}
