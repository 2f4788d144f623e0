/*
 * Holds drawable resource ids as public static ints under the names callers use. Three runs of
 * fixed literals come first: the single-letter group, the Lower group and the Set group. A long
 * block of names taken from R follows, among them four families of age rating icons and a set of
 * nine overlay positions. Every field is assigned once, in text order, when the class is first
 * initialized. Nothing here chooses among the fields, so the class only maps names to ids.
 */
package app.di;

public final class DrawableIds {
    /**
     * drawableA through drawableJ are ten consecutive literals, 2131231054 up to 2131231063. Like
     * every literal in this class, they are fixed values and do not follow changes made in R.
     */
    public static int drawableA = 2131231054;
    public static int drawableB = 2131231055;
    public static int drawableC = 2131231056;
    public static int drawableD = 2131231057;
    public static int drawableE = 2131231058;
    public static int drawableF = 2131231059;
    public static int drawableG = 2131231060;
    public static int drawableH = 2131231061;
    public static int drawableI = 2131231062;
    public static int drawableJ = 2131231063;
    /**
     * drawableK, drawableL and drawableM break the run: they hold 2131231285, then 2131231307 and
     * 2131231309. Neighbouring letters therefore need not hold neighbouring values.
     */
    public static int drawableK = 2131231285;
    public static int drawableL = 2131231307;
    public static int drawableM = 2131231309;
    /**
     * drawableN through drawableZ resume a consecutive run from 2131231373 to 2131231385, and
     * drawableSetA continues it at 2131231386.
     */
    public static int drawableN = 2131231373;
    public static int drawableO = 2131231374;
    public static int drawableP = 2131231375;
    public static int drawableQ = 2131231376;
    public static int drawableR = 2131231377;
    public static int drawableS = 2131231378;
    public static int drawableT = 2131231379;
    public static int drawableU = 2131231380;
    public static int drawableV = 2131231381;
    public static int drawableW = 2131231382;
    public static int drawableX = 2131231383;
    public static int drawableY = 2131231384;
    public static int drawableZ = 2131231385;

    /**
     * The Lower group starts apart from the rest, with drawableLowerA at 2131230845 and
     * drawableLowerB at 2131230908. It then runs consecutively from drawableLowerC at 2131230912
     * to drawableLowerS at 2131230928.
     */
    public static int drawableLowerA = 2131230845;
    public static int drawableLowerB = 2131230908;
    public static int drawableLowerC = 2131230912;
    public static int drawableLowerD = 2131230913;
    public static int drawableLowerE = 2131230914;
    public static int drawableLowerF = 2131230915;
    public static int drawableLowerG = 2131230916;
    public static int drawableLowerH = 2131230917;
    public static int drawableLowerI = 2131230918;
    public static int drawableLowerJ = 2131230919;
    public static int drawableLowerK = 2131230920;
    public static int drawableLowerL = 2131230921;
    public static int drawableLowerM = 2131230922;
    public static int drawableLowerN = 2131230923;
    public static int drawableLowerO = 2131230924;
    public static int drawableLowerP = 2131230925;
    public static int drawableLowerQ = 2131230926;
    public static int drawableLowerR = 2131230927;
    public static int drawableLowerS = 2131230928;
    /**
     * drawableLowerT to drawableLowerZ jump to 2131231047 through 2131231053, the values just
     * below drawableA at 2131231054. Sorting these fields by value therefore does not follow their
     * letter order.
     */
    public static int drawableLowerT = 2131231047;
    public static int drawableLowerU = 2131231048;
    public static int drawableLowerV = 2131231049;
    public static int drawableLowerW = 2131231050;
    public static int drawableLowerX = 2131231051;
    public static int drawableLowerY = 2131231052;
    public static int drawableLowerZ = 2131231053;

