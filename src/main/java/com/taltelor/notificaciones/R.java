package com.taltelor.notificaciones;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034943;
        public static int purple_500 = 2131034944;
        public static int purple_700 = 2131034945;
        public static int teal_200 = 2131034959;
        public static int teal_700 = 2131034960;
        public static int white = 2131034963;

        private color() {}
    }

    public static final class layout {
        public static int cargando = 2131492906;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131820573;

        private string() {}
    }

    public static final class style {
        public static int Theme_Multimarcos = 2131886718;

        private style() {}
    }

    public static final class xml {
        public static int provider_paths = 2132017156;

        private xml() {}
    }
}
