/*
 * Builds argument lists that launch the jar whose name starts with qing-arthas-core against a JVM
 * process, and passes them to ProcessUtils.startArthasCore. Each entry point shares the same
 * leading arguments: that jar, the pid, the core and agent jar paths, and loopback as the target
 * IP. They differ in the -startServer value and the options that follow it. The jars are found by
 * name prefix in a home directory, which comes from a system property or from the directory that
 * holds the Bootstrap class.
 */
package com.taobao.arthas.boot;

import com.taobao.arthas.common.AnsiLog;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

public class QingProfilerBootStrap {

    /**
     * Passes -startServer 0 and adds no port or timeout options.
     */
    public void attachJar(int jvmPid) throws Throwable {
        String arthasHome = getArthasHomeDir();
        List<String> argList = new ArrayList<String>();
        argList.add("-jar");
        argList.add(findJarFile(new File(arthasHome), "qing-arthas-core").getAbsolutePath());
        argList.add("-pid");
        argList.add(""+jvmPid);
        argList.add("-core");
        argList.add(getCoreJar(arthasHome));
        argList.add("-agent");
        argList.add(getAgentJar(arthasHome));
        argList.add("-target-ip");
        argList.add("127.0.0.1");
        argList.add("-startServer");
        argList.add("0");
        ProcessUtils.startArthasCore(argList);
    }

    /**
     * Builds the same list as attachJar, then appends -extLibPath with the given path as-is.
     */
    public void attachJarForTomcat(int jvmPid,String extLibPath) throws Throwable {
        String arthasHome = getArthasHomeDir();
        List<String> argList = new ArrayList<String>();
        argList.add("-jar");
        argList.add(findJarFile(new File(arthasHome), "qing-arthas-core").getAbsolutePath());
        argList.add("-pid");
        argList.add(""+jvmPid);
        argList.add("-core");
        argList.add(getCoreJar(arthasHome));
        argList.add("-agent");
        argList.add(getAgentJar(arthasHome));
        argList.add("-target-ip");
        argList.add("127.0.0.1");
        argList.add("-startServer");
        argList.add("0");
        argList.add("-extLibPath");
        argList.add(extLibPath);
        ProcessUtils.startArthasCore(argList);
    }

    /**
     * Passes -startServer 1, followed by the telnet port, HTTP port and session timeout as decimal
     * strings.
     */
    public void startArthas(int pid,int telnetPort,int httpPort,int sessionTimeout) throws Throwable {
        String arthasHome = getArthasHomeDir();
        List<String> argList = new ArrayList<String>();
        argList.add("-jar");
        argList.add(findJarFile(new File(arthasHome), "qing-arthas-core").getAbsolutePath());
        argList.add("-pid");
        argList.add(""+pid);
        argList.add("-core");
        argList.add(getCoreJar(arthasHome));
        argList.add("-agent");
        argList.add(getAgentJar(arthasHome));
        argList.add("-target-ip");
        argList.add("127.0.0.1");
        argList.add("-startServer");
        argList.add("1");
        argList.add("-telnet-port");
        argList.add(String.valueOf(telnetPort));
        argList.add("-http-port");
        argList.add(String.valueOf(httpPort));
        argList.add("-session-timeout");
        argList.add(String.valueOf(sessionTimeout));
        ProcessUtils.startArthasCore(argList);
    }


    private String getPid() {
        String jvmName = ManagementFactory.getRuntimeMXBean().getName();
        AnsiLog.info("attach current jvm name:" + jvmName);
        // Keeps the text before the first '@', so a name such as "1234@host" yields "1234".
        return jvmName.split("@")[0];
    }
    /**
     * Returns the first match in the order listFiles gives, which the File API leaves unspecified.
     * If several names share the prefix, any of them may be picked, and the method returns null
     * when none match.
     */
    private File findJarFile(File dir, final String jarFilePrefix) {
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.getName().startsWith(jarFilePrefix)) {
                return file;
            }
        }
        return null;
    }

    private String getCoreJar(String arthasLibPath) {
        File dir = new File(arthasLibPath);
        // Uses the same prefix as the -jar argument, so both arguments resolve through the same
        // directory scan.
        File coreJarFile = findJarFile(dir, "qing-arthas-core");

        return coreJarFile.getAbsolutePath();
    }

    private String getAgentJar(String arthasLibPath) {
        File dir = new File(arthasLibPath);
        File agentJarFile = findJarFile(dir, "qing-arthas-agent");
        return agentJarFile.getAbsolutePath();
    }

    /**
     * 获取 arthas home
     */
    private String getArthasHomeDir() {
        // The qing.arthas.home property, when set, takes precedence over the code-source location.
        String arthasHome = System.getProperty("qing.arthas.home");

        if (null != arthasHome) {
            return arthasHome;
        } else {
            // 获取Bootstrap的地址
            CodeSource codeSource = Bootstrap.class.getProtectionDomain().getCodeSource();
            if (codeSource != null) {
                File bootJarPath = null;
                try {
                    bootJarPath = new File(codeSource.getLocation().toURI().getSchemeSpecificPart());
                } catch (URISyntaxException e) {
                    AnsiLog.error("get arthas home failed:" + e.getMessage());
                    throw new IllegalStateException("get arthas home failed", e);
                }
                return bootJarPath.getParentFile().getAbsolutePath();
            }
        }

        // Reached only when the property is unset and Bootstrap has no code source.
        return null;
    }
}
