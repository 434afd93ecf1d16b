/*
 * Splash screen that runs the bootup loader and animates six coloured blocks and then the logo as
 * progress is reported. Each progress report sets a target step. A timer ticking every 350 ms
 * advances the animation on the UI thread, but only while the animation has not passed that
 * target. Loader completion and animation completion each set a flag. finishIfPossible calls the
 * listener once both flags are true, passing the status the loader delivered. start needs the view
 * created first, because progress animates the blocks found in onViewCreated.
 */
package nl.galreno.seksoa.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Timer;
import java.util.TimerTask;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.asynctasks.AsyncResult;
import nl.galreno.seksoa.businesslogic.asynctasks.BootupStatus;
import nl.galreno.seksoa.businesslogic.asynctasks.BootupTaskLoader;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class BootupFragment extends RoboFragment implements LoaderManager.LoaderCallbacks<AsyncResult<BootupStatus>> {

    /**
     * The animation runs steps 0 through 8, which is nine ticks. Steps 1 to 6 colour the blocks,
     * step 7 fades in the logo, and steps 0 and 8 only take up time.
     */
    public static final int NUMBER_OF_ANIMATION_STEPS = 8;

    public interface BootupListener {
        public void onBootupFinished(BootupStatus result);
    }

    @InjectView(R.id.splash_logo)
    private ImageView logo;

    private Loader<AsyncResult<BootupStatus>> loader;
    private BootupListener listener;
    private BootupStatus bootupStatus;
    private Timer timer;
    /**
     * Target step derived from the latest progress report.
     */
    private int progressStep;
    /**
     * Next step to animate; reset to 0 whenever a new timer starts.
     */
    private int animationStep;
    private View[] blocks;
    private View view;

    /**
     * Both of these flags must be true before the listener is called.
     */
    private boolean loadFinished = false;
    private boolean animationFinished = false;

    private boolean failed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bootup, container, false);
    }

    public void setListener(BootupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        // findViewById returns null for an id missing from the layout, which would then fail in
        // the loop below.
        blocks = new View[6];
        blocks[0] = view.findViewById(R.id.block1);
        blocks[1] = view.findViewById(R.id.block2);
        blocks[2] = view.findViewById(R.id.block3);
        blocks[3] = view.findViewById(R.id.block4);
        blocks[4] = view.findViewById(R.id.block5);
        blocks[5] = view.findViewById(R.id.block6);

        for (int i = 0; i < blocks.length; ++i) {
            // The same grey that animateBlock starts from, so each block fades out of this colour.
            blocks[i].setBackgroundColor(0xffeeeeee);
        }
    }

    public void start() {
        // initLoader reuses an existing loader with id 0, and forceLoad starts a load either way.
        loader = getLoaderManager().initLoader(0, null, this);
        loader.forceLoad();
    }

    @Override
    public Loader<AsyncResult<BootupStatus>> onCreateLoader(int id, Bundle args) {
        BootupTaskLoader loader = new BootupTaskLoader(getActivity());
        // Progress reports feed setProgress; the first report starts the animation timer.
        loader.setListener(new BootupTaskLoader.BootupProgressReportListener() {
            @Override
            public void reportProgress(double normal) {
                setProgress(normal);
            }
        });
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<AsyncResult<BootupStatus>> loader, AsyncResult<BootupStatus> result) {
        // An exception only sets failed. The status passed on still comes from getData.
        if (result.getException() != null) {
            failed = true;
        }

        loadFinished = true;
        bootupStatus = result.getData();

        finishIfPossible(bootupStatus);
    }

    @Override
    public void onLoaderReset(Loader<AsyncResult<BootupStatus>> loader) {
        // A reset marks the status Failed but does not notify the listener.
        bootupStatus = BootupStatus.Failed;
    }

    public void finishIfPossible(BootupStatus status) {
        // Cancelling the timer here stops any further ticks once the listener is called.
        if (listener != null && loadFinished && animationFinished) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            listener.onBootupFinished(status);
        }
    }

    private void setProgress(double normal) {
        // Maps progress from 0..1 onto 0..8. A value of 0.5 gives 4, so steps 0 to 4 may play. A
        // value of 0.3 rounds 2.4 down to 2.
        progressStep = (int)Math.round((double)NUMBER_OF_ANIMATION_STEPS * normal);

        // Only a report arriving while no timer exists creates one. Later reports just raise the
        // target.
        if (timer == null) {
            animationStep = 0;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer task runs off the UI thread, so the view work is posted to the
                    // activity. Without an activity, the timer stops itself.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When the animation has caught up with progress, the tick does
                                // nothing and waits for a later report to raise the target.
                                if (progressStep >= animationStep) {
                                    animateStep(animationStep);

                                    // After step 8 the counter becomes 9, which exceeds 8, so the
                                    // timer stops and the animation counts as finished.
                                    if (++animationStep > NUMBER_OF_ANIMATION_STEPS) {
                                        timer.cancel();
                                        timer = null;

                                        animationFinished = true;
                                        finishIfPossible(bootupStatus);
                                    }
                                }
                            }
                        }); 
                    } else {
                        timer.cancel();
                        timer = null;
                    }
                }
            }, 0, 350);
        }
    }

    private void animateStep(int step) {
        // Steps 0 and 8 match no case and draw nothing.
        switch (step) {
            case 1:
                animateBlock(blocks[4], 0xFF9C9C9C);
                break;
            case 2:
                animateBlock(blocks[2], 0xFF6CB34D);
                break;
            case 3:
                animateBlock(blocks[0], 0xFF6CA9CB);
                break;
            case 4:
                animateBlock(blocks[1], 0xFFE15939);
                break;
            case 5:
                animateBlock(blocks[3], 0xFFF87F39);
                break;
            case 6:
                animateBlock(blocks[5], 0xFFB742A2);
                break;
            case 7:
                // Fades the logo from its current alpha to fully opaque over 500 ms.
                ObjectAnimator.ofFloat(logo, "alpha", ViewHelper.getAlpha(logo), 1F).setDuration(500).start();
                break;
        }
    }

    private void animateBlock(View block, int toColor) {
        // ArgbEvaluator interpolates each colour channel separately. Plain integer interpolation
        // between the two packed colours would pass through unrelated colours.
        ValueAnimator anim = ObjectAnimator.ofInt(block, "backgroundColor", 0xffeeeeee, toColor).setDuration(240);
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();
    }

}
