/*
 * Stand-in for the game's native engine library, which is not here. The shadows beside this class
 * replace every native method of the app and record each call here, name and arguments in order,
 * so that a run or a test can read what the engine was given.
 */
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Engine {
    public static final String USER_AGENT = "EngineStandIn/1.0 (Linux; Android)";

    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private Engine() {
    }

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            call.append(i == 0 ? "" : ", ").append(arg instanceof byte[] ? "byte[" + ((byte[]) arg).length + "]" : arg);
        }
        calls.add(call.append(')').toString());
    }

    /** Every call received so far, oldest first. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    public static void clear() {
        calls.clear();
    }
}
