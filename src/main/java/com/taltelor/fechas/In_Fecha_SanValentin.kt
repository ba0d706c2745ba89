/*
 * Returns this year's 14 February, or next year's once it has passed.
 */
package com.taltelor.fechas

import java.time.LocalDate
import java.time.temporal.ChronoUnit

class In_Fecha_SanValentin : In_Fecha_Senyalada{
    override val proximaFecha: LocalDate
        get() {
            try {

                // For example, on 2025-02-15 the count is -1, giving 2026-02-14; on the 14th
                // itself the count is zero, so today is returned.
                return if(LocalDate.now().until(LocalDate.of(LocalDate.now().year, 2, 14), ChronoUnit.DAYS) < 0)
                    LocalDate.of(LocalDate.now().year + 1, 2, 14)
                else
                    LocalDate.of(LocalDate.now().year, 2, 14)

            }catch (e: Exception){
                return LocalDate.of(LocalDate.now().year + 2, 1, 1)
            }
        }
}
