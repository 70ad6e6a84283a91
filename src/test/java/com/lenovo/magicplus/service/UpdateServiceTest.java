package com.lenovo.magicplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.magicplus.host.HostDownloads;
import com.lenovo.magicplus.host.UpdateServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipFile;

import javax.security.auth.x500.X500Principal;

import jdk.security.jarsigner.JarSigner;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The self-update: the version query, the download, and the signature check before the APK opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = HostDownloads.ShadowLegacyPublicDir.class)
public class UpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newerReleaseIsDownloadedAndOpenedOnlyWhenSignedLikeTheApp() throws Exception {
        KeyPair ours = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X509Certificate ourCert = certificate(ours, "CN=app");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(ourCert.getEncoded())};

        try (UpdateServer server = new UpdateServer(2, signedApk(ours, ourCert))) {
            System.setProperty("magicplus.update.server", server.url());
            File apk = update();
            assertEquals("vc=1&vn=1.0&channel=magicplus", server.queries.get(0));
            // the public download folder is the phone's (this test's storage), not the machine's /download
            assertEquals(new File(Environment.getExternalStorageDirectory(), "download/magicplus.apk"), apk);
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(apk.getPath(), open.getData().getPath());
        }

        // later releases at the same path, each judged from its own bytes: another key, another package, then the app again
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        assertNull(release(signedApk(other, certificate(other, "CN=other"))));
        assertNull(release(signedApk(ours, ourCert, otherPackage())));
        assertEquals(Intent.ACTION_VIEW, release(signedApk(ours, ourCert)).getAction());
    }

    /** The update to one release: the APK the app opens, or null. */
    private Intent release(byte[] apk) throws Exception {
        try (UpdateServer server = new UpdateServer(2, apk)) {
            System.setProperty("magicplus.update.server", server.url());
            update();
            return shadowOf(app).getNextStartedActivity();
        }
    }

    /** Starts the service, waits for its download to be queued, lets the host complete it. */
    private File update() throws Exception {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        SharedPreferences queued = app.getSharedPreferences("download", Context.MODE_PRIVATE);
        long before = queued.getLong("ID", -1);
        for (int i = 0; i < 200 && queued.getLong("ID", -1) == before; i++) {
            Thread.sleep(25);
        }
        HostDownloads.complete(app, service.downloadId);
        shadowOf(Looper.getMainLooper()).idle();
        return new File(service.downloadedPath);
    }

    private static X509Certificate certificate(KeyPair key, String name) throws Exception {
        X509V1CertificateGenerator generator = new X509V1CertificateGenerator();
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(new X500Principal(name));
        generator.setSubjectDN(new X500Principal(name));
        generator.setNotBefore(new Date());
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(key.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        return generator.generate(key.getPrivate());
    }

    /** The app's own package as the build makes it (target/resources.ap_), signed with the key. */
    private static byte[] signedApk(KeyPair key, X509Certificate cert) throws Exception {
        return signedApk(key, cert, new File("target/resources.ap_"));
    }

    /** An APK of another package, made by aapt as the build makes the app's. */
    private static File otherPackage() throws Exception {
        File manifest = new File("target/other/AndroidManifest.xml");
        manifest.getParentFile().mkdirs();
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.other\" android:versionCode=\"2\" />");
        File apk = new File("target/other/other.apk");
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor());
        return apk;
    }

    private static byte[] signedApk(KeyPair key, X509Certificate cert, File unsigned) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipFile apk = new ZipFile(unsigned)) {
            new JarSigner.Builder(key.getPrivate(), CertificateFactory.getInstance("X.509")
                    .generateCertPath(Collections.singletonList(cert))).build().sign(apk, out);
        }
        return out.toByteArray();
    }
}
