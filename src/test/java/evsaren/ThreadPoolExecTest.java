/*
 * Checks that a two-thread pool runs two tasks at the same time, that it waits for both of them,
 * and that the shared task counter loses no increments under concurrent calls.
 */
package evsaren;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ThreadPoolExecTest {

    @Test
    @Timeout(30)
    void ejecutaEnParaleloEsperaYCuentaExacto() {
        ThreadPoolExec pool = new ThreadPoolExec(2);
        CyclicBarrier ambas = new CyclicBarrier(2);
        AtomicInteger terminadas = new AtomicInteger();
        for (int i = 0; i < 2; i++) {
            pool.ejecutarEnPool(() -> {
                try {
                    // The barrier needs both tasks waiting at once, so if they ran one after the
                    // other the first await would time out after 10 s, throw, and leave
                    // "terminadas" below 2.
                    ambas.await(10, TimeUnit.SECONDS); // solo pasa si las dos corren a la vez
                    for (int j = 0; j < 20000; j++) {
                        pool.aumentarObtenerNumTarea();
                    }
                    terminadas.incrementAndGet();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        pool.esperarEjecucionThreads();
        assertEquals(2, terminadas.get());
        // Two tasks each increment 20000 times, so 2 × 20000 = 40000, and any lost update between
        // threads would give a smaller count.
        assertEquals(40000, pool.obtenerNumTarea());
    }
}
