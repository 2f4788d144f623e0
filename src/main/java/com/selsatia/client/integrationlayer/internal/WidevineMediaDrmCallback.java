/*
 * Performs the HTTP exchanges a DRM session needs: device provisioning and license key requests. A
 * key request first obtains an authentication token from the token acquirer using the device and
 * content identifiers, sends it in a header and posts the DRM request body to the license server.
 * Both request kinds go through one POST helper that reads the whole response into a byte array.
 * The last acquired token is kept so its license expiration can be read afterwards.
 */
package com.selsatia.client.integrationlayer.internal;

import android.net.Uri;
import android.util.Log;

import com.selsatia.client.integrationlayer.api.DrmToken;
import com.selsatia.client.integrationlayer.api.DrmTokenAcquirer;
import com.selsatia.client.integrationlayer.api.Logger;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A {@link MediaDrmCallback} for Widevine content requests
 */
public class WidevineMediaDrmCallback implements MediaDrmCallback {

	private static final String TAG = WidevineMediaDrmCallback.class.getName();

	public static final String HEADER_PRE_AUTH = "PreAuthorization";

	private final String licenseServerUrl;
	private final String deviceId;
	private final HttpDataSource.Factory dataSourceFactory;
	private DrmTokenAcquirer tokenAcquirer;
	private String contentId;
	private String contentType;
	private DrmToken drmToken;

	public WidevineMediaDrmCallback(String licenseServerUrl, String deviceId, DrmTokenAcquirer tokenAcquirer,
	                                String userAgent, String contentId, String contentType) {
		this.licenseServerUrl = licenseServerUrl;
		this.deviceId = deviceId;
		this.tokenAcquirer = tokenAcquirer;
		this.contentId = contentId;
		this.contentType = contentType;
		// One factory is built with the given user agent, and each POST creates its own data
		// source from it.
		this.dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
	}

	@Override
	public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
		Logger.w(TAG, "#executeProvisionRequest(..) called: default implementation used");

		// The provisioning payload travels in the query string, so the POST body is empty and no
		// extra headers are sent.
		String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
		return executePost(url, new byte[0], null);
	}

	@Override
	public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
		String url = licenseServerUrl;
		// A fresh token is requested for every key request and replaces the stored one.
		drmToken = tokenAcquirer.acquireAuthenticationToken(deviceId, contentId, contentType);
		Map<String, String> requestProperties = new HashMap<>();
		requestProperties.put("Content-Type", "application/octet-stream");
		requestProperties.put(HEADER_PRE_AUTH, drmToken.getToken());

		return executePost(url, request.getData(), requestProperties);
	}

	public Date getLicenseExpiration() {
		// Null until the first key request has acquired a token.
		if (drmToken != null) {
			return drmToken.getLicenseExpiration();
		}

		return null;
	}

	private byte[] executePost(String url, byte[] data, Map<String, String> requestProperties) throws MediaDrmCallbackException {
		HttpDataSource dataSource = dataSourceFactory.createDataSource();

		if (requestProperties != null) {
			for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
				dataSource.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
			}
		}

		// unbounded length (-1)
		DataSpec dataSpec = new DataSpec(Uri.parse(url), data, 0, 0, -1L, null, DataSpec.FLAG_ALLOW_GZIP);
		// The whole response is read until the stream ends, and the finally block closes the
		// stream in every case.
		DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
		try {
			byte[] result = Util.toByteArray(inputStream);
			Log.d(TAG, "license = " + result);
			return result;
		} catch (IOException e) {
			// Read failures surface as MediaDrmCallbackException, carrying any response headers
			// received and zero as the count of bytes loaded.
			throw new MediaDrmCallbackException(dataSpec, Uri.parse(url), dataSource.getResponseHeaders(), 0, e);
		} finally {
			Util.closeQuietly(inputStream);
		}
	}

}
