/*
 * Exposes integer values as public static fields: five fixed literals and five taken from
 * R.integer when the class is initialized.
 */
package app.di;

public final class IntegerIds {
    /**
     * None of these fields is final, so any code may reassign them, and reads return the last
     * stored value.
     */
    public static int a = 2131427346;
    public static int b = 2131427349;
    public static int c = 2131427357;
    public static int d = 2131427360;
    public static int e = 2131427379;

    // readable names the callers use, from R
    public static int avatarColumns = R.integer.avatarColumns;
    public static int icon_animation_duration = R.integer.icon_animation_duration;
    public static int member_span_count = R.integer.member_span_count;
    public static int packageOfferSpanCount = R.integer.packageOfferSpanCount;
    public static int transitionDuration = R.integer.transitionDuration;
}
