/*
 * Returns this year's 17 March, or next year's once it has passed.
 */
package com.taltelor.fechas

import java.time.LocalDate
import java.time.temporal.ChronoUnit

class In_Fecha_StPatrick : In_Fecha_Senyalada{
    override val proximaFecha: LocalDate
        get() {
            try {

                // On 17 March the count is zero, not negative, so today's date is returned.
                return if(LocalDate.now().until(LocalDate.of(LocalDate.now().year, 3, 17), ChronoUnit.DAYS) < 0)
                    LocalDate.of(LocalDate.now().year + 1, 3, 17)
                else
                    LocalDate.of(LocalDate.now().year, 3, 17)

            }catch (e: Exception){
                return LocalDate.of(LocalDate.now().year + 2, 1, 1)
            }
        }
}
