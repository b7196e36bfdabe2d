/*
 * Builds CameraView in code as the whole content, initializes it with this Activity and shows its
 * settings button. It then forwards the Activity's resume, pause and destroy to the view, and logs
 * each photo and frame.
 */
package lm.tozmart.camera.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import lm.tozmart.camera.widget.CameraView;

/**
 * The example: an app's Activity hosting CameraView, with the settings button shown and
 * listeners that log photos and frames.
 */
public class ExampleActivity extends Activity {
    private static final String TAG = "ExampleActivity";
    public CameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraView = new CameraView(this);
        setContentView(cameraView);
        cameraView.initCamera(this);
        cameraView.isShowSettingButton(true);
        // Logs only the buffer's capacity, not its pixels.
        cameraView.setOnTakingPhotoListener(buffer -> Log.i(TAG, "photo: " + buffer.capacity() + " bytes"));
        // Logs the frame's width as columns and its height as rows.
        cameraView.setOnCameraFrameListener(frame -> Log.i(TAG, "frame: " + frame.cols() + "x" + frame.rows()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        // The view pauses before the Activity does, and onDestroy likewise releases the view
        // before super.onDestroy.
        cameraView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cameraView.onDestroy();
        super.onDestroy();
    }
}
