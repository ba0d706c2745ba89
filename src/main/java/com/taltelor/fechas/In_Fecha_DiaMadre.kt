/*
 * Chooses between two fixed year-to-date tables by the default locale's country. It then returns
 * this year's date from that table, or next year's date once this year's has passed.
 */
package com.taltelor.fechas

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale

class In_Fecha_DiaMadre : In_Fecha_Senyalada{

    /**
     * Used only when the country code contains "es"; holds 2024 through 2035.
     */
    private val fechas_es : Map<Int, LocalDate> = mapOf(
        2024 to LocalDate.of(2024, 5, 5),
        2025 to LocalDate.of(2025, 5, 4),
        2026 to LocalDate.of(2026, 5, 3),
        2027 to LocalDate.of(2027, 5, 2),
        2028 to LocalDate.of(2028, 5, 7),
        2029 to LocalDate.of(2029, 5, 6),
        2030 to LocalDate.of(2030, 5, 5),
        2031 to LocalDate.of(2031, 5, 4),
        2032 to LocalDate.of(2032, 5, 2),
        2033 to LocalDate.of(2033, 5, 1),
        2034 to LocalDate.of(2034, 5, 7),
        2035 to LocalDate.of(2035, 5, 6)
    )

    /**
     * Used for every other country code, including an empty one, and covers the same years.
     */
    private val fechas_mundial : Map<Int, LocalDate> = mapOf(
        2024 to LocalDate.of(2024, 5, 12),
        2025 to LocalDate.of(2025, 5, 11),
        2026 to LocalDate.of(2026, 5, 10),
        2027 to LocalDate.of(2027, 5, 9),
        2028 to LocalDate.of(2028, 5, 14),
        2029 to LocalDate.of(2029, 5, 13),
        2030 to LocalDate.of(2030, 5, 12),
        2031 to LocalDate.of(2031, 5, 11),
        2032 to LocalDate.of(2032, 5, 9),
        2033 to LocalDate.of(2033, 5, 8),
        2034 to LocalDate.of(2034, 5, 14),
        2035 to LocalDate.of(2035, 5, 13)
    )


    override val proximaFecha: LocalDate
        get() {
            try {
                /*
                ** Get Celular Default Country
                 */

                var country = Locale.getDefault().country
                // Locale country codes are upper case, so lowercasing lets "ES" match. The locale
                // is read on every access, so a locale change shows up on the next read.
                var esEspanol : Boolean = country.lowercase().contains("es")


                return if(esEspanol)
                    // Zero days left means the date is today, which does not count as passed, so
                    // today is returned.
                    if(LocalDate.now().until(fechas_es[LocalDate.now().year]!!, ChronoUnit.DAYS) < 0)
                        fechas_es[LocalDate.now().year + 1]!!
                    else
                        fechas_es[LocalDate.now().year]!!
                else
                    if(LocalDate.now().until(fechas_mundial[LocalDate.now().year]!!, ChronoUnit.DAYS) < 0)
                        fechas_mundial[LocalDate.now().year + 1]!!
                    else
                        fechas_mundial[LocalDate.now().year]!!

            }catch (e: Exception){
                // A missing year entry makes !! throw, and the result is then 1 January two years
                // ahead.
                return LocalDate.of(LocalDate.now().year + 2, 1, 1)
            }
        }
}
