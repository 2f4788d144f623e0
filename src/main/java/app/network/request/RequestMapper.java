/*
 * Maps NamedValue requests to and from rows of the "request" table through the SqliteRepository
 * base. toContentValues writes the method as its enum name and the headers and payload maps as
 * Java-serialized blobs. fromCursor reads each column by name and rebuilds the method with
 * HttpMethod.valueOf. When a headers or payload blob cannot be deserialized or is not a map,
 * fromCursor substitutes an empty map instead.
 */
package app.network.request;

import android.content.ContentValues;
import android.database.Cursor;

import org.apache.commons.lang3.SerializationException;

import core.storage.TableProvider;

import java.util.HashMap;
import java.util.Map;

import repository.SqliteRepository;

import org.apache.commons.lang3.SerializationUtils;

import serializer.Serializer;

public class RequestMapper extends SqliteRepository<NamedValue> {

	public RequestMapper(TableProvider tableProvider, Serializer serializer) {
		super("request", tableProvider, serializer);
	}

	@Override
	public ContentValues toContentValues(NamedValue namedValue) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("request_id", namedValue.getId());
		contentValues.put("method", namedValue.getMethod().name());
		contentValues.put("url", namedValue.getUrl().toString());
		contentValues.put("headers", SerializationUtils.serialize(namedValue.getHeaders()));
		contentValues.put("payload", SerializationUtils.serialize(namedValue.getPayload()));
		contentValues.put("timestamp", namedValue.getTimestamp());
		contentValues.put("ttl", namedValue.getTtl());
		return contentValues;
	}

	@Override
	public NamedValue fromCursor(Cursor cursor) {
		String id = cursor.getString(cursor.getColumnIndexOrThrow("request_id"));
		// valueOf throws IllegalArgumentException for any name other than GET, POST, PUT or
		// DELETE. A row with an unknown method therefore fails the whole read instead of falling
		// back.
		HttpMethod method = HttpMethod.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("method")));
		String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
		Map<String, String> headers = new HashMap<>();
		try {
			// The generic cast checks only that the object is a Map. Keys or values of other types
			// are not caught here and fail only when used.
			headers = (Map<String, String>) SerializationUtils.deserialize(cursor.getBlob(cursor.getColumnIndexOrThrow("headers")));
		} catch (SerializationException | ClassCastException ignored) {
			// unreadable headers fall back to an empty map
		}
		Map<String, Object> payload = new HashMap<>();
		try {
			payload = (Map<String, Object>) SerializationUtils.deserialize(cursor.getBlob(cursor.getColumnIndexOrThrow("payload")));
		} catch (SerializationException | ClassCastException ignored) {
			// unreadable payload falls back to an empty map
		}
		long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
		long ttl = cursor.getLong(cursor.getColumnIndexOrThrow("ttl"));

		// The constructor order differs from the column order: url, method, payload, headers,
		// timestamp, ttl, then id last.
		return new NamedValue(url, method, payload, headers, timestamp, ttl, id);
	}
}
