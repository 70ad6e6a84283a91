/*
 * Stand-in for the system download service, which the host's DownloadManager only queues: complete()
 * fetches a queued request's address into its destination, marks it successful and broadcasts
 * ACTION_DOWNLOAD_COMPLETE. Android reads a downloaded APK's signers in native code that the host
 * lacks: for an APK, the host's package manager is told its package (parsed by the host) and the
 * signers of its v1 (JAR) signature, read and verified with java.util.jar.
 */
package com.lenovo.magicplus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

public final class HostDownloads {
    private HostDownloads() {
    }

    public static void complete(Context context, long id) throws Exception {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        if (file.getName().endsWith(".apk")) {
            // the host keeps what it first read at a path, so each download is read from a copy at a path of its own
            File copy = File.createTempFile("download", ".apk");
            copy.deleteOnExit();
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(copy.getPath(), 0);
            if (info != null) {
                info.signatures = signers(file);
            }
            shadowOf(context.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        }
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** The manifest's signers, or null for an unsigned APK or a signature that does not verify. */
    private static Signature[] signers(File apk) throws IOException {
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes();
            }
            Certificate[] certs = manifest.getCertificates();
            if (certs == null) {
                return null;
            }
            Signature[] signatures = new Signature[certs.length];
            for (int i = 0; i < certs.length; i++) {
                signatures[i] = new Signature(certs[i].getEncoded());
            }
            return signatures;
        } catch (SecurityException | java.security.cert.CertificateEncodingException e) {
            return null;
        }
    }

    /**
     * The host applies Android 10's rule (standard folders only) to every app's public download
     * folder; for an app that targets an older SDK, as this one does, Android makes the folder named.
     */
    @Implements(DownloadManager.Request.class)
    public static class ShadowLegacyPublicDir extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request real;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // under the storage root, as Android joins them (the host's own lookup would take "/download/" as absolute)
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            return real.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
        }
    }
}
