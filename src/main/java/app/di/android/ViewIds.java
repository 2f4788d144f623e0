/*
 * Groups nine view identifiers as static int fields read by name elsewhere. They are not final, so
 * an assignment anywhere changes the value every reader sees.
 */
package app.di.android;

public final class ViewIds {
    public static int id_7f0a0087 = 2131361927;
    public static int id_7f0a014d = 2131362125;
    public static int id_7f0a039c = 2131362716;
    public static int id_7f0a039e = 2131362718;
    public static int id_7f0a0458 = 2131362904;
    public static int id_7f0a045a = 2131362906;
    public static int id_7f0a045c = 2131362908;
    public static int id_7f0a04ec = 2131363052;
    public static int id_7f0a053d = 2131363133;
}
