/*
 * Serializable channel model filled from JSON through Gson annotations. It holds stream details
 * and a schedule of programs that most lookups scan by time or by id. Time queries go through
 * findProgramPosition, which returns the first program showing at a given time, and the current
 * time comes from TimeManager's normalized clock. update refreshes a channel in place from a newer
 * copy while keeping the earlier part of its own schedule, and copy builds a new instance with a
 * fresh program list. Equality and hashing use only the id.
 */
package com.selsatia.golive.model;

import android.util.Pair;

import com.selsatia.golive.utils.Log;
import com.selsatia.golive.utils.TimeManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Channel implements Serializable {
    private static final String TAG = Channel.class.getName();

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    @SerializedName("logo")
    private String logoImageUrl;
    @Expose
    private String description;
    @Expose
    @SerializedName("dash")
    private String dashUrl;
    @Expose
    private String cdn;

    @Expose
    @SerializedName("startover_behavior")
    private StartoverBehavior startoverBehavior;
    @Expose
    @SerializedName("live_mode")
    private LiveMode liveMode;

    /**
     * Starts empty, but Gson or setPrograms can still leave it null, which fixNullFields repairs.
     */
    @Expose
    private ArrayList<Program> programs = new ArrayList<>();

    @Expose
    private boolean isEntitled;

    private boolean isOffline;

    public Channel() {
    }

    /**
     * Call after deserialization: getProgram, isProgramInChannel, getProgramsPair and
     * getCatchupProgram iterate programs without a null check.
     */
    public void fixNullFields() {
        if (programs == null) {
            programs = new ArrayList<>();
        }
    }

    public static Channel copy(Channel sourceChannel) {
        if (sourceChannel == null) return null;

        Channel copyChannel = new Channel();

        copyChannel.id = sourceChannel.id;
        copyChannel.name = sourceChannel.name;
        copyChannel.logoImageUrl = sourceChannel.logoImageUrl;
        copyChannel.dashUrl = sourceChannel.dashUrl;
        copyChannel.cdn = sourceChannel.cdn;
        copyChannel.startoverBehavior = sourceChannel.startoverBehavior;
        copyChannel.liveMode = sourceChannel.liveMode;
        copyChannel.description = sourceChannel.description;

        // Each program goes through Program's copy constructor, and the copy gets its own list
        // instead of sharing the source's.
        copyChannel.programs = new ArrayList<>();
        copyChannel.programs.ensureCapacity(sourceChannel.getPrograms().size());
        for (Program program : sourceChannel.getPrograms()) {
            Program copyProgram = new Program(program);
            copyChannel.programs.add(copyProgram);
        }
        copyChannel.isEntitled = sourceChannel.isEntitled;
        copyChannel.isOffline = sourceChannel.isOffline;
        return copyChannel;
    }

    /**
     * id is not copied, so this channel's equality and hash stay unchanged.
     */
    public void update(Channel sourceChannel) {
        this.name = sourceChannel.getName();
        this.logoImageUrl = sourceChannel.getLogoImageUrl();
        this.dashUrl = sourceChannel.getDashUrl();
        this.cdn = sourceChannel.getCdn();
        this.startoverBehavior = sourceChannel.startoverBehavior;
        this.liveMode = sourceChannel.liveMode;
        this.description = sourceChannel.getDescription();
        this.isEntitled = sourceChannel.isEntitled;
        this.isOffline = sourceChannel.isOffline;
        updatePrograms(sourceChannel.getPrograms());
    }

    // keeps programs up to the current one and appends the source programs that follow it
    private void updatePrograms(List<Program> sourcePrograms) {
        List<Program> rawPrograms = sourcePrograms;
        if (this.programs != null) {
            long currentTime = TimeManager.getInstance().getNormalizedTime();
            // Example: own [A, B, C] with B showing now gives position 1, so A and B are kept; if
            // the source is [B2, C2, D2] and B2 shows now, C2 and D2 are appended, giving [A, B,
            // C2, D2].
            int currentProgramTimePosition = findProgramPosition(currentTime);

            // Nothing in the current schedule is showing now, so the source list replaces it
            // entirely.
            if (currentProgramTimePosition < 0) {
                programs = new ArrayList<>(rawPrograms);
            } else {
                programs = new ArrayList<>(programs.subList(0, currentProgramTimePosition + 1));
                for (int i = 0; i < rawPrograms.size(); i++) {
                    // If no source program is showing now, the loop ends without appending and
                    // only the kept prefix remains.
                    if (rawPrograms.get(i).isShowInTime(currentTime)) {
                        for (int j = i + 1; j < rawPrograms.size(); j++) {
                            programs.add(rawPrograms.get(j));
                        }
                        return;
                    }
                }
            }
        } else {
            this.programs = new ArrayList<>(rawPrograms);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Channel)) return false;
        Channel channel = (Channel) o;
        return (id.equals(channel.id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(ArrayList<Program> programs) {
        this.programs = programs;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public void setLogoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public StartoverBehavior getStartoverBehavior() {
        // Outside STARTOVER mode the stored behavior is ignored and NONE is returned.
        if (getLiveMode() != LiveMode.STARTOVER) {
            return StartoverBehavior.NONE;
        }

        StartoverBehavior behavior = startoverBehavior;
        if (behavior == null) {
            Log.e(TAG, "Try to getStartoverBehavior() when startoverBehavior is null");
            // A STARTOVER channel without a behavior is logged and treated as CONSTANT.
            behavior = StartoverBehavior.CONSTANT;
        }
        return behavior;
    }

    public void setStartoverBehavior(StartoverBehavior startoverBehavior) {
        this.startoverBehavior = startoverBehavior;
    }

    public LiveMode getLiveMode() {
        LiveMode mode = liveMode;
        if (mode == null) {
            Log.e(TAG, "Try to getLiveMode() when liveMode is null");
            // A missing mode is logged and treated as BASIC, which in turn makes
            // getStartoverBehavior return NONE.
            mode = LiveMode.BASIC;
        }
        return mode;
    }

    public void setLiveMode(LiveMode liveMode) {
        this.liveMode = liveMode;
    }

    public String getDashUrl() {
        return dashUrl;
    }

    public void setDashUrl(String dashUrl) {
        this.dashUrl = dashUrl;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getCdn() {
        return cdn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isItAllPrograms() {
        long currentTime = TimeManager.getInstance().getNormalizedTime();
        int currentProgramTimeIndex = findProgramPosition(currentTime);
        // True only when the program showing now is the last one listed; if none is showing the
        // index is -1, which cannot equal size - 1 on a non-empty list.
        return programs != null && !programs.isEmpty()
                && currentProgramTimeIndex == programs.size() - 1;
    }

    /**
     * Linear scan that returns the first program whose isShowInTime accepts the time, or -1 for a
     * null, empty or non-covering list.
     */
    private int findProgramPosition(long currentTime) {
        int index = -1;

        if (programs != null && !programs.isEmpty()) {
            for (int i = 0, size = programs.size(); i < size; i++) {
                if (programs.get(i).isShowInTime(currentTime)) {
                    return i;
                }
            }
        }
        return index;
    }

    public Program getCurrentProgram(long time) {
        int programIndex = findProgramPosition(time);

        if (programIndex > -1) {
            return programs.get(programIndex);
        }

        return null;
    }

    public Pair<Program, Program> getNearbyPrograms(long currentTime) {

        int currentProgramPosition = findProgramPosition(currentTime);
        if (currentProgramPosition > -1) {
            // The next program is the following list entry, not the one with the next start time;
            // it is null when the current program is last.
            Program nextProgram = currentProgramPosition + 1 < programs.size()
                    ? programs.get(currentProgramPosition + 1) : null;
            return new Pair<>(programs.get(currentProgramPosition), nextProgram);
        }
        return new Pair<>(null, null);
    }

    /**
     * Picks the earliest start strictly after currentTime, whatever the list order: starts 10, 30,
     * 20 with currentTime 15 give the program starting at 20. Returns null when none starts later.
     */
    public Program getNextProgram(long currentTime) {
        Program result = null;
        long value = Long.MAX_VALUE;
        if (programs != null && !programs.isEmpty()) {
            for (Program p : programs) {
                long time = p.getStart().getTime();
                if (currentTime < time && time < value) {
                    value = time;
                    result = p;
                }
            }
        }
        return result;
    }

    public Program getProgram(String programId) {
        for (int i = 0, size = programs.size(); i < size; i++) {
            if (programs.get(i).getId().equals(programId))
                return programs.get(i);
        }
        return null;
    }

    public boolean isProgramInChannel(Program program) {
        for (int i = 0, size = programs.size(); i < size; i++) {
            if (programs.get(i).equals(program))
                return true;
        }
        return false;
    }

    /**
     * Only the first program with the id counts. With staySameProgram the pair is (match,
     * following), otherwise (following, one after that), with missing entries null: for [A, B, C]
     * and id B, true gives (B, C) and false gives (C, null).
     */
    public Pair<Program, Program> getProgramsPair(String programId, boolean staySameProgram) {
        for (int i = 0, size = programs.size(); i < size; i++) {
            if (programs.get(i).getId().equals(programId)) {
                if (staySameProgram) {
                    Program sameProgram = programs.get(i);
                    if (i + 1 < size) {
                        return new Pair<>(sameProgram, programs.get(i + 1));
                    }
                    return new Pair<>(sameProgram, null);
                } else {
                    if (i + 1 < size) {
                        Program nextProgram = programs.get(i + 1);
                        if (i + 2 < size) {
                            return new Pair<>(nextProgram, programs.get(i + 2));
                        }

                        return new Pair<>(nextProgram, null);
                    }
                    // The match is last and has no following program, so the search stops and
                    // (null, null) is returned.
                    break;
                }
            }
        }

        return new Pair<>(null, null);
    }

    public Pair<Program, Program> getProgramsAfter(String programId) {
        return getProgramsPair(programId, false);
    }

    /**
     * Returns the first listed program, or null when the list is empty.
     */
    public Program getCatchupProgram() {
        Program result = null;
        if (!programs.isEmpty()) {
            result = programs.get(0);
        }
        return result;
    }

    public boolean isEntitled() {
        return isEntitled;
    }

    public void setEntitled(boolean isEntitled) {
        this.isEntitled = isEntitled;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }
}
