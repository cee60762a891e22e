/*
 * Runs choosePhoto and takePhoto through the permission prompt, the started picker or camera, and
 * the PNG data URI reply, and checks the size the app scales images to. image writes a
 * solid-colour bitmap to a file that Device returns as the picked or captured photo. png checks
 * the reply's prefix and signature before decoding it.
 */
package org.egret;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import host.Device;

/** choosePhoto and takePhoto. */
public class PhotoTest extends AppCase {

    private static String image(int width, int height, Bitmap.CompressFormat format, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single fill colour, so only the dimensions matter.
        bitmap.eraseColor(Color.rgb(200, 80, 20));
        File file = new File("target/" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The PNG behind a data URI. */
    private static Bitmap png(String dataUri) {
        String prefix = "data:image/png;base64,";
        assertEquals(prefix, dataUri.substring(0, prefix.length()));
        byte[] bytes = Base64.decode(dataUri.substring(prefix.length()), Base64.DEFAULT);
        // Every PNG file begins with byte 0x89 followed by P, N, G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void choosePhotoAsksForStorageThenPicksAndSendsAPng() throws Exception {
        // Storage is not granted yet, so the command only asks for permission with request code
        // 30000.
        send("choosePhoto", "");
        assertEquals(30000, shadowOf(activity).getLastRequestedPermission().requestCode);
        Device.started(activity);

        Device.allow(activity);
        send("choosePhoto", "");
        Device.Started picker = Device.started(activity).get(0);
        assertEquals(Intent.ACTION_PICK, picker.intent().getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent().getData());
        // The picker is started for a result with 30000, the code its result comes back with.
        assertEquals(30000, picker.requestCode());

        // 64x64 needs 12 KB; a sample size of 2 brings it to 3 KB
        Device.pick(activity, image(64, 64, Bitmap.CompressFormat.JPEG, "pick.jpg"));
        Bitmap sent = png(reply("choosePhoto", 5000));
        assertEquals(32, sent.getWidth());
        assertEquals(32, sent.getHeight());
    }

    @Test
    public void aCancelledPickerSendsNothing() throws Exception {
        // RESULT_CANCELED returns early in MainActivity.onActivityResult even with data attached,
        // so nothing reaches choosePhoto.
        shadowOf(activity).callOnActivityResult(30000, Activity.RESULT_CANCELED,
                new Intent().setData(Uri.fromFile(new File(image(64, 64, Bitmap.CompressFormat.PNG, "cancel.png")))));
        assertNull(reply("choosePhoto", 300));
    }

    @Test
    public void takePhotoAsksForStorageThenSendsThePhotoResizedTo250Wide() throws Exception {
        send("takePhoto", "");
        // takePhoto asks for storage too, but with request code 40000.
        assertEquals(40000, shadowOf(activity).getLastRequestedPermission().requestCode);
        Device.started(activity);

        Device.allow(activity);
        send("takePhoto", "");
        Device.Started camera = Device.started(activity).get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent().getAction());
        assertEquals(40000, camera.requestCode());

        Device.camera(activity, image(640, 480, Bitmap.CompressFormat.PNG, "camera.png"));
        Bitmap sent = png(reply("takePhoto", 5000));
        assertEquals(250, sent.getWidth());
        // 640 by 480 scaled to 250 wide keeps the ratio: 480 * 250 / 640 = 187.5, which gives 187.
        assertEquals(187, sent.getHeight());

        // a photo already 250 wide is sent as it is
        send("takePhoto", "");
        Device.started(activity);
        Device.camera(activity, image(250, 200, Bitmap.CompressFormat.PNG, "camera250.png"));
        sent = png(reply("takePhoto", 5000));
        assertEquals(250, sent.getWidth());
        assertEquals(200, sent.getHeight());
    }

    @Test
    public void takePhotoWithoutACameraIsNotSupported() throws Exception {
        // With the camera feature turned off, the command answers -3000 and no permission is ever
        // requested.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        JSONObject answer = callJson("takePhoto", "", "takePhoto");
        assertEquals(-3000, answer.getInt("code"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
