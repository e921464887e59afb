package com.soltevo.instadrum.browser.jsb.interfaces.meta;

import com.soltevo.instadrum.browser.jsb.core.Jsonable;

/**
 * 埋点: trackType "user" sets the user profile from jsonData; otherwise eventName is tracked.
 */
public class TrackMeta extends Jsonable {
    public String trackType;
    public String eventName;
    public String jsonData;
}
