/*
 * Tests QingProfilerBootStrap by attaching to the test's own JVM and reading what the loaded agent
 * prints here. Each job's expected agent options are OPTIONS plus the start-server flag and
 * job-specific extras, such as "0 -extLibPath /ext/lib" for Tomcat.
 */
package com.taobao.arthas.boot;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class QingProfilerBootStrapTest {

    /**
     * The runtime name takes the form "pid@host" on common JVMs, so the part before "@" is this
     * process id.
     */
    private static final int PID = Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
    private static final String OPTIONS = "-pid " + PID
            + " -core " + new File("target/qing-arthas-core.jar").getAbsolutePath()
            + " -agent " + new File("target/qing-arthas-agent.jar").getAbsolutePath()
            + " -target-ip 127.0.0.1 -startServer ";
    private final QingProfilerBootStrap bootStrap = new QingProfilerBootStrap();

    /** Runs the job against this JVM and returns the options that the agent printed here. */
    private static String agentOptions(ThrowingRunnable job) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            job.run();
        } finally {
            // Restored in finally so a failing job doesn't leave System.out captured for later
            // tests.
            System.setOut(out);
        }
        String[] parts = printed.toString().split("qing-arthas agent loaded: ");
        // Exactly one load marker must appear; on a mismatch the whole captured text becomes the
        // failure message.
        assertEquals(printed.toString(), 2, parts.length);
        return parts[1].trim();
    }

    @Test
    public void attachJar() throws Throwable {
        assertEquals(OPTIONS + "0", agentOptions(() -> bootStrap.attachJar(PID)));
    }

    @Test
    public void attachJarForTomcat() throws Throwable {
        assertEquals(OPTIONS + "0 -extLibPath /ext/lib", agentOptions(() -> bootStrap.attachJarForTomcat(PID, "/ext/lib")));
    }

    @Test
    public void startArthas() throws Throwable {
        assertEquals(OPTIONS + "1 -telnet-port 3658 -http-port 8563 -session-timeout 1800",
                agentOptions(() -> bootStrap.startArthas(PID, 3658, 8563, 1800)));
    }

    @Test
    public void jobsFail() throws Exception {
        // No process is expected to hold this pid, so the core exits non-zero and
        // startArthasCore's message surfaces.
        Throwable noJvm = assertThrows(Throwable.class, () -> bootStrap.attachJar(Integer.MAX_VALUE));
        assertTrue(noJvm.getMessage(), noJvm.getMessage().contains("exited with code"));

        // An empty temporary home holds no jars, and attachJar is expected to throw
        // NullPointerException then.
        System.setProperty("qing.arthas.home", Files.createTempDirectory("home").toString());
        try {
            assertThrows(NullPointerException.class, () -> bootStrap.attachJar(PID));
        } finally {
            System.clearProperty("qing.arthas.home");
        }
    }
}
