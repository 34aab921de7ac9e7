/*
 * Shared singleton task that runs UserSyncer.syncUser on whatever thread executes it; its body
 * matches MemberResetTask.
 */
package app.member;

import app.sync.UserSyncer;

import com.sellara.runningdiary.ui.member.MemberActivity;

public final class MemberStopTask implements Runnable {
    public static final MemberStopTask instance = new MemberStopTask();

    public final void run() {
        UserSyncer.INSTANCE.syncUser();
    }
}
