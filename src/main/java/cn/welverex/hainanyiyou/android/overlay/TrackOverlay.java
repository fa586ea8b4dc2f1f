/*
 * Empty class with no fields or methods, so it holds no state.
 */
package cn.welverex.hainanyiyou.android.overlay;

public class TrackOverlay{

}
