/*
 * Reruns the bootup loader behind the splash layout and, when a listener is set, reports each
 * finished load's status to it. start uses the loader manager and the activity, so the fragment
 * must be attached before it is called.
 */
package nl.galreno.seksoa.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.asynctasks.AsyncResult;
import nl.galreno.seksoa.businesslogic.asynctasks.BootupStatus;
import nl.galreno.seksoa.businesslogic.asynctasks.BootupTaskLoader;

import roboguice.fragment.RoboFragment;

/**
 * Runs the same bootup loader and layout as the splash, without progress or animation. The result
 * is kept in bootupStatus and handed to the listener.
 */
public class BootupReloadFragment extends RoboFragment implements LoaderManager.LoaderCallbacks<AsyncResult<BootupStatus>> {

    public interface ReloadListener {
        public void onReloadFinished(BootupStatus result);
    }

    /**
     * Kept after start.
     */
    private Loader<AsyncResult<BootupStatus>> loader;
    private ReloadListener listener;
    private BootupStatus bootupStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bootup, container, false);
    }

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * initLoader can hand back an existing loader with id 0; forceLoad makes it load again.
     */
    public void start() {
        loader = getLoaderManager().initLoader(0, null, this);
        loader.forceLoad();
    }

    @Override
    public Loader<AsyncResult<BootupStatus>> onCreateLoader(int id, Bundle args) {
        // No progress listener is attached, so progress reports go nowhere.
        return new BootupTaskLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<AsyncResult<BootupStatus>> loader, AsyncResult<BootupStatus> result) {
        // A result carrying an exception counts as a failed reload. The listener hears the status.
        bootupStatus = result.getException() != null ? BootupStatus.Failed : result.getData();
        if (listener != null) {
            listener.onReloadFinished(bootupStatus);
        }
    }

    @Override
    public void onLoaderReset(Loader<AsyncResult<BootupStatus>> loader) {
        // A reset marks the status Failed without notifying the listener.
        bootupStatus = BootupStatus.Failed;
    }

}
