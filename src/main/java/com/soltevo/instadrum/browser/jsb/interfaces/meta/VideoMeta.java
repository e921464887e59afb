/*
 * An empty Jsonable subtype that declares no fields of its own.
 */
package com.soltevo.instadrum.browser.jsb.interfaces.meta;

import com.soltevo.instadrum.browser.jsb.core.Jsonable;

public class VideoMeta extends Jsonable {
}