    /**
     * drawableSetA through drawableSetD continue straight on from drawableZ, holding 2131231386 to
     * 2131231389.
     */
    public static int drawableSetA = 2131231386;
    public static int drawableSetB = 2131231387;
    public static int drawableSetC = 2131231388;
    public static int drawableSetD = 2131231389;
    /**
     * From drawableSetE on, the Set group has gaps: 2131231404 and 2131231405, then 2131231469,
     * 2131231471 and 2131231483. drawableSetJ through drawableSetZ then run consecutively from
     * 2131231502 to 2131231518.
     */
    public static int drawableSetE = 2131231404;
    public static int drawableSetF = 2131231405;
    public static int drawableSetG = 2131231469;
    public static int drawableSetH = 2131231471;
    public static int drawableSetI = 2131231483;
    public static int drawableSetJ = 2131231502;
    public static int drawableSetK = 2131231503;
    public static int drawableSetL = 2131231504;
    public static int drawableSetM = 2131231505;
    public static int drawableSetN = 2131231506;
    public static int drawableSetO = 2131231507;
    public static int drawableSetP = 2131231508;
    public static int drawableSetQ = 2131231509;
    public static int drawableSetR = 2131231510;
    public static int drawableSetS = 2131231511;
    public static int drawableSetT = 2131231512;
    public static int drawableSetU = 2131231513;
    public static int drawableSetV = 2131231514;
    public static int drawableSetW = 2131231515;
    public static int drawableSetX = 2131231516;
    public static int drawableSetY = 2131231517;
    public static int drawableSetZ = 2131231518;

