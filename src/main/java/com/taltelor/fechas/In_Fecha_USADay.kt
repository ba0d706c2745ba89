/*
 * Works out which of three US holidays comes next: Memorial Day, taken from a fixed per-year
 * table, the 4th of July and the 11th of November. For each holiday it uses this year's date, or
 * next year's if this year's has already passed. It then returns the date with the fewest days
 * left from today. If anything in the calculation throws an exception, it returns 1 January two
 * years from now instead.
 */
package com.taltelor.fechas

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * proximaFecha is worked out again from LocalDate.now() on every read, and nothing is cached
 * between reads.
 */
class In_Fecha_USADay : In_Fecha_Senyalada {
    /**
     * Memorial Day has no formula here. Only the years in this table are covered, and a missing
     * year sends proximaFecha into its fallback.
     */
    private val memorialDay = mapOf(
        2024 to LocalDate.of(2024, 5, 27),
        2025 to LocalDate.of(2025, 5, 26),
        2026 to LocalDate.of(2026, 5, 25),
        2027 to LocalDate.of(2027, 5, 31),
        2028 to LocalDate.of(2028, 5, 29),
        2029 to LocalDate.of(2029, 5, 28),
        2030 to LocalDate.of(2030, 5, 27),
        2031 to LocalDate.of(2031, 5, 26),
        2032 to LocalDate.of(2032, 5, 31),
        2033 to LocalDate.of(2033, 5, 30),
        2034 to LocalDate.of(2034, 5, 29),
        2035 to LocalDate.of(2035, 5, 28),
    )

    override val proximaFecha: LocalDate get() {
        try {
            //Comprobar que fechas están más próximas.
            val fecha_memorial:LocalDate
            // A negative day count means this year's date has passed, so next year's entry is
            // used; today itself counts as 0 and keeps this year's date. For example, on
            // 2025-06-01 the 2025-05-26 entry is 6 days behind, so 2026-05-25 is used.
            if(LocalDate.now().until(memorialDay[LocalDate.now().year], ChronoUnit.DAYS) < 0) {
                fecha_memorial = memorialDay[LocalDate.now().year + 1]!!
            } else {
                fecha_memorial = memorialDay[LocalDate.now().year]!!
            }

            val fecha_4_julio:LocalDate
            // The same past-or-not test applies to the fixed 4 July, so on 2025-07-05 the result
            // becomes 2026-07-04.
            if(LocalDate.now().until(LocalDate.of(LocalDate.now().year, 7, 4), ChronoUnit.DAYS) < 0) {
                fecha_4_julio = LocalDate.of(LocalDate.now().year + 1, 7, 4)
            } else {
                fecha_4_julio = LocalDate.of(LocalDate.now().year, 7, 4)
            }

            val fecha_11_noviembre:LocalDate
            if(LocalDate.now().until(LocalDate.of(LocalDate.now().year, 11, 11), ChronoUnit.DAYS) < 0) {
                fecha_11_noviembre = LocalDate.of(LocalDate.now().year + 1, 11, 11)
            } else {
                fecha_11_noviembre = LocalDate.of(LocalDate.now().year, 11, 11)
            }

            //Calcular las distancia de las fechas
            val distanciaFechaMemorial = LocalDate.now().until(fecha_memorial, ChronoUnit.DAYS)
            val distanciaFechaJulio4 = LocalDate.now().until(fecha_4_julio, ChronoUnit.DAYS)
            val distanciaFecha11Noviembre = LocalDate.now().until(fecha_11_noviembre, ChronoUnit.DAYS)

            //Parar a la que menos días falten
            if(distanciaFechaMemorial < distanciaFechaJulio4 && distanciaFechaMemorial < distanciaFecha11Noviembre) {
                return fecha_memorial
            } else if(distanciaFechaJulio4 < distanciaFecha11Noviembre) {
                return fecha_4_julio
            } else {
                return fecha_11_noviembre
            }
        } catch (e: Exception) {
            // This fallback date is still in the future, so callers that count days from today get
            // a positive number.
            return (LocalDate.of(LocalDate.now().year + 2, 1, 1))
        }

    }
}
