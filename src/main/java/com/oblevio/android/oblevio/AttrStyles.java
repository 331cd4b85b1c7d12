package com.oblevio.android.oblevio;

import com.oblevio.android.R;

/**
 * The attribute sets of the app's custom views, read by index in the order of res/values/attrs.xml.
 */
public final class AttrStyles {

    private AttrStyles() {
    }

    public static final class PriceViewAttrs {

        /** 0: free (boolean), 1: price (string) */
        public static final int[] PriceView = R.styleable.PriceView;
        /** 0: shared text, 1: shared url (strings) */
        public static final int[] ShareView = R.styleable.ShareView;
        /** 0: the most the bar may stretch (dimension) */
        public static final int[] ScalableAppBarLayout = R.styleable.ScalableAppBarLayout;
        /** 0: counter (integer), 1: checked (boolean) */
        public static final int[] CounterButton = R.styleable.CounterButton;

        private PriceViewAttrs() {
        }
    }
}
