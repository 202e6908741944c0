package com.taobao.arthas.boot;

/**
 * Marks the home: the folder of the jar (or classes folder) that holds this class is where
 * QingProfilerBootStrap looks up the core and agent jars. Nothing is called on it.
 */
public class Bootstrap {
}
