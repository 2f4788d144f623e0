/*
 * Reads a JSONObject value by key, returning null instead of throwing when the key is absent.
 */
package com.ixdetro.jsonmerger

import org.json.JSONObject

fun JSONObject.getOrNull(key: String) = optionalValue(key)

private fun JSONObject.optionalValue(key: String) = if (has(key)) get(key) else null

private const val OVERRIDE_OBJECT_MERGE_KEY = "__json-merge:objectMergeMode"
