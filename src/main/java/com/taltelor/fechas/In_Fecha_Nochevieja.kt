/*
 * Returns 31 December of the current year. No roll-over is needed, because no day of the year
 * comes after it.
 */
package com.taltelor.fechas

import java.time.LocalDate

class In_Fecha_Nochevieja : In_Fecha_Senyalada{
    override val proximaFecha: LocalDate
        get() {
            try {
                return LocalDate.of(LocalDate.now().year, 12, 31)
            }catch (e: Exception){
                return LocalDate.of(LocalDate.now().year + 2, 1, 1)
            }
        }
}
