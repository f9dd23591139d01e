/*
 * Callback for a tap on a sliding page, given its index.
 */
package com.nornelia.gulu.MyView.view;

/**
 * 轮播图页面点击回调，position 为被点击页面的序号
 */
public interface AbOnItemClickListener {
    void onClick(int position);
}
