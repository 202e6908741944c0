package com.taobao.arthas.common;

/**
 * Console logger: one line a call, its level tag in ANSI colour.
 */
public class AnsiLog {

    public static void info(String msg) {
        System.out.println("\033[32m[INFO]\033[0m " + msg);
    }

    public static void error(String msg) {
        System.err.println("\033[31m[ERROR]\033[0m " + msg);
    }
}
