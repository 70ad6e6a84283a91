package com.lenovo.magicplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.camera.CameraManager;
import com.lenovo.magicplus.service.UpdateService;
import java.lang.reflect.Field;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

/** The QR screen, opened by the store's CAPTURE action, reads the PC's code from the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureActivityTest {

    /** Opens the screen as the store does and gives it its preview surface. */
    static CaptureActivity open() {
        Intent intent = new Intent("com.lenovo.magicplus.action.CAPTURE");
        Application app = RuntimeEnvironment.getApplication();
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = a.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return a;
    }

    static Camera camera() throws Exception {
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(CameraManager.get());
    }

    /** An NV21 preview frame of the camera's size: the code's modules in the Y plane, grey chroma. */
    static byte[] frame(String text) throws Exception {
        Camera.Size size = camera().getParameters().getPreviewSize();
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, size.width * size.height, (byte) 255);
        if (text != null) {
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        data[y * size.width + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    /** Hands a frame to the screen and lets the decode thread answer. */
    static void show(byte[] frame) throws Exception {
        shadowOf(camera()).invokePreviewCallback(frame);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void qrCodeGoesToDeviceService() throws Exception {
        CaptureActivity a = open();
        // the PC client's code: its LAN address for DeviceService to dial (see DeviceServiceManagerTest)
        String code = Base64.getEncoder().encodeToString("2#127.0.0.1#10005".getBytes(StandardCharsets.UTF_8));
        show(frame(code));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.lenovo.magicplus.device.DeviceService.Start", start.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), start.getPackage());
        assertEquals(code, start.getStringExtra("qr_code_result"));
        assertEquals("com.lenovo.magicplus.device.DeviceService",
                RuntimeEnvironment.getApplication().getPackageManager().resolveService(start, 0).serviceInfo.name);
        assertTrue(a.progressDialog.isShowing());

        a.sendBroadcast(new Intent("com.lenovo.magicplus.action.PC_ONLINE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void blankFramesKeepScanningAndFailuresShowDialogs() throws Exception {
        CaptureActivity a = open();
        show(frame(null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        show(frame("pc-1"));
        assertEquals("pc-1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("qr_code_result"));
        assertTrue(a.progressDialog.isShowing());

        // no answer from DeviceService: the timeout shows the error
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(a.getString(R.string.capture_connect_failed), shadowOf(a.alertDialog).getMessage());
        a.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.alertDialog);

        Intent fail = new Intent("com.lenovo.magicplus.action.QRCODE_FAIL");
        fail.putExtra("fail_reason", "version_mismatch_phone_higher");
        a.sendBroadcast(fail);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.capture_update_pc), shadowOf(a.alertDialog).getMessage());

        fail.putExtra("fail_reason", "version_mismatch_pc_higher");
        a.sendBroadcast(fail);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog update = a.alertDialog;
        assertEquals(a.getString(R.string.capture_update_phone), shadowOf(update).getMessage());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** The Wi-Fi connect screen's QR button opens the capture screen. */
    @Test
    public void connectScreenQrButtonOpensCapture() {
        WifiConnectActivity wifi = Robolectric.buildActivity(WifiConnectActivity.class).setup().get();
        wifi.findViewById(R.id.title_qrcode_btn).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
    }
}
