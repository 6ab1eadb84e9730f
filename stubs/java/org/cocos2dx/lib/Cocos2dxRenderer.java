/*
 * Stand-in for the Cocos2d-x engine's renderer (stubs/, see README): the engine is not rebuilt,
 * so there is nothing to render.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
}
