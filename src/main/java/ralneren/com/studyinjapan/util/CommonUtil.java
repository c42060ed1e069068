package ralneren.com.studyinjapan.util;

import android.hardware.Camera;
import android.os.Build;

public class CommonUtil {

    public static String getSuffix(String fileName) {
        // Returns the text after the last dot, e.g. "a.tar.gz" gives "gz"; a name without a dot,
        // or null, comes back unchanged.
        String suffix = fileName;
        if (fileName != null) {
            int point = fileName.lastIndexOf(".");
            if (point != -1) {
                suffix = fileName.substring(point + 1);
            }
        }
        return suffix;
    }

    /**
     * カメラの向きを自動で判定（背面または前面）
     *
     * @param cameraId
     *            利用するカメラのカメラID
     * @return ディスプレイの向き
     */
    public static int decideCameraPreviewRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result = info.orientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: an orientation of 270 gives 90, while 0 stays 0 because of the modulo.
            result = (360 - result) % 360; // 前面カメラは鏡像になるので補正する
        }
        // One device model always gets 90, replacing the computed value.
        if (Build.MODEL.equals("SC-02C")) {
            result = 90;
        }
        return result;

    }
}
