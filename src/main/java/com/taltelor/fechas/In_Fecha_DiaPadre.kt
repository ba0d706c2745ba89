/*
 * Returns the next date by one of two rules, chosen by the default locale's country. If the
 * country code contains "es", the date is 19 March each year. Otherwise it comes from a fixed
 * year-to-date table.
 */
package com.taltelor.fechas

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale

class In_Fecha_DiaPadre : In_Fecha_Senyalada{

    /**
     * Consulted only for country codes without "es"; covers 2024 through 2035.
     */
    private val fechas_mundial : Map<Int, LocalDate> = mapOf(
        2024 to LocalDate.of(2024, 6, 16),
        2025 to LocalDate.of(2025, 6, 15),
        2026 to LocalDate.of(2026, 6, 21),
        2027 to LocalDate.of(2027, 6, 20),
        2028 to LocalDate.of(2028, 6, 18),
        2029 to LocalDate.of(2029, 6, 17),
        2030 to LocalDate.of(2030, 6, 16),
        2031 to LocalDate.of(2031, 6, 15),
        2032 to LocalDate.of(2032, 6, 20),
        2033 to LocalDate.of(2033, 6, 19),
        2034 to LocalDate.of(2034, 6, 18),
        2035 to LocalDate.of(2035, 6, 17)
    )


    override val proximaFecha: LocalDate
        get() {
            try {
                /*
                ** Get Celular Default Country
                 */

                var country = Locale.getDefault().country
                var esEspanol : Boolean = country.lowercase().contains("es")


                return if(esEspanol)
                    // The "es" branch builds the date directly, so it works for any year. For
                    // example, on 2025-03-20 the count to 19 March is -1, giving 2026-03-19.
                    if(LocalDate.now().until(LocalDate.of(LocalDate.now().year, 3, 19), ChronoUnit.DAYS) < 0)
                        LocalDate.of(LocalDate.now().year + 1, 3, 19)
                    else
                        LocalDate.of(LocalDate.now().year, 3, 19)
                else
                    if(LocalDate.now().until(fechas_mundial[LocalDate.now().year]!!, ChronoUnit.DAYS) < 0)
                        // In the table branch, a year outside 2024 to 2035 makes !! throw.
                        fechas_mundial[LocalDate.now().year + 1]!!
                    else
                        fechas_mundial[LocalDate.now().year]!!

            }catch (e: Exception){
                // In that case, the catch returns 1 January two years ahead.
                return LocalDate.of(LocalDate.now().year + 2, 1, 1)
            }
        }
}
