/*
 * An empty Jsonable subtype that declares no fields of its own.
 */
package com.soltevo.instadrum.browser.jsb.interfaces.param;

import com.soltevo.instadrum.browser.jsb.core.Jsonable;

public class VideoState extends Jsonable {
}
