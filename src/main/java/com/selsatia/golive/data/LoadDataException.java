/*
 * Turns failures from Retrofit calls, server error replies and conditions the app detects itself
 * into one checked exception that carries an Error.Codes value. The Retrofit constructor first
 * separates network failures from HTTP replies. It then maps the status code, and for 400 and 401
 * it also scans the body text for known error names. Only the ErrorResponse constructor sets an
 * exception message, so the others leave getMessage() null.
 */
package com.selsatia.golive.data;

import com.selsatia.golive.data.model.ErrorResponse;
import com.selsatia.golive.model.Error;
import com.selsatia.golive.utils.Log;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class LoadDataException extends Exception {

    private static final String TAG = LoadDataException.class.getName();

    private static final int HTTP_CODE_LOCKED = 423;

    /**
     * Every branch of the Retrofit path assigns this, so it is null only if the Error.Codes
     * constructor is given null.
     */
    private Error.Codes error;

    public LoadDataException(Error.Codes error) {
        this.error = error;
    }

    public LoadDataException(RetrofitError err) {
        // A network error has no HTTP status: a SocketException cause gives NO_CONNECTION and any
        // other cause gives SERVER_NOT_REACHABLE.
        if (err.isNetworkError()) {
            if (err.getCause() instanceof SocketException) {
                error = Error.Codes.NO_CONNECTION;
            } else {
                error = Error.Codes.SERVER_NOT_REACHABLE;
            }
        } else {
            Response response = err.getResponse();
            if (response != null) {
                process(response);
            } else {
                error = Error.Codes.SERVER_NOT_REACHABLE;
            }
        }
    }

    /**
     * The server's message becomes the exception message, and the code is always
     * SERVER_LOGIN_ERROR whatever the payload says.
     */
    public LoadDataException(ErrorResponse response) {
        super(response.getMessage());
        error = Error.Codes.SERVER_LOGIN_ERROR;
    }

    private void process(Response response) {
        int status = response.getStatus();
        String body = getResponseBody(response);
        process(status, body);
    }

    /**
     * Only 400 and 401 look at the body. Example: 503 falls into the shared 500/503/423 case, and
     * since it is not 423 the ternary picks SYSTEM_ERROR. Any status not listed, including 2xx or
     * 3xx, gives UNSPECIFIED_ERROR.
     */
    private void process(int status, String body) {
        switch (status) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                processBadRequest(body);
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                error = Error.Codes.SYSTEM_ERROR;
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                error = Error.Codes.RESOURCE_NOT_FOUND;
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            case 503:
            case HTTP_CODE_LOCKED:
                error = (status == HTTP_CODE_LOCKED) ? Error.Codes.ACCOUNT_LOCKED : Error.Codes.SYSTEM_ERROR;
                break;
            case HttpURLConnection.HTTP_BAD_GATEWAY:
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                error = Error.Codes.SERVER_NOT_REACHABLE;
                break;
            // A 409 is logged as an existing resource, but callers see only SYSTEM_ERROR.
            case HttpURLConnection.HTTP_CONFLICT:
                Log.d(getClass().getName(), "RESOURCE_ALREADY_EXISTS");
                error = Error.Codes.SYSTEM_ERROR;
                break;
            default:
                error = Error.Codes.UNSPECIFIED_ERROR;
                break;
        }
    }

    /**
     * The substring checks run in order and the first match wins. CONTEGO_SYSTEM_ERROR must be
     * tested before SYSTEM_ERROR, because a body that contains the first also contains the second
     * and would otherwise get the generic code. An empty body matches nothing and gives
     * UNSPECIFIED_ERROR.
     */
    private void processBadRequest(String body) {
        if (body.contains("DEVICE_LIMIT_EXCEEDED")) {
            error = Error.Codes.DEVICE_LIMIT_EXCEEDED;
        } else if (body.contains("DEVICE_REMOVAL_EXCEEDED")) {
            error = Error.Codes.DEVICE_REMOVAL_EXCEEDED;
        } else if (body.contains("INVALID_INPUT")) {
            error = Error.Codes.INVALID_INPUT;
        } else if (body.contains("CONTEGO_SYSTEM_ERROR")) {
            error = Error.Codes.CONTEGO_SYSTEM_ERROR;
        } else if (body.contains("SYSTEM_ERROR")) {
            error = Error.Codes.SYSTEM_ERROR;
        } else if (body.contains("NOT_AUTHENTICATED")) {
            error = Error.Codes.NOT_AUTHENTICATED;
        } else if (body.contains("WRONG_PASSWORD")) {
            error = Error.Codes.WRONG_PASSWORD;
        } else {
            error = Error.Codes.UNSPECIFIED_ERROR;
        }
    }

    /**
     * Only a TypedByteArray body can be read; any other type is logged and yields an empty string.
     * The bytes are decoded with the platform default charset.
     */
    private String getResponseBody(Response response) {
        String body = "";
        TypedInput typedInput = response.getBody();
        if (typedInput instanceof TypedByteArray) {
            TypedByteArray typedByteArray = (TypedByteArray) typedInput;
            body = new String(typedByteArray.getBytes());
        } else {
            Log.e(TAG, "getResponseBody failed: response.getBody() NOT instanceof TypedByteArray");
        }
        return body;
    }

    /**
     * Returns the value of the first header whose name matches key ignoring case, or null when no
     * header matches.
     */
    private String getHeaderValue(Response response, String key) {
        String value = null;
        List<Header> headers = response.getHeaders();
        if (headers != null && !headers.isEmpty()) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                Header header = headers.get(i);
                if (key.equalsIgnoreCase(header.getName())) {
                    value = header.getValue();
                    break;
                }
            }
        }
        return value;
    }

    public Error.Codes getError() {
        return error;
    }

}
