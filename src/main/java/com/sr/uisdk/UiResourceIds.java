/*
 * Re-exports the screen recorder UI's resource ids through nested classes so callers can refer to
 * them as UiResourceIds.<group>.<name>. Each field holds the same int as the R field of the same
 * name, so a value read here can be compared with, or passed in place of, the R value. The class
 * and its nested classes hold no state beyond these ints. A few names appear in two groups with
 * the same value, so a caller can use either one.
 */
package com.sr.uisdk;

/**
 * The screen recorder UI's resource ids under the names its files use: each nested class names
 * ids of com.sr.uisdk.R (strings, ids, drawables, layouts, arrays, dimensions, colours).
 */
public final class UiResourceIds {

    /**
     * The private constructor means no instance can be made; only the static nested classes are
     * used.
     */
    private UiResourceIds() {
    }

    /**
     * Holds the only R.color value used here.
     */
    public static final class color {
        public static final int transparent_black = R.color.transparent_black;
    }

    /**
     * Nine R.drawable ids; the two notification icons are in DrawableRes instead, with no name in
     * both groups.
     */
    public static final class drawable {
        public static final int float_ver_rec = R.drawable.float_ver_rec;
        public static final int sr_close = R.drawable.sr_close;
        public static final int sr_float_home = R.drawable.sr_float_home;
        public static final int sr_float_pause = R.drawable.sr_float_pause;
        public static final int sr_float_resume = R.drawable.sr_float_resume;
        public static final int sr_float_stop = R.drawable.sr_float_stop;
        public static final int sr_main_pause = R.drawable.sr_main_pause;
        public static final int sr_main_resume = R.drawable.sr_main_resume;
        public static final int sr_open = R.drawable.sr_open;
    }

    /**
     * View ids read from R.id; btnLeft also appears in IdRes with the same value, and none of the
     * others are repeated there.
     */
    public static final class id {
        public static final int btnLeft = R.id.btnLeft;
        public static final int btnWmPermission = R.id.btnWmPermission;
        public static final int flCover = R.id.flCover;
        public static final int float_back_home = R.id.float_back_home;
        public static final int float_camera = R.id.float_camera;
        public static final int float_centerMenu = R.id.float_centerMenu;
        public static final int float_sr_record = R.id.float_sr_record;
        public static final int float_tools = R.id.float_tools;
        public static final int frameLayout = R.id.frameLayout;
        public static final int ivHome = R.id.ivHome;
        public static final int ivMute = R.id.ivMute;
        public static final int ivPause = R.id.ivPause;
        public static final int ivSRRecord = R.id.ivSRRecord;
        public static final int ivStop = R.id.ivStop;
        public static final int ivVip = R.id.ivVip;
        public static final int mainLayout = R.id.mainLayout;
        public static final int orientationLayout = R.id.orientationLayout;
        public static final int qualityLayout = R.id.qualityLayout;
        public static final int recStartIngLayout = R.id.recStartIngLayout;
        public static final int recStartLayout = R.id.recStartLayout;
        public static final int startRecord = R.id.startRecord;
        public static final int swFloatWind = R.id.swFloatWind;
        public static final int tvFloatDuration = R.id.tvFloatDuration;
        public static final int tvOrientation = R.id.tvOrientation;
        public static final int tvQuality = R.id.tvQuality;
        public static final int tvRecordDuration = R.id.tvRecordDuration;
        public static final int tvSdSize = R.id.tvSdSize;
    }

    /**
     * Three R.layout ids; the other eight are in LayoutIds, and no layout appears in both groups.
     */
    public static final class layout {
        public static final int float_main_button_layout = R.layout.float_main_button_layout;
        public static final int float_main_screen_capture_window_layout = R.layout.float_main_screen_capture_window_layout;
        public static final int sr_fragment_record_layout = R.layout.sr_fragment_record_layout;
    }

    /**
     * String ids; permission_audio_error and sr_recording_cannot_update_param also appear in
     * StringRes, and sr_record_prepareing also appears in ResourceIds, each with the value it has
     * here.
     */
    public static final class string {
        public static final int dialog_neg = R.string.dialog_neg;
        public static final int dialog_pos = R.string.dialog_pos;
        public static final int float_bg_button_dialog = R.string.float_bg_button_dialog;
        public static final int float_button_dialog = R.string.float_button_dialog;
        public static final int free_fun_limit = R.string.free_fun_limit;
        public static final int permission_audio_error = R.string.permission_audio_error;
        public static final int permission_camera_error = R.string.permission_camera_error;
        public static final int permission_failed = R.string.permission_failed;
        public static final int permission_write_exteranal_error = R.string.permission_write_exteranal_error;
        public static final int select_sr_size_h = R.string.select_sr_size_h;
        public static final int select_sr_size_x = R.string.select_sr_size_x;
        public static final int select_sr_size_xx = R.string.select_sr_size_xx;
        public static final int sr_no_float_permission = R.string.sr_no_float_permission;
        public static final int sr_orientation_auto = R.string.sr_orientation_auto;
        public static final int sr_orientation_landscape = R.string.sr_orientation_landscape;
        public static final int sr_orientation_portrait = R.string.sr_orientation_portrait;
        public static final int sr_record_pause = R.string.sr_record_pause;
        public static final int sr_record_prepareing = R.string.sr_record_prepareing;
        public static final int sr_record_resume = R.string.sr_record_resume;
        public static final int sr_recording_cannot_update_param = R.string.sr_recording_cannot_update_param;
        public static final int sr_sd_size = R.string.sr_sd_size;
    }

