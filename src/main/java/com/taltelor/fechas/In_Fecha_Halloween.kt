package com.taltelor.fechas

import java.time.LocalDate
import java.time.temporal.ChronoUnit

class In_Fecha_Halloween : In_Fecha_Senyalada{
    override val proximaFecha: LocalDate
        get() {
            try {

                // A negative day count means this year's 31 October has passed. On the day itself,
                // today is returned.
                return if(LocalDate.now().until(LocalDate.of(LocalDate.now().year, 10, 31), ChronoUnit.DAYS) < 0)
                    LocalDate.of(LocalDate.now().year + 1, 10, 31)
                else
                    LocalDate.of(LocalDate.now().year, 10, 31)

            }catch (e: Exception){
                return LocalDate.of(LocalDate.now().year + 2, 10, 31)
            }
        }
}
