/*
 * Stand-in for naughtyspirit's showcaseview PositionsUtil, written from this app's calls: the
 * places a showcase's description and button may go.
 */
package co.naughtyspirit.showcaseview.utils;

public class PositionsUtil {

    public enum ItemPosition {
        TOP_CENTER,
        BOTTOM_CENTER
    }
}
