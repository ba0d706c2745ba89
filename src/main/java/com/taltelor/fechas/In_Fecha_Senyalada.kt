/*
 * Defines the single read-only date that each implementing class computes on access.
 */
package com.taltelor.fechas

import java.time.LocalDate

interface In_Fecha_Senyalada {

    val proximaFecha : LocalDate;

}
