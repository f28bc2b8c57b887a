/*
 * Both methods return the library's built-in default styles, so the picker, camera and crop
 * screens look as the library ships them.
 */
package gov.lanrario.picture;

import android.content.Context;

import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;

//PictureSelector的界面样式
public class PictureConfigUtils {

    //选图、拍照界面
    public static PictureParameterStyle getTakePhotoStyle(Context context) {
        return PictureParameterStyle.ofDefaultStyle();
    }

    //裁剪界面
    public static PictureCropParameterStyle getCropStyle(Context context) {
        return PictureCropParameterStyle.ofDefaultCropStyle();
    }
}
