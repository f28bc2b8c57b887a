/*
 * Returns Glide's on-disk copy of a URL's image, downloading it on a miss. The application context
 * keeps the request independent of any activity's lifecycle, and any exception, including
 * interruption, yields null.
 */
package gov.lanrario.picture;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

//图片缓存(Glide 4.x)
public class ImageCacheUtils {

    //url对应的缓存文件，没有就先下载；失败返回null。会阻塞，不能在主线程调用
    public static File getCacheFileTo4x(Context context, String url) {
        try {
            return Glide.with(context.getApplicationContext()).downloadOnly().load(url).submit().get();
        } catch (Exception e) {
            return null;
        }
    }
}
