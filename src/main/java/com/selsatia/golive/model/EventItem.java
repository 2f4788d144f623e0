/*
 * Carries one playable event (a catch-up program, a VOD movie or a trailer) with its stream URLs,
 * channel data and time window. Gson fills the @Expose fields from responses. The static factories
 * build items from a Channel or a VodItemInfo, and translateToChannel goes the other way, wrapping
 * the event as a catch-up Channel that holds a single Program. Items pass between components as a
 * Parcel, so the write order in writeToParcel must match the read order in the Parcel constructor
 * field for field. hasReminder and isOffline are not marked @Expose, and only isOffline survives
 * parceling.
 */
package com.selsatia.golive.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selsatia.golive.data.model.search.SearchTypeResponse;
import com.selsatia.golive.model.vod.Movie;
import com.selsatia.golive.model.vod.VodItemInfo;
import com.selsatia.golive.utils.Log;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class EventItem implements Serializable, Parcelable {
    private static final String TAG = EventItem.class.getName();

    /**
     * Rebuilds items from a Parcel through the protected constructor, as the Parcelable contract
     * requires.
     */
    public static final Creator<EventItem> CREATOR = new Creator<EventItem>() {

        @Override
        public EventItem createFromParcel(Parcel source) {
            return new EventItem(source);
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }

    };

    @Expose
    private String id;

    @SerializedName("type")
    @Expose
    private String type;

    @Expose
    private String title;

    @Expose
    private String description;

    @SerializedName("dash")
    @Expose
    private String dash;

    @SerializedName("cdn")
    @Expose
    private String cdn;

    @Expose
    private String hls;

    @Expose
    private String liveMode;

    @SerializedName("channelId")
    @Expose
    private String channelId;

    @SerializedName("channelDisplayName")
    @Expose
    private String channelName;

    @SerializedName("logo")
    @Expose
    private String logo;

    @SerializedName("thumb")
    @Expose
    private String thumbUrl;

    /**
     * The JSON keys availabilityTime and expiration map to these two dates, which feed isUnexpired
     * and equals.
     */
    @Expose
    @SerializedName("availabilityTime")
    private Date availabilityTime;

    @Expose
    @SerializedName("expiration")
    private Date expiryTime;

    @Expose
    private Date start;

    @Expose
    private Date stop;

    @Expose
    private String rating;

    /**
     * Not written to the Parcel, so a parceled copy always comes back with false here.
     */
    private boolean hasReminder;
    private boolean isOffline;

    public EventItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. A null date is written as 0 and comes back as new Date(0),
     * the epoch, not null. For example, a VOD item with null start and stop returns with both set
     * to the epoch.
     */
    protected EventItem(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.dash = in.readString();
        this.cdn = in.readString();
        this.hls = in.readString();
        this.liveMode = in.readString();
        this.channelId = in.readString();
        this.channelName = in.readString();
        this.logo = in.readString();
        this.thumbUrl = in.readString();
        // The flag was written as a one-element boolean array, so it is read back into a buffer of
        // the same length.
        boolean[] bufferForOffline = new boolean[1];
        in.readBooleanArray(bufferForOffline);
        this.isOffline = bufferForOffline[0];
        this.availabilityTime = new Date(in.readLong());
        this.expiryTime = new Date(in.readLong());
        this.start = new Date(in.readLong());
        this.stop = new Date(in.readLong());
        this.rating = in.readString();
        // The reminder flag is not parceled, so it is reset here rather than restored.
        this.hasReminder = false;
    }

    /**
     * Wraps this event as a catch-up Channel whose program list holds exactly one Program, built
     * from the event's id, title, description, times and DASH URL. A null cdn becomes an empty
     * string, and a null start or stop becomes the epoch through Program's setters.
     */
    public Channel translateToChannel() {
        Channel channel = new Channel();
        channel.setLiveMode(LiveMode.CATCHUP);
        channel.setId(getChannelId());
        channel.setName(getChannelName());
        channel.setLogoImageUrl(getLogo());
        channel.setOffline(isOffline());

        if (getCdn() == null) {
            channel.setCdn("");
        } else {
            channel.setCdn(getCdn());
        }

        Program program = new Program();
        program.setId(getId());
        program.setTitle(getTitle());
        program.setDescription(getDescription());
        program.setStart(getStart());
        program.setStop(getStop());
        program.setDashUrl(getDash());

        // Capacity 1 because the channel only ever carries this single program.
        ArrayList<Program> programList = new ArrayList<>(1);
        programList.add(program);
        channel.setPrograms(programList);

        return channel;
    }

    /**
     * Builds an event from a catch-up channel: the channel's id, name, logo, cdn and offline flag
     * plus its catch-up program, with an expiry one day from now. Returns null and logs an error
     * when the channel is null, not in CATCHUP mode, or has an empty program list. type, thumbUrl,
     * hls, liveMode, availabilityTime and rating stay null.
     */
    public static EventItem getFromChannel(Channel channel) {
        if (channel != null && channel.getLiveMode() == LiveMode.CATCHUP && !channel.getPrograms().isEmpty()) {
            EventItem eventItem = new EventItem();
            eventItem.channelId = channel.getId();
            eventItem.channelName = channel.getName();
            eventItem.logo = channel.getLogoImageUrl();

            Program catchupProgram = channel.getCatchupProgram();
            eventItem.id = catchupProgram.getId();
            eventItem.title = catchupProgram.getTitle();
            eventItem.description = catchupProgram.getDescription();
            eventItem.start = catchupProgram.getStart();
            eventItem.stop = catchupProgram.getStop();
            eventItem.dash = catchupProgram.getDashUrl();
            eventItem.cdn = channel.getCdn();
            // Joda DateTime adds one calendar day in the default time zone, so an item created at
            // 10:00 expires at 10:00 the next day.
            eventItem.expiryTime = DateTime.now().plusDays(1).toDate();
            eventItem.hasReminder = false;
            eventItem.isOffline = channel.isOffline();

            return eventItem;
        }

        Log.e(TAG, "#getFromChannel(..) failed: channel has wrong values");
        return null;
    }

    /**
     * Builds an event for a VOD movie under fixed channel id and name strings. start, stop and
     * expiryTime are null, so isUnexpired returns false for it unless they are set later. vod, its
     * full description, its movie and that movie's stream are all dereferenced, so none may be
     * null.
     */
    public static EventItem getMovieFromVod(VodItemInfo vod, boolean isOffline) {
        EventItem eventItem = new EventItem();
        eventItem.channelId = "VOD_CHANNEL_ID";
        eventItem.channelName = "VOD name";
        eventItem.logo = null;

        eventItem.id = vod.getId();
        eventItem.title = vod.getTitle();
        eventItem.description = vod.getFullDescription().toString();
        eventItem.start = null;
        eventItem.stop = null;
        eventItem.dash = vod.getMovie().getStream().getUrl();
        eventItem.cdn = "";
        eventItem.expiryTime = null;
        eventItem.hasReminder = false;
        eventItem.isOffline = isOffline;

        return eventItem;
    }

    /**
     * Builds an event for the trailer at zero-based index pos. The title numbers trailers from
     * one, so trailerName "Trailer" with pos 0 gives "Trailer 1". The result never carries a
     * description, times or the offline flag.
     */
    public static EventItem getTrailerFromVod(VodItemInfo vod, int pos, String trailerName) {
        Movie trailer = vod.getTrailers().get(pos);
        EventItem eventItem = new EventItem();
        eventItem.channelId = "VOD_CHANNEL_ID";
        eventItem.channelName = "VOD name";
        eventItem.logo = null;

        eventItem.id = trailer.getId();
        // Locale.US keeps the number in ASCII digits whatever the device locale is.
        eventItem.title = String.format(Locale.US, "%s %d", trailerName, pos+1);
        eventItem.description = "";
        eventItem.start = null;
        eventItem.stop = null;
        eventItem.dash = trailer.getStream().getUrl();
        eventItem.cdn = "";
        eventItem.expiryTime = null;
        eventItem.hasReminder = false;
        eventItem.isOffline = false;

        return eventItem;
    }

    /**
     * True when the event has not started yet or its expiry lies after currentMills; with both
     * dates null it is false. For example, with currentMills 1000, a start of 2000 gives true,
     * while a null start and an expiry of 500 give false. A start or expiry exactly equal to
     * currentMills also gives false.
     */
    public boolean isUnexpired(long currentMills) {
        return (start != null && start.getTime() > currentMills) || (expiryTime != null && expiryTime.after(new Date(currentMills)));
    }

    public String getId() {
        return id;
    }

    /**
     * Maps the raw type string through SearchTypeResponse.getType on every call; the string itself
     * is what gets parceled and compared.
     */
    public SearchTypeResponse getType() {
        return SearchTypeResponse.getType(type);
    }

    /**
     * Stores the enum's toString() form; type is dereferenced, so it must be non-null.
     */
    public void setType(SearchTypeResponse type) {
        this.type = type.toString();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDash() {
        return dash;
    }

    public String getCdn() {
        return cdn;
    }

    public Date getStart() {
        return start;
    }

    public Date getStop() {
        return stop;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getLogo() {
        return logo;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public Date getAvailabilityTime() {
        return availabilityTime;
    }

    public Date getExpiryTime() {
        return expiryTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDash(String dash) {
        this.dash = dash;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setStop(Date stop) {
        this.stop = stop;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setExpiryTime(Date expiryTime) {
        this.expiryTime = expiryTime;
    }

    public boolean isHasReminder() {
        return hasReminder;
    }

    public void setReminder(boolean hasReminder) {
        this.hasReminder = hasReminder;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, so any new parceled field must
     * be added at the same position on both sides. hasReminder is left out on purpose of this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.dash);
        dest.writeString(this.cdn);
        dest.writeString(this.hls);
        dest.writeString(this.liveMode);
        dest.writeString(this.channelId);
        dest.writeString(this.channelName);
        dest.writeString(this.logo);
        dest.writeString(this.thumbUrl);
        // Wrapped in a one-element array to match readBooleanArray in the constructor.
        dest.writeBooleanArray(new boolean[]{this.isOffline});
        // The reader always expects four timestamps, so missing dates are written as 0
        dest.writeLong(availabilityTime != null ? availabilityTime.getTime() : 0L);

        dest.writeLong(expiryTime != null ? expiryTime.getTime() : 0L);

        dest.writeLong(start != null ? start.getTime() : 0L);

        dest.writeLong(stop != null ? stop.getTime() : 0L);

        dest.writeString(this.rating);
    }

    /**
     * Compares id, type, title, description, dash, start, stop, channelId, channelName, logo,
     * thumbUrl, availabilityTime, expiryTime and both flags; cdn, hls, liveMode and rating are
     * ignored. id is dereferenced directly, so this item's id must be non-null. A parceled copy of
     * an item with null dates is not equal to the original, because those dates come back as the
     * epoch.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventItem eventItem = (EventItem) o;

        if (hasReminder != eventItem.hasReminder) return false;
        if (isOffline != eventItem.isOffline) return false;
        if (!id.equals(eventItem.id)) return false;
        if (type != null ? !type.equals(eventItem.type) : eventItem.type != null) return false;
        if (title != null ? !title.equals(eventItem.title) : eventItem.title != null) return false;
        if (description != null ? !description.equals(eventItem.description) : eventItem.description != null)
            return false;
        if (dash != null ? !dash.equals(eventItem.dash) : eventItem.dash != null) return false;
        if (start != null ? !start.equals(eventItem.start) : eventItem.start != null) return false;
        if (stop != null ? !stop.equals(eventItem.stop) : eventItem.stop != null) return false;
        if (channelId != null ? !channelId.equals(eventItem.channelId) : eventItem.channelId != null)
            return false;
        if (channelName != null ? !channelName.equals(eventItem.channelName) : eventItem.channelName != null)
            return false;
        if (logo != null ? !logo.equals(eventItem.logo) : eventItem.logo != null) return false;
        if (thumbUrl != null ? !thumbUrl.equals(eventItem.thumbUrl) : eventItem.thumbUrl != null)
            return false;
        if (availabilityTime != null ? !availabilityTime.equals(eventItem.availabilityTime) : eventItem.availabilityTime != null)
            return false;
        return !(expiryTime != null ? !expiryTime.equals(eventItem.expiryTime) : eventItem.expiryTime != null);

    }

    /**
     * Combines the same fields that equals compares, each as result = 31 * result + field hash, so
     * equal items get equal hashes. Like equals, it needs a non-null id, and a null field adds 0.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (dash != null ? dash.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (stop != null ? stop.hashCode() : 0);
        result = 31 * result + (channelId != null ? channelId.hashCode() : 0);
        result = 31 * result + (channelName != null ? channelName.hashCode() : 0);
        result = 31 * result + (logo != null ? logo.hashCode() : 0);
        result = 31 * result + (thumbUrl != null ? thumbUrl.hashCode() : 0);
        result = 31 * result + (availabilityTime != null ? availabilityTime.hashCode() : 0);
        result = 31 * result + (expiryTime != null ? expiryTime.hashCode() : 0);
        result = 31 * result + (hasReminder ? 1 : 0);
        result = 31 * result + (isOffline ? 1 : 0);
        return result;
    }

}
