@file:JvmName("ModuloKT_FechasKt")

package com.taltelor.fechas

import android.content.Context
import com.taltelor.fechas.ModuloKT_Fechas.Fecha_senyalada
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Comprueba si hoy es el día de una fecha señalada con una diferencia de días.
 * @param fecha_senyalada Fecha a comprobar
 * @param dias_anteriores Días de diferencia para comprobar la fecha. Es decir, si se mete 1 y la fecha es el 31 de octubre, devolverá true el día 30
 * @param dias_posteriores Días de diferencia para comprobar la fecha. Es decir, si se mete 1 y la fecha es el 31 de octubre, devolverá true el día 1 de noviembre.
 */
fun fechas_is_fecha_senyalada(fecha_senyalada: ModuloKT_Fechas.Fecha_senyalada, dias_anteriores:Int, dias_posteriores:Int) : Boolean{
    // Both bounds are inclusive. For 31 October with 1 and 1, 30 October to 1 November return true,
    // and with 0 and 0 only 31 October itself. Returns false when fechas is null.
    return fecha_senyalada.fechas?.proximaFecha?.let { fecha_a_comprobar ->
        //Comprobar si la fecha actual está dentro del rango de días anteriores y posteriores
        val fecha_actual = LocalDate.now()
        val fecha_inicio = fecha_a_comprobar.minusDays(dias_anteriores.toLong())
        val fecha_fin = fecha_a_comprobar.plusDays(dias_posteriores.toLong())

        !fecha_actual.isBefore(fecha_inicio) && !fecha_actual.isAfter(fecha_fin)
    } ?: false
}

/**
 * Obtiene los días de diferencia entre dos fechas.
 * @param dia1 Día de la primera fecha.
 * @param mes1 Mes de la primera fecha.
 * @param anyo1 Año de la primera fecha.
 * @param dia2 Día de la segunda fecha.
 * @param mes2 Mes de la segunda fecha.
 * @param anyo2 Año de la segunda fecha.
 */
fun fechas_dias_entre_fechas(dia1:Int, mes1:Int, anyo1:Int, dia2:Int, mes2:Int, anyo2:Int) : Long {
    // LocalDate.of throws DateTimeException for an impossible date such as 30 February.
    val fecha1 = LocalDate.of(anyo1, mes1, dia1)
    val fecha2 = LocalDate.of(anyo2, mes2, dia2)

    // The result is negative when the second date is earlier. For example, 1/1/2024 to 1/3/2024
    // gives 60, because 2024 is a leap year.
    return fecha1.until(fecha2, ChronoUnit.DAYS)
}

/**
 * Obtiene el siguiente día a una fecha senyalada
 */
@Deprecated("Utilizar ahora Fecha_senyalada.getProximaFecha() de cada elemento del enum")
fun fechas_getProximaFecha(f: Fecha_senyalada) : LocalDate {
    // Throws NullPointerException when the entry's fechas is null.
    return f.fechas?.proximaFecha!!
}

/**
 * Obtiene los días que faltan hasta una fecha seníalada indicada
 * @param f Fecha a comprobar
 */
fun fechas_dias_hasta_fecha(f: Fecha_senyalada) : Long {
    val fecha_actual = LocalDate.now()
    val fecha = f.fechas?.proximaFecha

    return fecha_actual.until(fecha, ChronoUnit.DAYS)
}

/**
 * Informa cual es la fecha más próxima
 * @return Fecha señalada más próxima
 */
fun fechas_proximaFechaSenyalada() : Fecha_senyalada {
    // NOCHEVIEJA is returned when no entry is under 999 days away.
    var fecha_senyalada:Fecha_senyalada = Fecha_senyalada.NOCHEVIEJA;

    //Tienen, que saber cual es la proxima fecha
    var dias_proxima_fecha_senyalada:Long = 999
    var distanciaFechaSenyalada:Long

    val fecha_actual = LocalDate.now()


    for (fecha in Fecha_senyalada.values()) {
        if(fecha.fechas != null) {
            //Buscar la más próxima y quedarse con esa
            distanciaFechaSenyalada = fecha_actual.until(fecha.fechas.proximaFecha, ChronoUnit.DAYS);

            //Si la nueva fecha está más próxima, se sobreescribe
            if(dias_proxima_fecha_senyalada > distanciaFechaSenyalada) {
                dias_proxima_fecha_senyalada = distanciaFechaSenyalada
                fecha_senyalada = fecha
            }
        }
    }

    return fecha_senyalada
}

/**
 * Informa si es verano según el hemisferio del país configurado en el dispositivo
 * @return TRUE si es verano
 */
fun fechas_is_verano(context: Context) : Boolean {
    // Any country not in the list counts as northern, including an empty default country. Both
    // bounds are exclusive, so the north is true from 16 July to 31 August and the south from 16
    // January to the last day of February.
    val fecha_actual = LocalDate.now()

    //Hay diferentes definiciones de verano, en el hemisferio norte se considera del 15 de julio al 1 de septiembre, mientras en el sur del 15 de enero al 1 de marzo
    val countriesSouth = arrayOf(
        "AQ", // Antarctica
        "AR", // Argentina
        "AU", // Australia
        "BO", // Bolivia
        "BW", // Botswana
        "BR", // Brazil
        "CL", // Chile
        "EC", // Ecuador
        "FJ", // Fiji
        "GA", // Gabon
        "ID", // Indonesia
        "KI", // Kiribati
        "LS", // Lesotho
        "MG", // Madagascar
        "MW", // Malawi
        "MZ", // Mozambique
        "NA", // Namibia
        "NC", // New Caledonia
        "NZ", // New Zealand
        "PE", // Peru
        "PF", // French Polynesia
        "PG", // Papua New Guinea
        "PY", // Paraguay
        "SB", // Solomon Islands
        "SZ", // Swaziland
        "TL", // Timor-Leste
        "TO", // Tonga
        "TV", // Tuvalu
        "TZ", // Tanzania
        "UY", // Uruguay
        "VU", // Vanuatu
        "WS", // Samoa
        "ZA" // South Africa
    )

    //Averiguar si el pais del telefono está en el hemisferio sur o norte
    if(!countriesSouth.contains(Locale.getDefault().country.uppercase(Locale.ROOT))) {
        //Hemisferio norte
        if (fecha_actual.isAfter(LocalDate.of(fecha_actual.year, 7, 15)) && fecha_actual.isBefore(LocalDate. of(fecha_actual.year, 9, 1))) {
            return true
        }
    } else {
        //Hemisferio sur
        if (fecha_actual.isAfter(LocalDate.of(fecha_actual.year, 1, 15)) && fecha_actual.isBefore(LocalDate. of(fecha_actual.year, 3, 1))) {
            return true
        }
    }

    return false
}
