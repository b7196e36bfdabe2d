package lm.tozmart.camera.callback;

import android.view.View;

/**
 * 将一个对象（数据和视图）绑定到一行。
 *
 * @param <T> 列表中的对象
 */
public interface BindCallback<T> {
    /**
     * 绑定数据到每一行
     *
     * @param view 与绑定数据相对应的行视图
     * @param item 绑定到行的数据对象
     * @param position 行的位置
     */
    void onBind(View view, T item, int position);
}
