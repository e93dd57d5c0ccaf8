package evsaren;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Clase que implementa un pool de threads, con el que se encolan las tareas a ejecutar para que se ejecuten en paralelo
 */
public class ThreadPoolExec {

    private AtomicInteger numTarea = new AtomicInteger(0);
    private ExecutorService poolThreads;
    public static final int DEFAULT_MAX_THREADS = 100;

    public ThreadPoolExec(int numTareasSimultaneasI) {
        // Size must be positive, otherwise Executors throws IllegalArgumentException.
        this.poolThreads = Executors.newFixedThreadPool(numTareasSimultaneasI);
    }

    public void ejecutarEnPool(Runnable tarea) {
        this.poolThreads.execute(tarea);
    }

    public void esperarEjecucionThreads() {
        try {
            this.poolThreads.shutdown();
            // After shutdown, no more tasks are accepted. The wait ends after 5 h even if tasks
            // are still running, and its result is ignored.
            this.poolThreads.awaitTermination(5, TimeUnit.HOURS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }

    }

    public int aumentarObtenerNumTarea() {
        // The first call returns 1.
        return this.numTarea.addAndGet(1);
    }

    public int obtenerNumTarea() {
        return this.numTarea.get();
    }
}
