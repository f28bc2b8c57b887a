/*
 * Logs at error level, turning a null message into empty text first.
 */
package gov.lanrario.lunzi.util;

import android.util.Log;

public class LanrarioLogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, LanrarioStringUtils.nullStrToEmpty(msg));
    }
}
