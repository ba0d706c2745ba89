package com.taltelor.photoeditor;

public final class R {

    private R() {
    }

    public static final class layout {
        public static int in_photo_editor = 2131492934;

        private layout() {
        }
    }

    public static final class dimen {
        public static int ads = 2131099730;
        public static int tam10 = 2131100459;
        public static int tam11 = 2131100470;
        public static int tam12 = 2131100481;
        public static int tam13 = 2131100492;
        public static int tam14 = 2131100503;
        public static int tam15 = 2131100514;
        public static int tam16 = 2131100525;
        public static int tam17 = 2131100536;
        public static int tam18 = 2131100547;
        public static int tam19 = 2131100558;
        public static int tam20 = 2131100570;
        public static int tam22 = 2131100592;
        public static int tam24 = 2131100614;
        public static int tam26 = 2131100636;
        public static int tam28 = 2131100658;
        public static int tam3 = 2131100680;
        public static int tam30 = 2131100681;
        public static int tam35 = 2131100736;
        public static int tam4 = 2131100791;
        public static int tam40 = 2131100792;
        public static int tam5 = 2131100902;
        public static int tam6 = 2131100914;
        public static int tam7 = 2131100925;
        public static int tam8 = 2131100936;
        public static int tam9 = 2131100947;
        public static int tampx3 = 2131100958;
        public static int tampx4 = 2131100959;
        public static int tampx5 = 2131100960;
        public static int tampx6 = 2131100961;

        private dimen() {
        }
    }

    public static final class color {
        public static int in_photo_editor_color_fondo = 2131034303;
        public static int in_photo_editor_color_fondo_barras = 2131034304;
        public static int in_photo_editor_color_fondo_foto = 2131034305;
        public static int in_photo_editor_color_fondo_lineas_manejadores = 2131034306;
        public static int in_photo_editor_color_fondo_menus = 2131034307;
        public static int in_photo_editor_color_linea_barra_superior = 2131034308;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131820573;

        private string() {
        }
    }

    public static final class id {
        public static int Splash = 2131296268;
        public static int ajustes = 2131296337;
        public static int barra_brillo = 2131296363;
        public static int barra_contraste = 2131296364;
        public static int barra_saturacion = 2131296365;
        public static int filtro = 2131296539;
        public static int filtro1 = 2131296540;
        public static int filtro10 = 2131296541;
        public static int filtro2 = 2131296542;
        public static int filtro3 = 2131296543;
        public static int filtro4 = 2131296544;
        public static int filtro5 = 2131296545;
        public static int filtro6 = 2131296546;
        public static int filtro7 = 2131296547;
        public static int filtro8 = 2131296548;
        public static int filtro9 = 2131296549;
        public static int finalizar = 2131296550;
        public static int finalizar_ajustes = 2131296551;
        public static int finalizar_filtros = 2131296552;
        public static int finalizar_rotar = 2131296553;
        public static int foto = 2131296563;
        public static int interfaz_ajustes = 2131296602;
        public static int manejador_brillo = 2131296625;
        public static int manejador_contraste = 2131296626;
        public static int manejador_saturacion = 2131296627;
        public static int menu = 2131296662;
        public static int menu_superior_ajustes = 2131296663;
        public static int menu_superior_filtros = 2131296664;
        public static int menu_superior_general = 2131296665;
        public static int menu_superior_rotar = 2131296666;
        public static int padre_barra_saturacion = 2131296742;
        public static int rotar = 2131296791;
        public static int rotar_derecha = 2131296792;
        public static int submenu_filtros = 2131296883;
        public static int submenu_rotar = 2131296885;
        public static int voltear_horizontal = 2131296959;
        public static int voltear_vertical = 2131296960;
        public static int volver = 2131296961;
        public static int volver_ajustes = 2131296962;
        public static int volver_filtros = 2131296963;
        public static int volver_rotar = 2131296964;

        private id() {
        }
    }

    public static final class drawable {
        public static int editor_ajustes = 2131165456;
        public static int editor_brightness = 2131165457;
        public static int editor_contrast = 2131165459;
        public static int editor_filtros = 2131165460;
        public static int editor_flip1 = 2131165461;
        public static int editor_flip2 = 2131165462;
        public static int editor_rotar = 2131165463;
        public static int editor_rotate = 2131165464;
        public static int editor_saturation = 2131165465;
        public static int fondo_barras = 2131165467;
        public static int ic_launcher_background = 2131165487;
        public static int ic_launcher_foreground = 2131165488;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }
}
