/*
 * Callback that receives three string values in a single call.
 */
package app.callback;

public interface ThreeStringCallback {

  void onValues(String one, String two, String three);
}
