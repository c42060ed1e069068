/*
 * Checks CommonUtil's file suffix and the preview rotation it derives from the shadow camera info
 * and build model.
 */
package ralneren.com.studyinjapan.util;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void suffixIsWhatFollowsTheLastDot() {
		// Only the last dot counts, even with a dot in a folder name.
		assertEquals("wav", CommonUtil.getSuffix("dir.v2/query.wav"));
		// A name with no dot comes back whole.
		assertEquals("query", CommonUtil.getSuffix("query"));
	}

	@Test
	public void previewRotationIsTheCameraOrientationMirroredForTheFrontCameraExceptOnSc02c() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 270;
		ShadowCamera.addCameraInfo(0, info);
		assertEquals(270, CommonUtil.decideCameraPreviewRotation(0));
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		// A front camera at 270 degrees is expected to give 90, that is 360 minus 270.
		assertEquals(90, CommonUtil.decideCameraPreviewRotation(1));

		ShadowBuild.setModel("SC-02C");
		// On model SC-02C the back camera is expected to give 90 instead of its 270.
		assertEquals(90, CommonUtil.decideCameraPreviewRotation(0));
	}
}
