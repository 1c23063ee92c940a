package androidx.cardview;

public final class R {

    public static final class attr{

        public static final int cardBackgroundColor = 0x7F030080;
        public static final int cardCornerRadius = 0x7F030081;
        public static final int cardElevation = 0x7F030082;
        public static final int cardMaxElevation = 0x7F030084;
        public static final int cardPreventCornerOverlap = 0x7F030085;
        public static final int cardUseCompatPadding = 0x7F030086;
        public static final int cardViewStyle = 0x7F030087;
        public static final int contentPadding = 0x7F0300F1;
        public static final int contentPaddingBottom = 0x7F0300F2;
        public static final int contentPaddingLeft = 0x7F0300F4;
        public static final int contentPaddingRight = 0x7F0300F5;
        public static final int contentPaddingTop = 0x7F0300F7;

    }

    public static final class color{

        public static final int cardview_dark_background = 0x7F05002C;
        public static final int cardview_light_background = 0x7F05002D;
        public static final int cardview_shadow_end_color = 0x7F05002E;
        public static final int cardview_shadow_start_color = 0x7F05002F;
    }

    public static final class dimen{

        public static final int cardview_compat_inset_shadow = 0x7F060053;
        public static final int cardview_default_elevation = 0x7F060054;
        public static final int cardview_default_radius = 0x7F060055;

    }

    public static final class style {

        public static final int Base_CardView = 2131755021;
        public static final int CardView = 2131755236;
        public static final int CardView_Dark = 2131755237;
        public static final int CardView_Light = 2131755238;
    }

    public static final class styleable {
        public static final int[] CardView = new int[]{16843071, 16843072, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop};
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
    }
}
