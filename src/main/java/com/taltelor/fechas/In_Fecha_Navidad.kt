/*
 * Returns 25 December of this year, or of next year once it has passed.
 */
package com.taltelor.fechas

import java.time.LocalDate

class In_Fecha_Navidad : In_Fecha_Senyalada{
    override val proximaFecha: LocalDate
        get() {
            try {

                // Only 26 to 31 December roll over; on the 25th itself, this year's date is
                // returned.
                return if(LocalDate.now().monthValue == 12 && LocalDate.now().dayOfMonth > 25)
                    LocalDate.of(LocalDate.now().year + 1, 12, 25)
                else
                    LocalDate.of(LocalDate.now().year, 12, 25)

            }catch (e: Exception){
                return LocalDate.of(LocalDate.now().year + 2, 1, 1)
            }
        }
}
