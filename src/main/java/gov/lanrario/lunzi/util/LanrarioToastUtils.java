/*
 * Shows long toasts through the application context stored by init; calls made before init are
 * dropped, and a null message shows as empty text.
 */
package gov.lanrario.lunzi.util;

import android.content.Context;
import android.widget.Toast;

//Toast工具，使用前由界面以init传入应用上下文
public class LanrarioToastUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showLong(String message) {
        if (sContext != null) {
            Toast.makeText(sContext, LanrarioStringUtils.nullStrToEmpty(message), Toast.LENGTH_LONG).show();
        }
    }
}
