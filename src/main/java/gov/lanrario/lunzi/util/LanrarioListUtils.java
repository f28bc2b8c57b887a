/*
 * Null-tolerant emptiness check, so a null collection counts as empty.
 */
package gov.lanrario.lunzi.util;

import java.util.Collection;

public class LanrarioListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
