package gov.lanrario.plugins.uniappflutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import gov.lanrario.plugin.uniappflutter.R;

import com.jalnetro.testing.DartSide;

import io.flutter.embedding.android.FlutterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UniAppFlutterPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FlutterActivity host;

    @Before
    public void attachPlugin() {
        host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        host.addPlugin(new UniAppFlutterPlugin());
    }

    /** Dart side: invokes method on "uniapp_flutter" and returns the answer. */
    private Object call(String method, Object arguments) {
        return DartSide.invoke(host, "uniapp_flutter", method, arguments)[0];
    }

    private static Map<String, Object> startArgs(File wgt, String version) {
        Map<String, Object> args = new HashMap<>();
        args.put("appId", "__UNI__SHOP");
        args.put("filePath", wgt.getPath());
        args.put("version", version);
        args.put("pagePath", "pages/order/index");
        args.put("params", Collections.singletonMap("orderId", 7));
        return args;
    }

    @Test
    public void wgtIsReleasedOnceAndOpenedOnItsPage() throws Exception {
        File wgt = new File(app.getCacheDir(), "shop.wgt");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(wgt))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{\"id\":\"__UNI__SHOP\",\"version\":{\"name\":\"1.0.0\",\"code\":100}}".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("www/index.html"));
            zip.write("<html></html>".getBytes("UTF-8"));
        }
        assertEquals(true, call("initSDK", null));

        assertEquals(true, call("startUniapp", startArgs(wgt, "1.0.0")));
        assertTrue(new File(app.getFilesDir(), "unimp/__UNI__SHOP/www/index.html").isFile());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("__UNI__SHOP", opened.getStringExtra("appId"));
        assertEquals("pages/order/index", opened.getStringExtra("redirectPath"));
        assertEquals(7, new JSONObject(opened.getStringExtra("extraData")).getInt("orderId"));

        // Same version: opened as installed, so a file that is no zip is never released.
        File broken = new File(app.getCacheDir(), "broken.wgt");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(1);
        }
        assertEquals(true, call("startUniapp", startArgs(broken, "1.0.0")));
        assertEquals("pages/order/index", shadowOf(app).getNextStartedActivity().getStringExtra("redirectPath"));
        assertEquals(R.anim.dcloud_unimp_open_enter, shadowOf(host).getPendingTransitionEnterAnimationResourceId());

        // A new version is released again; a broken wgt answers the error and opens nothing.
        assertEquals("error Empty result", call("startUniapp", startArgs(broken, "1.0.1")));
        assertEquals("资源释放失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingFileAndBadMethodsAnswerErrors() {
        assertEquals("error File not found", call("startUniapp", startArgs(new File("/nowhere/shop.wgt"), "1.0.0")));
        assertEquals("资源释放失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        assertEquals("error Empty method", call(" ", null));
        assertEquals("error Method unknown", call("closeUniapp", null));
    }
}
