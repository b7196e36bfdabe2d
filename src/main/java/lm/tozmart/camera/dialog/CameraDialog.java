/*
 * Builds two dialogs that can only be closed by their confirm button. The first dialog is a
 * single-choice list over the caller's FormatItems. Its starting choice is read from
 * CameraParamConfig, tapping a row moves the check, and confirm reports the chosen id string. The
 * second dialog toggles the guide-line and mirror flags of a CameraSettingInfo, tracks each toggle
 * in an ImageView tag, and returns the same object on confirm.
 */
package lm.tozmart.camera.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

import lm.tozmart.camera.R;
import lm.tozmart.camera.adapter.GenericListAdapter;
import lm.tozmart.camera.bean.CameraSettingInfo;
import lm.tozmart.camera.bean.FormatItem;
import lm.tozmart.camera.bean.config.CameraParamConfig;
import lm.tozmart.camera.listener.OnCameraMirrorListener;
import lm.tozmart.camera.listener.OnCameraSelectListener;

public class CameraDialog {
    /**
     *
     * @param camera_set_type 2-以预览方向为当前选择 其他-以摄像头id为当前选择
     */
    public static void showCameraDialog(Activity activity, List<FormatItem> cameras, OnCameraSelectListener listener, int  camera_set_type) {
        // A one-element array lets the click callbacks replace the selection, because a plain
        // local captured by a lambda must be effectively final.
        String[] currentCamera = {""};
        // Type 1 and every value other than 2 read the stored camera id. Type 2 reads the preview
        // orientation as text, for example 90 becomes "90". This value only reaches confirm when
        // no row is tapped, because the row ticks come from the items' own flags.
        if (camera_set_type == 1){
            currentCamera[0] = CameraParamConfig.getInstance(activity).getCameraId();
        } else if(camera_set_type == 2){
            //查询摄像头预览方向作为当前选择
            currentCamera[0] = String.valueOf(CameraParamConfig.getInstance(activity).getPreviewOritation());
        } else {
            currentCamera[0] = CameraParamConfig.getInstance(activity).getCameraId();
        }
        // Because the dialog is not cancelable, back presses and outside touches do not close it.
        MaterialDialog cameraDialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.dialog_camera_tips, false)
                .cancelable(false)
                .build();
        if (!activity.isFinishing()) cameraDialog.show();
        // getView returns the custom view made by build, so the listeners below are set up even
        // when the dialog is not shown.
        View view = cameraDialog.getView();
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            listener.onCameraSelect(currentCamera[0]);
            cameraDialog.dismiss();
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter binds the same FormatItem objects that rebuildData changes.
        GenericListAdapter adapter = new GenericListAdapter(cameras);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // position is the tapped row. The returned id becomes the value confirm will
                // report.
                currentCamera[0] = rebuildData(position,cameras,currentCamera[0]);
                // The list is changed in place, so the whole list redraws to show the checks.
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Checks only the item at position, unchecks all the others, and returns that item's cameraId.
     * For example, with three items and position 1, items 0 and 2 are cleared and item 1's id is
     * returned. A position outside 0..size-1 leaves every item unchecked and returns the passed-in
     * selection unchanged.
     */
    private static String rebuildData(int position, List<FormatItem> cameras, String currentCamera) {
        int count = cameras.size();
        for (int i =0;i<count;i++){
            FormatItem item = cameras.get(i);
            if (i == position){
                item.setCheck(true);
                currentCamera = item.getCameraId();
            } else {
                item.setCheck(false);
            }
        }
        return  currentCamera;
    }

    @SuppressLint("ResourceAsColor")
    public static void showCameraDialog(Activity activity, CameraSettingInfo settingInfo, OnCameraMirrorListener listener) {
        // These flags are read once to draw the starting icons. After that, each row's state lives
        // in its icon's tag.
        boolean showLine = settingInfo.isShowLine();
        boolean isVertical = settingInfo.isVertical();
        MaterialDialog cameraDialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.dialog_camera_mirror, false)
                .cancelable(false)
                .build();
        if (!activity.isFinishing()) cameraDialog.show();
        View view = cameraDialog.getView();
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Each toggle writes straight into settingInfo, so the object passed back here is the
            // one the caller supplied, already edited.
            listener.onCameraMirror(settingInfo);
            cameraDialog.dismiss();
        });
        //显示参考线
        ImageView showGrideLine = view.findViewById(R.id.image_show_gride_line);
        // The tag is set before any click can happen, so the handler's getTag().equals never runs
        // on null. Its strings must match the ones compared below.
        if (showLine){
            showGrideLine.setTag("checked");
            showGrideLine.setImageResource(R.drawable.icon_right);
        } else {
            showGrideLine.setTag("unchecked");
            showGrideLine.setImageResource(R.drawable.icon_check_confirm);
        }
        view.findViewById(R.id.constrait_show_gride_line).setOnClickListener(v -> {
            // Each tap flips the tag, the setting and the icon together, so all three stay in
            // step.
            if (showGrideLine.getTag().equals("unchecked")){
                showGrideLine.setTag("checked");
                settingInfo.setShowLine(true);
                showGrideLine.setImageResource(R.drawable.icon_right);
            } else {
                showGrideLine.setTag("unchecked");
                settingInfo.setShowLine(false);
                showGrideLine.setImageResource(R.drawable.icon_check_confirm);
            }
        });
        //水平镜像。
        ImageView imageVertical = view.findViewById(R.id.image_vertical_checked);
        // The mirror row follows the same tag-based toggle as the guide-line row.
        if (isVertical){
            imageVertical.setTag("checked");
            imageVertical.setImageResource(R.drawable.icon_right);
        } else {
            imageVertical.setTag("unchecked");
            imageVertical.setImageResource(R.drawable.icon_check_confirm);
        }
        view.findViewById(R.id.constrait_vertical_mirror).setOnClickListener(v -> {
            // An "unchecked" tag means mirroring is currently off, so this tap turns it on.
            if (imageVertical.getTag().equals("unchecked")){
                imageVertical.setTag("checked");
                settingInfo.setVertical(true);
                imageVertical.setImageResource(R.drawable.icon_right);
            } else {
                imageVertical.setTag("unchecked");
                settingInfo.setVertical(false);
                imageVertical.setImageResource(R.drawable.icon_check_confirm);
            }
        });
    }

}
