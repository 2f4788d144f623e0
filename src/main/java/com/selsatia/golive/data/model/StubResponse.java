/*
 * Has no fields, so deserializing any JSON object into it gives an empty instance and drops the
 * content.
 */
package com.selsatia.golive.data.model;

public class StubResponse {
}
