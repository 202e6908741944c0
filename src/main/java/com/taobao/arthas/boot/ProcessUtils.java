package com.taobao.arthas.boot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtils {

    /**
     * Runs this JVM's own java with the given arguments (they begin "-jar <core jar>") on this
     * console, waits for it and throws when it exits with another code than 0.
     */
    public static void startArthasCore(List<String> args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(args);
        int exitCode = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (exitCode != 0) {
            throw new IllegalStateException("qing-arthas core exited with code " + exitCode);
        }
    }
}
