package org.cocos2dx.blueseyefighters;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
