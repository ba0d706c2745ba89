package com.taltelor.cargarguardar;

public final class R {
    private R() {}
    public static final class color {
        public static int black =0x7f050021;
        public static int purple_200 =0x7f05033f;
        public static int purple_500 =0x7f050340;
        public static int purple_700 =0x7f050341;
        public static int teal_200 =0x7f05034f;
        public static int teal_700 =0x7f050350;
        public static int white =0x7f050353;
        private color() {}
    }
    public static final class drawable {
        public static int rectangulo_linea_blanca =0x7f070786;
        public static int shape_rectangulo_blanco_bordes_superiores_redondeados =0x7f070bdb;
        private drawable() {}
    }
    public static final class id {
        public static int aceptar =0x7f090034;
        public static int camara =0x7f09008b;
        public static int cancelar =0x7f09008e;
        public static int foto =0x7f090133;
        public static int galeria =0x7f090137;
        public static int margen_der =0x7f090178;
        public static int margen_inf =0x7f090179;
        public static int margen_izq =0x7f09017a;
        public static int margen_sup =0x7f09017b;
        public static int padre =0x7f0901e3;
        public static int padre_imagen =0x7f0901e7;
        public static int padre_zona_blanca =0x7f0901e8;
        public static int rotar =0x7f090217;
        public static int salir =0x7f090220;
        public static int zona_blanca =0x7f0902d2;
        private id() {}
    }
    public static final class layout {
        public static int cargando =0x7f0c002a;
        public static int modulo_cargarguardar_recortador =0x7f0c0064;
        public static int pruebas =0x7f0c0097;
        private layout() {}
    }
    public static final class string {
        public static int app_name =0x7f11001d;
        private string() {}
    }
    public static final class style {
        public static int NoTitleTheme =0x7f12013e;
        public static int SplashTheme =0x7f120199;
        public static int Theme_Multimarcos =0x7f12027e;
        private style() {}
    }
    public static final class xml {
        public static int provider_paths =0x7f140004;
        private xml() {}
    }
}
