/*
 * Shows a camera-settings dialog with three rows, sized to the full screen width and pinned to the
 * bottom of the screen. Tapping a row calls the matching OnCameraSettingListener method and then
 * dismisses the dialog. Each call inflates a new view and creates a new Dialog, so nothing carries
 * over between calls.
 */
package lm.tozmart.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lm.tozmart.camera.R;
import lm.tozmart.camera.listener.OnCameraSettingListener;

public class BottomDialog {
    /**
     * 相机设置弹框。
     */
    public static void showCameraSettingDialog(Context context, OnCameraSettingListener listener) {
        Dialog dialog = new Dialog(context, R.style.Camera_BottomDialog);
        // The view is inflated with no parent, so it has no layout params until the dialog
        // attaches it.
        View cameraSetView = LayoutInflater.from(context).inflate(R.layout.layout_camera_setting, null);
        dialog.setContentView(cameraSetView);
        //切换摄像头。
        cameraSetView.findViewById(R.id.constrait_camera).setOnClickListener(v -> {
            //切换摄像头。
            listener.onSwitchCamera();
            // The listener runs before dismiss, so it is called while the dialog is still showing.
            dialog.dismiss();
        });
        //调整预览方向。
        cameraSetView.findViewById(R.id.constrait_direction).setOnClickListener(v -> {
            //调整预览方向。
            listener.onTurnPreviewDitection();
            dialog.dismiss();
        });
        //其他。
        cameraSetView.findViewById(R.id.constrait_other).setOnClickListener(v -> {
            listener.onOtherSetting();
            dialog.dismiss();
        });
        // The params are read after setContentView has attached the view to the window. Read
        // before that, the parentless view would return null here.
        ViewGroup.LayoutParams layoutParams = cameraSetView.getLayoutParams();
        // The width is the display width in pixels, so the sheet spans the screen.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        cameraSetView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.Camera_BottomDialog_Animation);
        dialog.show();
    }
}
