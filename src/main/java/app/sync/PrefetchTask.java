/*
 * A shared stateless runnable that runs UserSyncer.syncUser on whichever thread executes it.
 */
package app.sync;

public final class PrefetchTask implements Runnable {

    public static final PrefetchTask INSTANCE = new PrefetchTask();

    @Override // java.lang.Runnable
    public final void run() {
        UserSyncer.INSTANCE.syncUser();
    }
}
