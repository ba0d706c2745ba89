/*
 * Returns this year's date from a fixed year-to-date table, or next year's entry once this year's
 * has passed.
 */
package com.taltelor.fechas

import java.time.LocalDate
import java.time.temporal.ChronoUnit

class In_Fecha_Pascua : In_Fecha_Senyalada{


    /**
     * Dates range from late March to late April, and only 2024 through 2035 are listed.
     */
    private val fechas : Map<Int, LocalDate> = mapOf(
        2024 to LocalDate.of(2024, 3, 31),
        2025 to LocalDate.of(2025, 4, 20),
        2026 to LocalDate.of(2026, 4, 5),
        2027 to LocalDate.of(2027, 3, 28),
        2028 to LocalDate.of(2028, 4, 16),
        2029 to LocalDate.of(2029, 4, 1),
        2030 to LocalDate.of(2030, 4, 21),
        2031 to LocalDate.of(2031, 4, 13),
        2032 to LocalDate.of(2032, 3, 28),
        2033 to LocalDate.of(2033, 4, 17),
        2034 to LocalDate.of(2034, 4, 9),
        2035 to LocalDate.of(2035, 3, 25)
    )

    override val proximaFecha: LocalDate
        get() {
            try {

                // For example, on 2024-04-01 the 2024 entry (31 Mar) is -1 day away, so 2025-04-20
                // is returned.
                return if(LocalDate.now().until(fechas[LocalDate.now().year]!!, ChronoUnit.DAYS) < 0)
                    fechas[LocalDate.now().year + 1]!!
                else
                    fechas[LocalDate.now().year]!!

            }catch (e: Exception){
                // Reached for years outside the table.
                return LocalDate.of(LocalDate.now().year + 2, 1, 1)
            }
        }
}
