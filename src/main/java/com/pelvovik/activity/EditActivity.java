/*
 * Edit screen using the pro edit layout; fetching the layout also turns deluxe mode off, here and
 * in the SDK's UI configuration.
 */
package com.pelvovik.activity;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;

public class EditActivity extends AbstractEditActivity {

    @Override
    int getLayoutId() {
        if (deluxeMode) {
            deluxeMode = false;
            SdkEntry.getSdkService().getUIConfig().setDeluxe(deluxeMode);
        }
        return R.layout.activity_pro_edit;
    }
}
