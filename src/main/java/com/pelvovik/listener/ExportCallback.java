/*
 * Starts an export from an ExportInfo and reports its progress, duration and hiding.
 */
package com.pelvovik.listener;

import com.pelvovik.model.ExportInfo;

/**
 * 导出接口
 */
public interface ExportCallback {

	void onExport(ExportInfo info);

	float getProgress();

	int getDuration();

	void onHide();
	
}
