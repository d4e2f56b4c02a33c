// Stand-in for Minecraft's BlockableEventLoop: work queued for one side (client or server), run
// in order when that side runs its tasks. Client and server share one thread here, so "same
// thread" means "running this loop's tasks now".
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop implements Executor {
    private final Queue<Runnable> pending = new ArrayDeque<>();
    private boolean running;

    @Override
    public void execute(Runnable task) {
        pending.add(task);
    }

    public boolean isSameThread() {
        return running;
    }

    /** Runs queued work, including work queued meanwhile; returns whether there was any. */
    public boolean runAllTasks() {
        boolean ran = false;
        boolean outer = running;
        running = true;
        try {
            for (Runnable task; (task = pending.poll()) != null; ran = true) task.run();
        } finally {
            running = outer;
        }
        return ran;
    }
}
