/*
 * Click handler for the weekly bar chart that lists the selected day's type-0 records below it. It
 * turns the selected bar index into a one-day millisecond window after the week's start id and
 * inflates one item view per matching record. It hides the list when nothing is selected or when
 * records are not loaded yet.
 */
package app.summary.listeners;

import android.view.View;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.entity.Record;
import com.sellara.runningdiary.ui.summary.WeekSummaryActivity;

import app.util.CommonUtilsKt;
import app.diary.list.RecordViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class WeekBarClickListener implements View.OnClickListener {
    public final WeekSummaryActivity activity;

    public WeekBarClickListener(WeekSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.weekBar.getSelectedIndex() != -1 && activity.records != null) {
            // 数字 * 每天的毫秒 + 当周起始毫秒
            long start = activity.weekBar.getSelectedIndex() * 24 * 60 * 60 * 1000L + activity.summary.getStartId();
            long end = start + 24 * 60 * 60 * 1000;
            List<Record> selected = new ArrayList<>();
            for (Record r : activity.records) {
                if (r.getId() >= start && r.getId() < end && r.getType() == 0) {
                    selected.add(r);
                }
            }
            CommonUtilsKt.logInfo("加载数据：" + selected.size());

            activity.diaryContainer.removeAllViews();
            activity.diaryContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < selected.size(); i++) {
                Record record = selected.get(i);
                View view1 = activity.getLayoutInflater().inflate(R.layout.item_diary_in_week, activity.diaryContainer, false);
                activity.diaryContainer.addView(view1, i);
                RecordViewHolder holder = new RecordViewHolder(view1, true);
                holder.bind(record, false);
            }
        } else {
            activity.diaryContainer.setVisibility(View.GONE);
        }

        // Invalidate runs in both branches, so the bar redraws after each click.
        activity.weekBar.invalidate();
    }
}
