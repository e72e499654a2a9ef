package me.oo.recyclerview;

public final class R {

    public static final class attr {

        public static final int indicator = 0x7f010030;
        public static final int indicator_color = 0x7f010031;
        public static final int layoutManager = 0x7f01015b;
        public static final int reverseLayout = 0x7f01015d;
        public static final int spanCount = 0x7f01015c;
        public static final int stackFromEnd = 0x7f01015e;

        private attr() {
        }
    }

    public static final class dimen {

        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f09009d;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f09009e;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f09009f;

        private dimen() {
        }
    }

    public static final class id {

        public static final int BallBeat = 0x7f0f0064;
        public static final int BallClipRotate = 0x7f0f0065;
        public static final int BallClipRotateMultiple = 0x7f0f0066;
        public static final int BallClipRotatePulse = 0x7f0f0067;
        public static final int BallGridBeat = 0x7f0f0068;
        public static final int BallGridPulse = 0x7f0f0069;
        public static final int BallPulse = 0x7f0f006a;
        public static final int BallPulseRise = 0x7f0f006b;
        public static final int BallPulseSync = 0x7f0f006c;
        public static final int BallRotate = 0x7f0f006d;
        public static final int BallScale = 0x7f0f006e;
        public static final int BallScaleMultiple = 0x7f0f006f;
        public static final int BallScaleRipple = 0x7f0f0070;
        public static final int BallScaleRippleMultiple = 0x7f0f0071;
        public static final int BallSpinFadeLoader = 0x7f0f0072;
        public static final int BallTrianglePath = 0x7f0f0073;
        public static final int BallZigZag = 0x7f0f0074;
        public static final int BallZigZagDeflect = 0x7f0f0075;
        public static final int CubeTransition = 0x7f0f0076;
        public static final int LineScale = 0x7f0f0077;
        public static final int LineScaleParty = 0x7f0f0078;
        public static final int LineScalePulseOut = 0x7f0f0079;
        public static final int LineScalePulseOutRapid = 0x7f0f007a;
        public static final int LineSpinFadeLoader = 0x7f0f007b;
        public static final int Pacman = 0x7f0f007c;
        public static final int SemiCircleSpin = 0x7f0f007d;
        public static final int SquareSpin = 0x7f0f007e;
        public static final int TriangleSkewSpin = 0x7f0f007f;
        public static final int item_touch_helper_previous_elevation = 0x7f0f0008;
        public static final int pb_footer_view = 0x7f0f0369;
        public static final int tv_footer_view = 0x7f0f036a;

        private id() {
        }
    }

    public static final class layout {

        public static final int view_foot = 0x7f04019a;

        private layout() {
        }
    }

    public static final class string {

        public static final int app_name = 0x7f080117;
        public static final int foot_complete = 0x7f08011e;
        public static final int foot_err = 0x7f08011f;
        public static final int foot_isLoading = 0x7f080120;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] AVLoadingIndicatorView = {me.oo.recyclerview.R.attr.indicator, me.oo.recyclerview.R.attr.indicator_color};
        public static final int AVLoadingIndicatorView_indicator = 0;
        public static final int AVLoadingIndicatorView_indicator_color = 1;
        public static final int[] RecyclerView = {android.R.attr.orientation, android.R.attr.descendantFocusability, me.oo.recyclerview.R.attr.layoutManager, me.oo.recyclerview.R.attr.spanCount, me.oo.recyclerview.R.attr.reverseLayout, me.oo.recyclerview.R.attr.stackFromEnd};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;

        private styleable() {
        }
    }

}
