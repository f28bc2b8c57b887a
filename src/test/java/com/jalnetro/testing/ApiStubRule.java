package com.jalnetro.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalnetro.market.base.utils.UserUtils;
import com.jalnetro.plugins.original.utils.EnvConfiguration;
import com.jalnetro.stub.server.ApiStubServer;

import gov.lanrario.lunzi.util.LanrarioSPUtils;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in API server on a free port of 127.0.0.1 and points the settings (host and
 * token) at it, as the Flutter side would.
 */
public class ApiStubRule extends ExternalResource {

    public static final String TOKEN = "demo-token";

    public ApiStubServer server;
    public String host;

    @Override
    protected void before() throws Throwable {
        start("stubs/api-data.json");
    }

    //用另一份数据(如改过的临时副本)重启服务器
    public void start(String dataFile) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new ApiStubServer(dataFile);
        host = "http://127.0.0.1:" + server.start(0) + "/";
        Context context = RuntimeEnvironment.getApplication();
        LanrarioSPUtils.put(context, EnvConfiguration.KEY_API_HOST, host);
        LanrarioSPUtils.put(context, UserUtils.KEY_ACCESS_TOKEN, TOKEN);
        EnvConfiguration.getInstance().init(context);
    }

    @Override
    protected void after() {
        server.stop();
    }

    //等待网络结果送到主线程
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
