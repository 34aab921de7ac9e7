/*
 * Writes one InfoVm into the analysis screen's text views and animates the level ring;
 * DataLoadRunnable posts it to the UI thread once info has loaded. Totals, rank, level, cup and
 * fire are always written. Personal bests, their date labels and the next-level hint are written
 * only when the matching id or distance is non-zero; otherwise the views keep whatever text they
 * had. Each view field is checked before use, and a null one throws an
 * UninitializedPropertyAccessException naming it, after the earlier views have already been
 * updated.
 */
package app.achievement.query;

import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.CommonUtilsKt;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.model.InfoVm;
import com.sellara.runningdiary.ui.analysis.AnalysisActivity;
import com.sellara.runningdiary.ui.views.RingView;

import kotlin.jvm.internal.Intrinsics;

/**
 * 将[info]的信息绑定至各个view
 */
public final class InfoBindRunnable implements Runnable {
    public final AnalysisActivity activity;
    /**
     * Either the remote account info or the locally computed fallback.
     */
    public final InfoVm info;

    public InfoBindRunnable(AnalysisActivity activity, InfoVm info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        AnalysisActivity view = this.activity;
        InfoVm info = this.info;

        Intrinsics.checkNotNullParameter(view, "this$0");
        Intrinsics.checkNotNullParameter(info, "$info");

        TextView timesView = view.timesText;
        if (timesView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtTimes");
            throw null;
        }
        // Run count, total time and total distance come from the accumulated achievement.
        timesView.setText(String.valueOf(info.getAchievement().getAccTimes()));
        TextView timeTakenView = view.timeTakenText;
        if (timeTakenView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtTimeTaken");
            throw null;
        }
        timeTakenView.setText(CommonUtils.INSTANCE.formatDecimal(info.getAchievement().getAccTimeTaken()));
        TextView distanceView = view.distanceText;
        if (distanceView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtDistance");
            throw null;
        }
        distanceView.setText(CommonUtils.INSTANCE.formatDecimal(info.getAchievement().getAccDistance()));
        // A zero longest-distance id is taken to mean no best run is recorded. In that case the
        // longest distance, longest time and fastest pace values are all skipped together.
        if (info.getAchievement().getLongestDistanceId() != 0) {
            TextView longestDistanceView = view.longestDistanceText;
            if (longestDistanceView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtLongestDistance");
                throw null;
            }
            longestDistanceView.setText(CommonUtilsKt.formatMeters(info.getAchievement().getLongestDistance()));
            TextView longestTimeTakenView = view.longestTimeTakenText;
            if (longestTimeTakenView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtLongestTimeTaken");
                throw null;
            }
            CommonUtils common = CommonUtils.instance;
            longestTimeTakenView.setText(common.formatDuration(info.getAchievement().getLongestTimeTaken()));
            TextView fastestPaceView = view.fastestPaceText;
            if (fastestPaceView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtFastestPace");
                throw null;
            }
            fastestPaceView.setText(common.formatPace(info.getAchievement().getFastestPace()));
        }
        // The three date labels are gated on the fastest-pace id instead. Each one formats its own
        // record id with formatDate.
        if (info.getAchievement().getFastestPaceId() != 0) {
            TextView fastestPaceIdView = view.fastestPaceLabel;
            if (fastestPaceIdView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtFastestPaceId");
                throw null;
            }
            CommonUtils common = CommonUtils.instance;
            fastestPaceIdView.setText(common.formatDate(info.getAchievement().getFastestPaceId()));
            TextView longestTimeTakenIdView = view.longestTimeTakenLabel;
            if (longestTimeTakenIdView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtLongestTimeTakenId");
                throw null;
            }
            longestTimeTakenIdView.setText(common.formatDate(info.getAchievement().getLongestTimeTakenId()));
            TextView longestDistanceIdView = view.longestDistanceLabel;
            if (longestDistanceIdView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtLongestDistanceId");
                throw null;
            }
            longestDistanceIdView.setText(common.formatDate(info.getAchievement().getLongestDistanceId()));
        }
        TextView scoreView = view.scoreText;
        if (scoreView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtScore");
            throw null;
        }
        // Score and level pass 3 to formatZeroPadded, while cup and fire pass 2.
        scoreView.setText(CommonUtils.INSTANCE.formatZeroPadded(3, info.getRank().getScore()));
        TextView positionView = view.positionText;
        if (positionView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtPosition");
            throw null;
        }
        CommonUtils common = CommonUtils.instance;
        // The rank position is shown through ordinal.
        positionView.setText(common.ordinal(info.getRank().getPosition()));
        TextView percentageView = view.percentageText;
        if (percentageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtPercentage");
            throw null;
        }
        // The formatted percentage gets a literal "%" appended.
        percentageView.setText(Intrinsics.stringPlus(CommonUtils.INSTANCE.formatDecimal(info.getRank().getPercentage()), "%"));
        TextView levelView = view.levelText;
        if (levelView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtLevel");
            throw null;
        }
        levelView.setText(CommonUtils.INSTANCE.formatZeroPadded(3, info.getLevel()));
        TextView cupView = view.cupText;
        if (cupView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtCup");
            throw null;
        }
        cupView.setText(CommonUtils.INSTANCE.formatZeroPadded(2, info.getCup()));
        TextView fireView = view.fireText;
        if (fireView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txtFire");
            throw null;
        }
        fireView.setText(CommonUtils.INSTANCE.formatZeroPadded(2, info.getFire()));
        // The hint shows the distance still missing: with distance2Next 100 and 62.5 accumulated,
        // 37.5 is passed into the to_next string. A zero distance2Next leaves the text unchanged.
        if (info.getDistance2Next() != 0.0f) {
            TextView nextLevelView = view.nextLevelText;
            if (nextLevelView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("txtNextLevel");
                throw null;
            }
            nextLevelView.setText(view.getString(R.string.to_next, CommonUtils.INSTANCE.formatDecimal(info.getDistance2Next() - info.getAchievement().getAccDistance())));
        }
        // This is the fraction of the current level covered. With distance2Now 50, distance2Next
        // 100 and 62.5 accumulated, (62.5 - 50) / (100 - 50) = 0.25. Without level data (both
        // 0, as in locally computed info) the ring stays empty.
        float levelSpan = info.getDistance2Next() - info.getDistance2Now();
        float value = levelSpan == 0.0f ? 0.0f : (info.getAchievement().getAccDistance() - info.getDistance2Now()) / levelSpan;
        RingView ringView = view.ringView;
        if (ringView != null) {
            // ObjectAnimator drives the "progress" property through RingView's setter. It runs
            // from 0 up to the fraction scaled to percent (0.25 becomes 25) over 1500 ms, slowing
            // toward the end.
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(ringView, "progress", 0.0f, value * 100.0f);
            ofFloat.setDuration(1500);
            ofFloat.setInterpolator(new DecelerateInterpolator());
            ofFloat.start();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("ringView");
            throw null;
        }
    }
}
