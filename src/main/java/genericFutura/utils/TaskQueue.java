package genericFutura.utils;

/**
 * Runs tasks one after another: each task starts the next by calling {@link Task#runNextTask()} when its work (often
 * asynchronous) is done; after the last one the listener hears of success. A task that throws ends the queue.
 */
public class TaskQueue {

    public interface Listener {
        void onSucesso();

        void onErro(Exception pEx);
    }

    public abstract static class Task {
        private Task mProxima;
        private Listener mListener;

        public abstract void onExecute() throws Exception;

        public void runNextTask() {
            if (mProxima != null) {
                mProxima.executar();
            } else {
                mListener.onSucesso();
            }
        }

        private void executar() {
            try {
                onExecute();
            } catch (Exception e) {
                mListener.onErro(e);
            }
        }
    }

    public static void executeTaskQueue(Listener listener, Task[] tasks) {
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].mListener = listener;
            tasks[i].mProxima = i + 1 < tasks.length ? tasks[i + 1] : null;
        }
        if (tasks.length == 0) {
            listener.onSucesso();
        } else {
            tasks[0].executar();
        }
    }
}
