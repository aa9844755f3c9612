/*
 * Starts the AppServer source file as a separate JVM on the port given by the system property
 * appserver.port, waits for its first output line, then drains the rest on a daemon thread. start
 * and stop are both synchronized on the class and share the one static process. start returns at
 * once while that process is alive, so callers can run it before every test, and it starts a new
 * process after stop.
 */
package com.mobile.webzhuan;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs the app server stand-in (stubs/server/AppServer.java) as its own process on the loopback port that the
 * build reserved; HttpUtil.host points there through the system property "webzhuan.host" set by the build.
 */
public class StandIn {

    /**
     * Shared by every test in the JVM; it is null until the first start and stays set to the last
     * process after stop.
     */
    private static Process process;

    public static synchronized void start(boolean echo) throws Exception {
        if (process != null && process.isAlive()) return;
        // The java launcher from java.home runs the .java file directly, in single-source mode,
        // with a path relative to the working directory. If appserver.port is unset, the command
        // holds a null element and ProcessBuilder.start throws NullPointerException.
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/AppServer.java", System.getProperty("appserver.port")).redirectErrorStream(true).start();
        // stderr is merged into stdout, so this one reader sees both streams.
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        // readLine blocks until the server prints its first line. If the process exits first, that
        // line is null and start throws.
        if (line == null || !line.startsWith("AppServer listening")) throw new IllegalStateException("stand-in: " + line);
        // Keeps reading so the child cannot block on a full output pipe; lines are printed only
        // when echo is true.
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = out.readLine()) != null; ) if (echo) System.out.println("  [stand-in] " + l);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Every start that gets this far registers one more hook, and each hook calls stop when
        // the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(StandIn::stop));
    }

    public static synchronized void stop() {
        if (process != null) process.destroy();
        try {
            // waitFor blocks until the destroyed process has ended, so a following start does not
            // overlap with it.
            if (process != null) process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }
}
