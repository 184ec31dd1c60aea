/*
 * Enum of string keys and values, each constant's text read through getKey. Most texts are
 * lowercase identifiers, while NETWORK_ERROR and OK hold display-style text.
 */
package com.prilarix.calrevio.utility;

public enum AppParams {
    
    /**
     * getKey text often differs from name(): SEARCH gives "Search" and APPLICATIONID gives
     * "applicationId", so matching by name() does not find the same strings.
     */
    USER("user"),
    PATH("path"),
    FROM_GALLERY("from_gallery"),
    SUCCESS("success"),
    NETWORK_ERROR("Network Connection Error"),
    IF_FIRST_TIME("if_first_time"),
    COMMENT("comment"),
    NAME("name"),
    EMAIL("email"),
    GENDER("gender"),
    OK("OK"),
    ACCESS_TOKEN("access_token"),
    IMAGE_PATH("image_path"),
    VIDEO_PATH("video_path"),
    TYPE("type"),
    BUNDLE_COMPOSE("bundle_compose"),
    BUNDLE_REPLY("bundle_reply"),
    MESSAGE("message"),
    MESSAGE_ID("message_id"),
    BUNDLE_CAMERA("bundle_camera"),
    REPLY("reply"),
    IS_RECORD("is_record"),
    IS_HIDE_REACTION("is_hide_reaction"),
    ACTIVITY_NAME("activity_name"),
    CROPPER_IMAGE("cropper_image"),
    BADGER_COUNT("badger_count"),
    SOUND("sound"),
    IS_NEW_MSG("is_new_msg"),
    SIGNUP("signup"),
    SHOW_MENU("show_menu"),
    REMIND_LATER("remind_later"),
    RECIEVER_IMAGE("reciever_image"),
    INBOX("inbox"),
    INVITED("invited"),
    APPLICATIONID("applicationId"),
    DECLINEDPERMISSIONS("declinedPermissions"),
    EXPIRES("expires"),
    LASTREFRESH("lastRefresh"),
    PERMISSIONS("permissions"),
    TOKEN("token"),
    USERID("userId"),
    POSITION("position"),
    SEARCH("Search"),
    VIDEO_PATH_1("video_path_1"),
    VIDEO_PATH_2("video_path_2"),
    VIDEO_URL("video_url"),
    ID("id"),
    SHARE_PUBLICLY("share_publicly"),
    BADGE_COUNT("badge_count");


    public String getKey() {
        return this._message_key;
    }    
    
    /**
     * The empty-string initializer runs before the constructor body, which then assigns the
     * declared text, so no constant keeps the empty value.
     */
    private String _message_key = "";

    private AppParams(String action) {
        _message_key = action;
    }
    
}
