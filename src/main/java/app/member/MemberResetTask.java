/*
 * Shared singleton task that runs UserSyncer.syncUser; ExchangeResultRunnable queues it on
 * CommonUtils.executor after a successful redemption.
 */
package app.member;

import app.sync.UserSyncer;

import com.sellara.runningdiary.ui.member.MemberActivity;

public final class MemberResetTask implements Runnable {
    public static final MemberResetTask instance = new MemberResetTask();

    public final void run() {
        UserSyncer.INSTANCE.syncUser();
    }
}
