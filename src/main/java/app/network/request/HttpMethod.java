/*
 * Lists the four request methods, which RequestMapper stores by name.
 */
package app.network.request;

public enum HttpMethod {
  GET, POST, PUT, DELETE
}
