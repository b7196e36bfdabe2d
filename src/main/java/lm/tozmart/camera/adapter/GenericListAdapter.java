/*
 * Shows a list of FormatItem rows in the item_camera_select layout, one row per item. Each row
 * displays the item's title and a tick icon chosen from its check flag.
 */
package lm.tozmart.camera.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import lm.tozmart.camera.R;
import lm.tozmart.camera.bean.FormatItem;

import org.jetbrains.annotations.NotNull;

/**
 * 通用item适配器
 */
public class GenericListAdapter extends BaseQuickAdapter<FormatItem, BaseViewHolder> {

    public GenericListAdapter(@Nullable List<FormatItem> data) {
        super(R.layout.item_camera_select, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, FormatItem item) {
        TextView textView = helper.getView(R.id.txt_camera_desc);
        textView.setText(item.getTitle());
        ImageView imageView = helper.getView(R.id.checkBox);
        // The icon depends only on the item's check flag at bind time. Code that changes the flags
        // must refresh the adapter before the rows redraw.
        if (item.isCheck()) {
            imageView.setImageResource(R.drawable.icon_right);
        } else {
            imageView.setImageResource(R.drawable.icon_check_confirm);
        }
    }

    private void initCameraData(FormatItem cameraItem, List<FormatItem> data) {
        for (FormatItem item : data) {
            item.setCheck(cameraItem.getCameraId().equals(item.getCameraId()));
        }
        this.setNewData(data);
    }
}
