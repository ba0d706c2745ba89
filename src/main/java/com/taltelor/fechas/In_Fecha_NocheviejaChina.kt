/*
 * Returns this year's date from a fixed year-to-date table, or next year's entry once this year's
 * has passed.
 */
package com.taltelor.fechas

import java.time.LocalDate
import java.time.temporal.ChronoUnit

class In_Fecha_NocheviejaChina : In_Fecha_Senyalada{

    /**
     * Dates fall between late January and mid-February, and only 2024 through 2035 are listed.
     */
    private val fechas : Map<Int, LocalDate> = mapOf(
        2024 to LocalDate.of(2024, 2, 10),
        2025 to LocalDate.of(2025, 1, 29),
        2026 to LocalDate.of(2026, 2, 17),
        2027 to LocalDate.of(2027, 2, 6),
        2028 to LocalDate.of(2028, 1, 26),
        2029 to LocalDate.of(2029, 2, 13),
        2030 to LocalDate.of(2030, 2, 3),
        2031 to LocalDate.of(2031, 1, 23),
        2032 to LocalDate.of(2032, 2, 11),
        2033 to LocalDate.of(2033, 1, 31),
        2034 to LocalDate.of(2034, 2, 19),
        2035 to LocalDate.of(2035, 2, 8)
    )

    override val proximaFecha: LocalDate
        get() {
            try {

                // For example, on 2025-03-01 the 2025 entry (29 Jan) is a negative number of days
                // away, so 2026-02-17 is returned.
                return if(LocalDate.now().until(fechas[LocalDate.now().year]!!, ChronoUnit.DAYS) < 0)
                    fechas[LocalDate.now().year + 1]!!
                else
                    fechas[LocalDate.now().year]!!

            }catch (e: Exception){
                // Reached when either needed year is missing from the table.
                return LocalDate.of(LocalDate.now().year + 2, 1, 1)
            }
        }
}