    /**
     * Both fields read R.array, despite the group name; callers get array resource ids.
     */
    public static final class ArrayRes {
        public static final int sr_audiosource = R.array.sr_audiosource;
        public static final int sr_watermark = R.array.sr_watermark;
    }

    /**
     * DimenIds and DimenRes both read R.dimen; they split the dimensions by field, and no name is
     * in both.
     */
    public static final class DimenIds {
        public static final int float_button_height = R.dimen.float_button_height;
        public static final int float_button_width = R.dimen.float_button_width;
        public static final int sr_float_padding_right = R.dimen.sr_float_padding_right;
    }

    public static final class DimenRes {
        /**
         * Read alongside float_tools_w; both come from R.dimen like the DimenIds fields.
         */
        public static final int float_tools_h = R.dimen.float_tools_h;
        public static final int float_tools_w = R.dimen.float_tools_w;
    }

    /**
     * Two more R.drawable values that the drawable group does not repeat.
     */
    public static final class DrawableRes {
        public static final int icon_notification_record_pause = R.drawable.icon_notification_record_pause;
        public static final int icon_notification_record_resume = R.drawable.icon_notification_record_resume;
    }

    /**
     * Thirty-seven R.id values; only btnLeft is shared with the id group, so the rest can be
     * reached only through this class.
     */
    public static final class IdRes {
        public static final int autoLayout = R.id.autoLayout;
        public static final int banner = R.id.banner;
        /**
         * The same value as id.btnLeft, so either name refers to one view id.
         */
        public static final int btnLeft = R.id.btnLeft;
        public static final int contentLayout = R.id.contentLayout;
        public static final int cropView = R.id.cropView;
        public static final int fhdLayout = R.id.fhdLayout;
        public static final int hdLayout = R.id.hdLayout;
        public static final int ivCancel = R.id.ivCancel;
        public static final int ivClose = R.id.ivClose;
        public static final int ivColorSure = R.id.ivColorSure;
        public static final int ivSure = R.id.ivSure;
        public static final int landscapeLayout = R.id.landscapeLayout;
        public static final int notification_duration = R.id.notification_duration;
        public static final int notification_pause = R.id.notification_pause;
        public static final int notification_start = R.id.notification_start;
        public static final int notification_stop = R.id.notification_stop;
        public static final int portraitLayout = R.id.portraitLayout;
        public static final int recordLayout = R.id.recordLayout;
        public static final int sbStrokeWdith = R.id.sbStrokeWdith;
        public static final int sbSubtitleColorAlpha = R.id.sbSubtitleColorAlpha;
        public static final int scrollColorPicker = R.id.scrollColorPicker;
        public static final int sdLayout = R.id.sdLayout;
        public static final int sr_paint_back = R.id.sr_paint_back;
        public static final int sr_paint_close = R.id.sr_paint_close;
        public static final int sr_paint_color = R.id.sr_paint_color;
        public static final int sr_paint_color_layout = R.id.sr_paint_color_layout;
        public static final int sr_paint_delete = R.id.sr_paint_delete;
        public static final int sr_paint_menu_layout = R.id.sr_paint_menu_layout;
        public static final int sr_paint_shot = R.id.sr_paint_shot;
        public static final int swPaint = R.id.swPaint;
        public static final int swShot = R.id.swShot;
        public static final int tvAudioValue = R.id.tvAudioValue;
        public static final int tvColorAlphaPercent = R.id.tvColorAlphaPercent;
        public static final int tvEffectValue = R.id.tvEffectValue;
        public static final int tvNsValue = R.id.tvNsValue;
        public static final int tvOsdValue = R.id.tvOsdValue;
        public static final int vPaintView = R.id.vPaintView;
    }

    /**
     * Despite the group's name, its one field reads R.string, so code that uses it gets a string
     * resource id, not a view id.
     */
    public static final class Ids {
        public static final int sr_notification_shot_info = R.string.sr_notification_shot_info;
    }

    /**
     * Eight R.layout ids, separate from the three in the layout group.
     */
    public static final class LayoutIds {
        public static final int activity_screen_record_layout = R.layout.activity_screen_record_layout;
        public static final int float_paint_layout = R.layout.float_paint_layout;
        public static final int float_tools_layout = R.layout.float_tools_layout;
        public static final int layout_nitification = R.layout.layout_nitification;
        public static final int sr_activity_vip_layout = R.layout.sr_activity_vip_layout;
        public static final int sr_float_crop_layout = R.layout.sr_float_crop_layout;
        public static final int sr_pop_orientation_layout = R.layout.sr_pop_orientation_layout;
        public static final int sr_pop_size_layout = R.layout.sr_pop_size_layout;
    }

    /**
     * Its single field repeats string.sr_record_prepareing, so both names give one string id.
     */
    public static final class ResourceIds {
        public static final int sr_record_prepareing = R.string.sr_record_prepareing;
    }

    /**
     * Seven R.string values; two are shared with the string group with the same ints, and the rest
     * appear only here.
     */
    public static final class StringRes {
        public static final int app_name = R.string.app_name;
        public static final int need_vip_unlock = R.string.need_vip_unlock;
        public static final int permission_audio_error = R.string.permission_audio_error;
        public static final int shot_failed = R.string.shot_failed;
        public static final int shot_success = R.string.shot_success;
        /**
         * This is R.string.sr_notification_info, which differs from the sr_notification_shot_info
         * id held in Ids.
         */
        public static final int sr_notification_info = R.string.sr_notification_info;
        public static final int sr_recording_cannot_update_param = R.string.sr_recording_cannot_update_param;
    }
}
