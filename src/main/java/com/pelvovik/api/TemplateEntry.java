package com.pelvovik.api;

import android.app.Activity;
import android.content.Intent;

import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.demo.draft.DraftActivity;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.ShortVideoInfoImp;

/**
 * Turning a project into a template: the screen that keeps it as one, and editing a template
 * draft. The feature is off until the host app turns it on.
 */
public class TemplateEntry {
    /** Whether the editor offers making a template. */
    public static boolean enableTemplate = false;
    /** In the template screen's result: the user goes back to editing. */
    public static final String EXTRA_EDIT = "template_entry_edit";

    private TemplateEntry() {
    }

    /**
     * Opens the template screen for the project being edited; its result comes back with
     * requestCode.
     */
    public static void newInstance(Activity activity, ExportInfo exportInfo, int requestCode) {
        ShortVideoInfoImp current = DraftManager.getInstance().getShortVideoInfoImp();
        DraftActivity.start(activity, current == null ? -1 : current.getId(), requestCode);
    }

    /**
     * @return whether the template screen's result asks to go on editing
     */
    public static boolean isEdit(Intent data) {
        return data != null && data.getBooleanExtra(EXTRA_EDIT, false);
    }

    /**
     * The template is kept: the editor closes with success.
     */
    public static void onTemplateResult(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Opens a template draft in the editor (by its class name, as SdkEntry opens it), which exports
     * it as a template.
     */
    public static void editTemplateDraft(Activity activity, IShortVideoInfo draft, int requestCode) {
        Intent intent = new Intent().setClassName(activity, "com.pelvovik.activity.EditActivity");
        intent.putExtra("intent_extra_short_id", draft.getId());
        intent.putExtra("example_import", false);
        intent.putExtra("example_export", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
