/*
 * Maps app error codes to text shown to the user. Each Codes constant carries a string resource
 * and may carry an HTTP status from HttpURLConnection. getMessage picks one of three formats from
 * these two values, and getError reduces a service Answer to either NONE or UNSPECIFIED_ERROR.
 */
package com.selsatia.golive.model;

import android.content.Context;

import com.selsatia.golive.R;
import com.selsatia.golive.data.service.Answer;

import java.net.HttpURLConnection;
import java.util.Locale;

public final class Error {

    /**
     * DEFAULT_ERROR_MESSAGE marks a code that has no message resource of its own, and NO_ERROR
     * marks one with no status to show.
     */
    private static final int DEFAULT_ERROR_MESSAGE = -1;
    private static final int NO_ERROR = -1;

    private Error() {
    }

    public enum Codes {
        NONE,
        UNSPECIFIED_ERROR(R.string.error_msg_unspecified),
        NO_CONNECTION(R.string.error_msg_no_connection),
        SERVER_NOT_REACHABLE(R.string.error_msg_server_not_reachable),
        ACCOUNT_LOCKED(R.string.error_msg_user_account_disabled),
        NOT_AUTHENTICATED(DEFAULT_ERROR_MESSAGE),
        ACCESS_DENIED(R.string.access_denied),
        WRONG_LOGIN_OR_PASSWORD(R.string.error_msg_wrong_login_or_password),
        WRONG_PASSWORD(R.string.change_password_wrong_old_password),
        RESOURCE_NOT_FOUND(DEFAULT_ERROR_MESSAGE, HttpURLConnection.HTTP_NOT_FOUND),
        DEVICE_LIMIT_EXCEEDED(R.string.error_msg_to_much_devices, HttpURLConnection.HTTP_BAD_REQUEST),
        DEVICE_REMOVAL_EXCEEDED(R.string.device_removal_exceeded, HttpURLConnection.HTTP_BAD_REQUEST),
        SYSTEM_ERROR(DEFAULT_ERROR_MESSAGE, HttpURLConnection.HTTP_INTERNAL_ERROR),
        CONTEGO_SYSTEM_ERROR(DEFAULT_ERROR_MESSAGE, HttpURLConnection.HTTP_INTERNAL_ERROR),
        INVALID_INPUT(DEFAULT_ERROR_MESSAGE, HttpURLConnection.HTTP_BAD_REQUEST),
        CONTENT_NOT_AVAILABLE(R.string.error_msg_content_not_available),
        EVENT_NO_LONGER_AVAILABLE(R.string.error_msg_event_not_available),
        CHANNEL_NO_LONGER_AVAILABLE(R.string.error_msg_channel_not_available),
        PLAYER_ERROR(R.string.error_msg_player_error),
        PLAYER_ERROR_INIT(R.string.error_msg_player_error_init),
        PLAYER_ERROR_DRM(R.string.error_msg_player_error_drm),
        PLAYER_ERROR_NETWORK(R.string.error_msg_player_error_network),
        LOGIN_FORM_EMPTY_FIELD(R.string.error_msg_login_form_empty_field),
        LOGIN_FORM_EMPTY_BAS(R.string.error_msg_login_form_bas_url_empty),
        PLAYER_SEEK_EXCEEDED(R.string.error_msg_seek_exceeded),
        TV_GUIDE_CAN_NOT_SET_REMINDER(R.string.error_msg_tv_guide_can_not_set_reminder),
        TV_GUIDE_CAN_NOT_UNSUBSCRIBE(R.string.error_msg_tv_guide_can_not_unsubscribe),
        EVENT_IS_FINISHED(R.string.error_msg_event_is_finished),
        CHROMECAST_DEVICE_LIMIT(R.string.error_msg_cast_device_limit),

        NOT_ENOUGH_SPACE(R.string.error_msg_not_enough_space),
        CAN_NOT_START_DOWNLOAD_IN_CELLULAR_NETWORK(R.string.error_msg_d2g_can_not_start_download_in_cellular_network),
        CAN_NOT_RENEW_D2G_LICENSE(R.string.vod_info_d2g_can_not_renew_license),

        SERVER_LOGIN_ERROR;

        private int answerError;
        private final int errorMsgRes;

        /**
         * Used by NONE and SERVER_LOGIN_ERROR, which therefore show the unspecified-error text
         * with no status.
         */
        Codes() {
            errorMsgRes = R.string.error_msg_unspecified;
            answerError = NO_ERROR;
        }

        Codes(int errorMsgRes) {
            this.errorMsgRes = errorMsgRes;
            answerError = NO_ERROR;
        }

        Codes(int errorMsgRes, int answerError) {
            this.errorMsgRes = errorMsgRes;
            this.answerError = answerError;
        }
    }

    public static String getMessage(Context context, Codes error) {
        // A null context or code yields a fixed English text rather than a resource string.
        if (context == null || error == null) {
            return "Unspecified error";
        }

        String result;

        // Codes without their own text use the default format filled with their status:
        // RESOURCE_NOT_FOUND formats 404, while NOT_AUTHENTICATED, which has no status, formats
        // -1.
        if (error.errorMsgRes == DEFAULT_ERROR_MESSAGE) {
            // Locale.US keeps the status digits in ASCII form whatever the device locale is.
            result = String.format(Locale.US, context.getString(R.string.default_error_message_format), error.answerError);
        } else if (error.answerError == NO_ERROR) {
            // Example: ACCESS_DENIED gives its text plus ".", while DEVICE_LIMIT_EXCEEDED goes to
            // the next branch and gives its text plus " (400).".
            result = context.getString(error.errorMsgRes) + ".";
        } else {
            result = context.getString(error.errorMsgRes) + " (" + error.answerError + ").";
        }

        return result;
    }

    /**
     * Only two results are possible: NONE for an Answer without error, and UNSPECIFIED_ERROR for
     * an Answer with an error or a null Answer.
     */
    public static Codes getError(Answer answer) {
        Codes result = Codes.UNSPECIFIED_ERROR;

        if (answer != null && !answer.hasError()) {
            result = Codes.NONE;
        }

        return result;
    }
}
