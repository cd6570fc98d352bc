package com.dalrivio.publik.listener;

/**
 * 编辑预览完成回调
 */
public interface PreparedListener {
    /**
     * 准备就绪
     */
    void prepared();

}
