package com.sy.idle.game.richman.resources;

public final class R {
    private R() {}

    public static final class style {
        private style() {}
        //这里定义的id必须和aapt生成的id一样，不然就会出现id不匹配的问题。注意：这是一个会和aapt一起改变的
        public static final int BaseUnityTheme = 2131427328;
        public static final int UnityThemeSelector_Translucent = 2131427338;
        public static final int UnityThemeSelector = 2131427337;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 2131361792;
        public static final int game_view_content_description =  2131361794;
    }
}
