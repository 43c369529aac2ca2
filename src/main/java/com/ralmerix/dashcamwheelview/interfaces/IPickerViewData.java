package com.ralmerix.dashcamwheelview.interfaces;

/**
 * 弹出选择器.数据结构体
 * 实现此接口,重写getPickerViewText()的自定义实现类
 */
public interface IPickerViewData {
    /**
     * 选择器的文本的显示
     *
     * @return
     */
    String getPickerViewText();
}
