/*
 * Copies download state changes into the offline VOD database, keyed by content id.
 */
package com.selsatia.golive.player.d2g;

import android.content.Context;

import com.selsatia.golive.data.db.vod.offline.DbD2gHelper;
import com.selsatia.golive.data.db.vod.tempcache.DbVodHelper;
import com.selsatia.golive.data.model.VodDetailsResponse;
import com.google.android.exoplayer2.offline.Download;

public class DbManager {

    private Context context;

    public DbManager(Context context) {
        this.context = context;
    }

    /**
     * Downloading and completed states overwrite the stored state. A first queued event copies the
     * VOD details from the temporary cache database into the offline one with the queued state.
     * Removing or failed deletes the entry, and stopped or any other state leaves it unchanged.
     */
    public void updateState(String contentId, int state) {
        switch (state) {
            case Download.STATE_DOWNLOADING:
            case Download.STATE_COMPLETED:
                DbD2gHelper.getInstance(context).putVodOfflineState(contentId, state);
                break;
            case Download.STATE_QUEUED:
                // Queuing an item that is already stored only updates its state, so its details
                // are not copied again.
                if (DbD2gHelper.getInstance(context).isVodPresent(contentId)) {
                    DbD2gHelper.getInstance(context).putVodOfflineState(contentId, state);
                } else {
                    //insert VOD in DB
                    VodDetailsResponse vodDetailsResponse
                            = DbVodHelper.getInstance(context).getVodDetails(contentId);
                    DbD2gHelper.getInstance(context).putVodDetails(vodDetailsResponse, state);
                }
                break;
            case Download.STATE_REMOVING:
            case Download.STATE_FAILED:
                DbD2gHelper.getInstance(context).dropVod(contentId);
                break;
            case Download.STATE_STOPPED:  //can not determine at this point if it's paused or failed
            default:
                break;
        }
    }
}
