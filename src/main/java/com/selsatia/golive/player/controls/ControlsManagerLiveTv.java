/*
 * Drives the live TV player's seek bars and position text from the player's DVR window. When the
 * encoder carries EPG data, updateControllers maps the playhead onto the scheduled event's start
 * and end times and tells playerWrap once the playhead passes the event's end. Without EPG data,
 * each added seek bar is hidden, and destroy later restores the visibility it had before.
 */
package com.selsatia.golive.player.controls;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.SeekBar;

import com.selsatia.golive.R;
import com.selsatia.golive.player.PlayerWrap;
import com.selsatia.golive.player.encoder.SelsatiaLiveTvEncoder;
import com.selsatia.golive.utils.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ControlsManagerLiveTv extends BaseControlsManager {

    private static final String TAG = ControlsManagerLiveTv.class.getSimpleName();
    /**
     * Fixed at construction from the encoder, this flag selects between the EPG progress mode and
     * the hidden-seek-bar mode in the methods below.
     */
    private final boolean encoderWithEpg;
    private final Date eventStartTime, eventEndTime;

    /**
     * Keeps each hidden seek bar's visibility from before it was hidden. It is filled only when
     * the encoder has no EPG data, and only on the first add, so adding the same bar again does
     * not record INVISIBLE.
     */
    Map<SeekBar, Integer> seekBarVisibilityMap = new HashMap<>();

    public ControlsManagerLiveTv(PlayerWrap playerWrap, Context context, SelsatiaLiveTvEncoder encoder) {
        super(playerWrap, context);
        encoderWithEpg = encoder.isEncoderWithEpg();
        eventStartTime = encoder.getStartTime();
        eventEndTime = encoder.getEndTime();
    }

    @Override
    public BaseControlsManager addSeekBar(SeekBar seekBar) {
        if (seekBar != null) {
            seekBars.add(seekBar);
            if (encoderWithEpg) {
                // In EPG mode the bar stays visible to show event progress, but it is given
                // emptyTouchListener and a transparent thumb drawable.
                initSeekBar(seekBar, null, emptyTouchListener, false, R.drawable.thumb_player_progress_transparent);
            } else {
                if (!seekBarVisibilityMap.containsKey(seekBar)) {    //save original seekBar visibility value for restoring on destroy
                    seekBarVisibilityMap.put(seekBar, seekBar.getVisibility());
                }
                seekBar.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    @Override
    public void destroy() {
        for (SeekBar seekBar : seekBars) {
            if (seekBarVisibilityMap.containsKey(seekBar)) {
                // Only bars recorded in the map are touched, so bars added in EPG mode keep their
                // current visibility.
                seekBar.setVisibility(seekBarVisibilityMap.get(seekBar));
                seekBarVisibilityMap.remove(seekBar);
            }
        }
        seekBarVisibilityMap.clear();
        super.destroy();
    }

    @Override
    protected void updateControllers() {
        if (canPlayerWorkWithoutPrepare()) {
            long positionFromStart = getPlayerPositionFromStartDVR();
            long dvrWindowSize = getPlayerDvrSize();
            long minWindowPos = getAbsoluteTimeAtMinPos();
            long eventDuration = getEventDuration();
            if (dvrWindowSize > 0) {
                if (encoderWithEpg) {
                    // realPos is the number of milliseconds since the event's scheduled start. For
                    // example, a window starting at 10:00, a playhead 20 minutes into it and an
                    // event starting at 10:05 give a realPos of 15 minutes.
                    long realPos = positionFromStart + minWindowPos - eventStartTime.getTime();
                    // Progress is measured in ten-thousandths of the event, so a 15-minute realPos
                    // in a 60-minute event gives 10000 * 900000 / 3600000 = 2500. In this branch
                    // eventDuration is end minus start, never the -1 of the case without EPG.
                    setPositionSeekBar((int) (10000L * realPos / eventDuration));
                    //check if complete
                    if (realPos > eventDuration) {
                        Log.d(TAG, String.format("calling onEpgEventComplete(); positionFromStart = %d, dvrWindowSize = %d, eventDuration = %d",
                                realPos, dvrWindowSize, eventDuration));
                        playerWrap.onEpgEventComplete();
                    }
                } else {
                    // Without EPG data, the bar is set to the full value of 10000 whenever a DVR
                    // window exists.
                    setPositionSeekBar(10000);
                }
                // The position text is refreshed only while the player is playing, so it keeps its
                // last value otherwise.
                if (isPlayerPlayingState()) {
                    setPositionText(getCurrentPositionText(positionFromStart, minWindowPos));
                }
            } else {
                setPositionSeekBar(10000);
            }
        }
    }

    @Override
    protected Pair<String, Long> getCurrentPositionText(long positionFromStart, long minWindowPos) {
        Calendar calendarTime = Calendar.getInstance();
        // Adds the offset inside the window to the window's absolute start time to get wall-clock
        // milliseconds. That value is formatted with getDateFormat, lower-cased in the default
        // locale, and also returned as the pair's second value.
        long absoluteTime = minWindowPos + positionFromStart;
        calendarTime.setTimeInMillis(absoluteTime);
        return new Pair<>(getDateFormat().format(calendarTime.getTime()).toLowerCase(Locale.getDefault()), absoluteTime);
    }

    private long getEventDuration() {
        // Returns the scheduled length in milliseconds, or -1 when there is no EPG data;
        // updateControllers only divides by it in the EPG branch.
        if (encoderWithEpg) {
            return eventEndTime.getTime() - eventStartTime.getTime();
        } else {
            return -1L;
        }
    }

    @Override
    protected boolean isSeekBarControlled() {
        return true;
    }
}
