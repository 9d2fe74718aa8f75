/*
 * Stand-in host code shared by the three stand-in servers (not part of any real server): the
 * clock. Time only moves on a "wait" line; every task that falls due then runs, in order, on the
 * console thread. Asynchronous tasks run on a worker, and the host waits for them after each line.
 */
package com.zentelio.stubs.host;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class Reloj {

    /** A scheduled task; period 0 runs once. */
    public final class Tarea implements Comparable<Tarea> {
        public final int id;
        public final Object duenio;
        public final Runnable accion;
        private final long periodo;
        private long vence;
        private volatile boolean cancelada;

        private Tarea(int id, Object duenio, Runnable accion, long vence, long periodo) {
            this.id = id;
            this.duenio = duenio;
            this.accion = accion;
            this.vence = vence;
            this.periodo = periodo;
        }

        public void cancelar() {
            synchronized (Reloj.this) {
                cancelada = true;
                cola.remove(this);
            }
        }

        @Override public int compareTo(Tarea otra) {
            return vence != otra.vence ? Long.compare(vence, otra.vence) : Integer.compare(id, otra.id);
        }
    }

    private final PriorityQueue<Tarea> cola = new PriorityQueue<>();
    private final ExecutorService trabajador = Executors.newCachedThreadPool(r -> {
        Thread hilo = new Thread(r, "stand-in async");
        hilo.setDaemon(true);
        return hilo;
    });
    private final List<Future<?>> pendientes = new ArrayList<>();
    private long ahora;
    private int siguienteId = 1;

    public synchronized Tarea programar(Object duenio, Runnable accion, long retrasoMs, long periodoMs) {
        Tarea tarea = new Tarea(siguienteId++, duenio, accion, ahora + Math.max(0, retrasoMs), Math.max(0, periodoMs));
        cola.add(tarea);
        return tarea;
    }

    /** Runs on a worker thread; {@link #esperarAsincronas()} waits for it. */
    public synchronized Tarea asincrona(Object duenio, Runnable accion) {
        Tarea tarea = new Tarea(siguienteId++, duenio, accion, ahora, 0);
        pendientes.add(trabajador.submit(() -> {
            if (!tarea.cancelada) accion.run();
        }));
        return tarea;
    }

    public synchronized void cancelar(int id) {
        cola.stream().filter(t -> t.id == id).toList().forEach(Tarea::cancelar);
    }

    public synchronized int cancelarDe(Object duenio) {
        List<Tarea> suyas = cola.stream().filter(t -> t.duenio == duenio).toList();
        suyas.forEach(Tarea::cancelar);
        return suyas.size();
    }

    /** Moves the clock on, running each task as it falls due. */
    public void avanzar(long ms) {
        long fin;
        synchronized (this) {
            fin = ahora + ms;
        }
        while (true) {
            Tarea tarea;
            synchronized (this) {
                tarea = cola.peek();
                if (tarea == null || tarea.vence > fin) break;
                cola.poll();
                ahora = tarea.vence;
            }
            ejecutar(tarea.accion);
            synchronized (this) {
                if (tarea.periodo > 0 && !tarea.cancelada) {
                    tarea.vence += tarea.periodo;
                    cola.add(tarea);
                }
            }
            esperarAsincronas();
        }
        synchronized (this) {
            ahora = fin;
        }
    }

    public void esperarAsincronas() {
        while (true) {
            Future<?> siguiente;
            synchronized (this) {
                if (pendientes.isEmpty()) return;
                siguiente = pendientes.remove(0);
            }
            try {
                siguiente.get();
            } catch (Exception e) {
                Salida.linea("[SEVERE] async task failed: " + e.getCause());
            }
        }
    }

    private static void ejecutar(Runnable accion) {
        try {
            accion.run();
        } catch (RuntimeException e) {
            Salida.linea("[SEVERE] task failed: " + e);
        }
    }
}
