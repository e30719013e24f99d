/*
 * Static logging calls shaped like android.util.Log's i, d, e and w; arguments at call sites, such
 * as concatenated strings, are still built before each empty call.
 */
package br.usp.bibliotecas_usp;

// Logs desabilitados: todos os metodos nao fazem nada
public class MyLog {

    private static final boolean DEBUG = false;

    public static void i(String TAG, String m) {
    }

    public static void i(Object str) {
    }

    public static void d(Object str) {
    }

    public static void e(Object str) {
    }

    public static void e(String TAG, String m) {
    }


    public static void w(String TAG, String m) {
    }

    public static void d(String TAG, String m) {
    }
}
