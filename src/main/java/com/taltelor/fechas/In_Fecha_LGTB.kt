/*
 * Returns this year's 28 June, or next year's once it has passed.
 */
package com.taltelor.fechas

import java.time.LocalDate
import java.time.temporal.ChronoUnit

class In_Fecha_LGTB : In_Fecha_Senyalada{
    override val proximaFecha: LocalDate
        get() {
            try {

                // A day count of zero, meaning today is 28 June, still returns today.
                return if(LocalDate.now().until(LocalDate.of(LocalDate.now().year, 6, 28), ChronoUnit.DAYS) < 0)
                    LocalDate.of(LocalDate.now().year + 1, 6, 28)
                else
                    LocalDate.of(LocalDate.now().year, 6, 28)

            }catch (e: Exception){
                // The fallback keeps 28 June, two years ahead.
                return LocalDate.of(LocalDate.now().year + 2, 6, 28)
            }
        }
}
