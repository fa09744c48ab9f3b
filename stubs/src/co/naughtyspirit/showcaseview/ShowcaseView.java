/*
 * Stand-in for naughtyspirit's showcaseview ShowcaseView, written from this app's calls: the
 * builder takes the showcase's settings and build() returns a showcase that is never shown.
 */
package co.naughtyspirit.showcaseview;

import android.app.Activity;

import co.naughtyspirit.showcaseview.utils.PositionsUtil;

public class ShowcaseView {

    private ShowcaseView() {
    }

    public static class Builder {

        public Builder(Activity activity, String id) {
        }

        public Builder setDescription(String description, PositionsUtil.ItemPosition position) {
            return this;
        }

        public Builder setButton(PositionsUtil.ItemPosition position) {
            return this;
        }

        public ShowcaseView build() {
            return new ShowcaseView();
        }
    }
}
