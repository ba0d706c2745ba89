/*
 * Implements In_Fecha_Senyalada by returning this year's date from a fixed year-to-date table, or
 * next year's entry once this year's date has passed.
 */
package com.taltelor.fechas

import java.time.LocalDate
import java.time.temporal.ChronoUnit

class In_Fecha_AccionDeGracias : In_Fecha_Senyalada{

    /**
     * Covers only 2024 through 2035; any other year has no entry.
     */
    private val fechas : Map<Int, LocalDate> = mapOf(
        2024 to LocalDate.of(2024, 11, 28),
        2025 to LocalDate.of(2025, 11, 27),
        2026 to LocalDate.of(2026, 11, 26),
        2027 to LocalDate.of(2027, 11, 25),
        2028 to LocalDate.of(2028, 11, 23),
        2029 to LocalDate.of(2029, 11, 22),
        2030 to LocalDate.of(2030, 11, 28),
        2031 to LocalDate.of(2031, 11, 27),
        2032 to LocalDate.of(2032, 11, 25),
        2033 to LocalDate.of(2033, 11, 24),
        2034 to LocalDate.of(2034, 11, 23),
        2035 to LocalDate.of(2035, 11, 22)
    )


    override val proximaFecha: LocalDate
        get() {
            try {

                // A negative day count means this year's date has passed. For example, on
                // 2025-12-01 the 2025 entry (27 Nov) is -4 days away, so 2026-11-26 is returned.
                return if(LocalDate.now().until(fechas[LocalDate.now().year]!!, ChronoUnit.DAYS) < 0)
                    fechas[LocalDate.now().year + 1]!!
                else
                    fechas[LocalDate.now().year]!!

            }catch (e: Exception){
                // Reached when !! finds no entry for the year needed, and returns 1 January two
                // years ahead.
                return LocalDate.of(LocalDate.now().year + 2, 1, 1)
            }
        }
}
