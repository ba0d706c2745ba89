/*
 * Registers a module for notable dates with the AdsModulo framework. Its enum ties each of twelve
 * notable dates to a calculator object whose proximaFecha gives the next time that date comes
 * round. The debug menu buttons feed these through the top-level helpers in ModuloKT_FechasKt and
 * add the results as text lines to the submenu. The module needs no setup and always reports
 * itself as ready.
 */
package com.taltelor.fechas

import android.app.Activity
import android.widget.FrameLayout
import com.ads.server.toptrendingapps.AdsModulo
import com.ads.server.toptrendingapps.DebugMenu
import com.ads.server.toptrendingapps.DebugTester
import java.time.LocalDate
import java.time.temporal.ChronoUnit

class ModuloKT_Fechas : AdsModulo {
    /**
     * These strings are what getVersionModulo, getFechaModulo and getNombreModulo return.
     */
    val VERS_MODULO = "2.0"
    val FECHA_MODULO = "15/07/2024"
    val NOMBRE_MODULO = "Fechas"

    /**
     * Each entry builds its calculator once, when the enum class is initialised. The field can be
     * null, and callers in this module skip entries whose field is null.
     */
    enum class Fecha_senyalada(val fechas : In_Fecha_Senyalada?) {
        NOCHEVIEJA(In_Fecha_Nochevieja()),
        NAVIDAD(In_Fecha_Navidad()),
        SAN_VALENTIN(In_Fecha_SanValentin()),
        HALLOWEEN(In_Fecha_Halloween()),
        ACCION_DE_GRACIAS(In_Fecha_AccionDeGracias()),
        ST_PATRICKS(In_Fecha_StPatrick()),
        NOCHEVIEJA_CHINA(In_Fecha_NocheviejaChina()),
        USA_DAY(In_Fecha_USADay()),
        PASCUA(In_Fecha_Pascua()),
        DIA_DE_LA_MADRE(In_Fecha_DiaMadre()),
        DIA_DEL_PADRE(In_Fecha_DiaPadre()),
        DIA_LGTB(In_Fecha_LGTB()),
    }

    override fun inicializarModulo(a: Activity?) {
        //No se necesite inicalización.
    }

    override fun isModuloInicializado(): Boolean {
        return true
    }

    override fun onClickMenuDebug(a: Activity?, submenu: FrameLayout?, color_texto: Int) {
        // Each press adds another text line; it does not replace the earlier ones. proximaFecha is
        // computed once inside fechas_proximaFechaSenyalada and again here for the count of days
        // left.
        DebugMenu.addItemBotonSubmenuDebug(submenu, "Check próxima fecha señalada") { v->
            //Tienen, que saber cual es la proxima fecha
            val fecha_senyalada = fechas_proximaFechaSenyalada()

            //Informar al usuario de la proxima fecha
            val dias_quedan = LocalDate.now().until(fecha_senyalada.fechas?.proximaFecha, ChronoUnit.DAYS)
            DebugMenu.addItemTextoSubmenuDebug(submenu, "La próxima fecha señalada es " + fecha_senyalada.toString() + ". Quedan " + dias_quedan + " dias.");
        }

        // Adds one line for each entry with a calculator, in the order the entries are declared.
        // proximaFecha is recomputed for the date and again for the day count.
        DebugMenu.addItemBotonSubmenuDebug(submenu, "Próximas fechas") { v->
            for (fecha_senyalada in Fecha_senyalada.values()) {
                if(fecha_senyalada.fechas != null) {
                    val texto_fecha = fecha_senyalada.fechas.proximaFecha
                    val dias_quedan = LocalDate.now().until(fecha_senyalada.fechas.proximaFecha, ChronoUnit.DAYS)

                    //Informar al usuario de la proxima fecha
                    DebugMenu.addItemTextoSubmenuDebug(submenu, fecha_senyalada.toString() + ": " + texto_fecha + "(Quedan " + dias_quedan + " dias)")
                }
            }
        }

        // The Activity is asserted non-null here, so pressing this button with a null Activity
        // throws.
        DebugMenu.addItemBotonSubmenuDebug(submenu, "¿Es verano?") { v->

            DebugMenu.addItemTextoSubmenuDebug(submenu, "Es verano? => " + fechas_is_verano(a!!));
        }
    }

    override fun getNombreModulo(): String {
        return NOMBRE_MODULO
    }

    override fun getVersionModulo(): String {
        return VERS_MODULO
    }

    override fun getFechaModulo(): String {
        return FECHA_MODULO
    }

    override fun getLibreriasExternas(): Array<DebugMenu.LibreriaExterna> {
        return emptyArray()
    }

    /**
     * No configured checks are offered, so null is returned instead of an empty list.
     */
    override fun getComprobacionesConfiguradas(): ArrayList<DebugTester>? {
        return null
    }
}
