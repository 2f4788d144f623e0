/*
 * Loader callback that starts a version check and passes the loaded result to the hosting
 * activity, but only when that activity implements CheckVersionInterface.
 */
package com.selsatia.golive.loader.callback;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selsatia.golive.loader.CheckVersionLoader;
import com.selsatia.golive.loader.result.LoadingResult;
import com.selsatia.golive.model.CheckVersionRequest;

public class CheckVersionCallback implements LoaderManager.LoaderCallbacks<LoadingResult> {

    private FragmentActivity activity;

    public CheckVersionCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Loader<LoadingResult> onCreateLoader(int id, @Nullable Bundle args) {
        // The request carries a fixed version literal rather than one read at runtime.
        CheckVersionRequest checkVersionRequest = new CheckVersionRequest("4.57.6588");
        // The loader is cast through the raw Loader type to fit Loader<LoadingResult>, which is
        // why the unchecked warning is suppressed above.
        return (Loader<LoadingResult>) (Loader) new CheckVersionLoader(activity, checkVersionRequest);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LoadingResult> loader, LoadingResult data) {
        // An activity that doesn't implement the interface silently drops the result.
        if (activity instanceof CheckVersionInterface) {
            ((CheckVersionInterface) activity).onCheckVersionResponse(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LoadingResult> loader) {
    }

}
