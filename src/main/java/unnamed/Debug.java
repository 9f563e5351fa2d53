/*
 * Static console diagnostics. assertTrue prints a message only when its condition fails and never
 * throws. trace prints only while traceEnabled is set. countActor increments a running count and
 * traces it.
 */
package unnamed;

public final class Debug {
    public static boolean traceEnabled = true;
    public static boolean verbose;
    public static boolean paused;
    public static boolean muted;
    public static boolean debugOverlay;

    public static int activeActorCount;

    public static final void assertTrue(boolean condition, String msg) {
        try {
            if (condition) return;
            if (msg != null) {
                System.out.print(" !!! ASSERT: ");
                System.out.println(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void trace(String msg) {
        if (traceEnabled) {
            System.out.print("Trace > ");
            System.out.println(msg);
        }
    }

    public static final void countActor() {
        activeActorCount++;
        if (traceEnabled) {
            // The count follows the label with no separator, so a count of 3 prints as
            // "_active_actors_count3".
            trace(new StringBuffer().append("++ _active_actors_count")
                    .append(activeActorCount).toString());
        }
    }
}