    // readable names the callers use, from R
    public static int ITEM_BACKGROUND = R.drawable.item_background;
    public static int PROGRESS_ACTIVE = R.drawable.progress_active;
    public static int PROGRESS_PAUSED = R.drawable.progress_paused;
    public static int actionBackground = R.drawable.action_background;
    public static int downloadBackground = R.drawable.download_background;
    /**
     * Each age family has seventeen fields, for ages 2 to 18: cnc here, and fsk, nicam and vietnam
     * below. The fields are listed in text order, so Age10 to Age18 come before Age2 to Age9. The
     * number in each field name matches the number in its R name, for example cncAge10 reads
     * R.drawable.cnc_age10.
     */
    public static int cncAge10 = R.drawable.cnc_age10;
    public static int cncAge11 = R.drawable.cnc_age11;
    public static int cncAge12 = R.drawable.cnc_age12;
    public static int cncAge13 = R.drawable.cnc_age13;
    public static int cncAge14 = R.drawable.cnc_age14;
    public static int cncAge15 = R.drawable.cnc_age15;
    public static int cncAge16 = R.drawable.cnc_age16;
    public static int cncAge17 = R.drawable.cnc_age17;
    public static int cncAge18 = R.drawable.cnc_age18;
    public static int cncAge2 = R.drawable.cnc_age2;
    public static int cncAge3 = R.drawable.cnc_age3;
    public static int cncAge4 = R.drawable.cnc_age4;
    public static int cncAge5 = R.drawable.cnc_age5;
    public static int cncAge6 = R.drawable.cnc_age6;
    public static int cncAge7 = R.drawable.cnc_age7;
    public static int cncAge8 = R.drawable.cnc_age8;
    public static int cncAge9 = R.drawable.cnc_age9;
    public static int deal_unchecked = R.drawable.deal_unchecked;
    /**
     * The fsk family follows the same pattern, with seventeen fields from fsk_age2 to fsk_age18 in
     * text order.
     */
    public static int fskAge10 = R.drawable.fsk_age10;
    public static int fskAge11 = R.drawable.fsk_age11;
    public static int fskAge12 = R.drawable.fsk_age12;
    public static int fskAge13 = R.drawable.fsk_age13;
    public static int fskAge14 = R.drawable.fsk_age14;
    public static int fskAge15 = R.drawable.fsk_age15;
    public static int fskAge16 = R.drawable.fsk_age16;
    public static int fskAge17 = R.drawable.fsk_age17;
    public static int fskAge18 = R.drawable.fsk_age18;
    public static int fskAge2 = R.drawable.fsk_age2;
    public static int fskAge3 = R.drawable.fsk_age3;
    public static int fskAge4 = R.drawable.fsk_age4;
    public static int fskAge5 = R.drawable.fsk_age5;
    public static int fskAge6 = R.drawable.fsk_age6;
    public static int fskAge7 = R.drawable.fsk_age7;
    public static int fskAge8 = R.drawable.fsk_age8;
    public static int fskAge9 = R.drawable.fsk_age9;
    public static int ic_device = R.drawable.ic_device;
    public static int ic_phone = R.drawable.ic_phone;
    public static int ic_tablet = R.drawable.ic_tablet;
    /**
     * listDivider and list_divider both read R.drawable.list_divider, so code using either name
     * gets the same id. A change to one of these two lines must be matched in the other to keep
     * them equal.
     */
    public static int listDivider = R.drawable.list_divider;
    public static int list_divider = R.drawable.list_divider;
    /**
     * The nicam family again has seventeen fields, nicam_age2 to nicam_age18, in the same text
     * order.
     */
    public static int nicamAge10 = R.drawable.nicam_age10;
    public static int nicamAge11 = R.drawable.nicam_age11;
    public static int nicamAge12 = R.drawable.nicam_age12;
    public static int nicamAge13 = R.drawable.nicam_age13;
    public static int nicamAge14 = R.drawable.nicam_age14;
    public static int nicamAge15 = R.drawable.nicam_age15;
    public static int nicamAge16 = R.drawable.nicam_age16;
    public static int nicamAge17 = R.drawable.nicam_age17;
    public static int nicamAge18 = R.drawable.nicam_age18;
    public static int nicamAge2 = R.drawable.nicam_age2;
    public static int nicamAge3 = R.drawable.nicam_age3;
    public static int nicamAge4 = R.drawable.nicam_age4;
    public static int nicamAge5 = R.drawable.nicam_age5;
    public static int nicamAge6 = R.drawable.nicam_age6;
    public static int nicamAge7 = R.drawable.nicam_age7;
    public static int nicamAge8 = R.drawable.nicam_age8;
    public static int nicamAge9 = R.drawable.nicam_age9;
    public static int notificationIcon = R.drawable.notification_icon;
    /**
     * The nine overlay fields pair each of Bottom, Middle and Top with each of Left, Center and
     * Right, with one R entry per pair.
     */
    public static int overlayBottomCenter = R.drawable.overlay_bottom_center;
    public static int overlayBottomLeft = R.drawable.overlay_bottom_left;
    public static int overlayBottomRight = R.drawable.overlay_bottom_right;
    public static int overlayMiddleCenter = R.drawable.overlay_middle_center;
    public static int overlayMiddleLeft = R.drawable.overlay_middle_left;
    public static int overlayMiddleRight = R.drawable.overlay_middle_right;
    public static int overlayTopCenter = R.drawable.overlay_top_center;
    public static int overlayTopLeft = R.drawable.overlay_top_left;
    public static int overlayTopRight = R.drawable.overlay_top_right;
    public static int ownerPlaceholder = R.drawable.owner_placeholder;
    public static int uncheckedIcon = R.drawable.unchecked_icon;
    /**
     * The vietnam family completes the four age sets with seventeen fields, vietnam_age2 to
     * vietnam_age18.
     */
    public static int vietnamAge10 = R.drawable.vietnam_age10;
    public static int vietnamAge11 = R.drawable.vietnam_age11;
    public static int vietnamAge12 = R.drawable.vietnam_age12;
    public static int vietnamAge13 = R.drawable.vietnam_age13;
    public static int vietnamAge14 = R.drawable.vietnam_age14;
    public static int vietnamAge15 = R.drawable.vietnam_age15;
    public static int vietnamAge16 = R.drawable.vietnam_age16;
    public static int vietnamAge17 = R.drawable.vietnam_age17;
    public static int vietnamAge18 = R.drawable.vietnam_age18;
    public static int vietnamAge2 = R.drawable.vietnam_age2;
    public static int vietnamAge3 = R.drawable.vietnam_age3;
    public static int vietnamAge4 = R.drawable.vietnam_age4;
    public static int vietnamAge5 = R.drawable.vietnam_age5;
    public static int vietnamAge6 = R.drawable.vietnam_age6;
    public static int vietnamAge7 = R.drawable.vietnam_age7;
    public static int vietnamAge8 = R.drawable.vietnam_age8;
    public static int vietnamAge9 = R.drawable.vietnam_age9;
}
