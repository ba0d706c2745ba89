/*
 * Checks each In_Fecha_* rule by working the expected date out again with java.time on the day the
 * tests run. Each call goes through proxima, which first asserts the date lies between today and
 * one year ahead. Dates that depend on the country are tested by changing the default Locale,
 * which is put back after each test. The last test checks the ModuloKT_FechasKt helpers against a
 * minimum taken over all Fecha_senyalada values.
 */
package com.taltelor.fechas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltelor.fechas.ModuloKT_Fechas.Fecha_senyalada;

import org.junit.After;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

/**
 * Reglas de las fechas señaladas: valen el día que se ejecuten.
 */
public class FechasTest {

    /**
     * Taken when the instance is created. JUnit makes a new instance for each test method, so this
     * is the locale from before that test.
     */
    private final Locale localeOriginal = Locale.getDefault();

    @After
    public void restaurarLocale() {
        Locale.setDefault(localeOriginal);
    }

    /** La próxima fecha es hoy o posterior, dentro de un año. */
    private static LocalDate proxima(In_Fecha_Senyalada f) {
        LocalDate fecha = f.getProximaFecha();
        LocalDate hoy = LocalDate.now();
        assertFalse(f.getClass().getSimpleName() + " " + fecha, fecha.isBefore(hoy));
        // The upper bound is inclusive, so a date exactly one year ahead still passes.
        assertTrue(f.getClass().getSimpleName() + " " + fecha, !fecha.isAfter(hoy.plusYears(1)));
        return fecha;
    }

    private static LocalDate enesimo(int anyo, int mes, int n, DayOfWeek dia) {
        // For example, n = 4 with THURSDAY in November gives Thanksgiving.
        return LocalDate.of(anyo, mes, 1).with(TemporalAdjusters.dayOfWeekInMonth(n, dia));
    }

    /** Domingo de Pascua (algoritmo gregoriano anónimo). */
    private static LocalDate pascua(int y) {
        // Example for 2024: a=10, b=20, c=24, d=5, e=0, f=1, g=6, h=4, i=6, k=0, l=5, m=0. That
        // gives 123, so the month is 123/31 = 3 and the day is 123%31+1 = 31, which is March 31.
        int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        return LocalDate.of(y, (h + l - 7 * m + 114) / 31, ((h + l - 7 * m + 114) % 31) + 1);
    }

    @Test
    public void fechasFijasCaenEnSuDia() {
        // Nochevieja is always expected in the current year, because December 31 is never before
        // today.
        assertEquals(LocalDate.of(LocalDate.now().getYear(), 12, 31), proxima(new In_Fecha_Nochevieja()));
        LocalDate navidad = proxima(new In_Fecha_Navidad());
        assertEquals(12, navidad.getMonthValue());
        assertEquals(25, navidad.getDayOfMonth());
        LocalDate valentin = proxima(new In_Fecha_SanValentin());
        assertEquals(LocalDate.of(valentin.getYear(), 2, 14), valentin);
        LocalDate patrick = proxima(new In_Fecha_StPatrick());
        assertEquals(LocalDate.of(patrick.getYear(), 3, 17), patrick);
        LocalDate halloween = proxima(new In_Fecha_Halloween());
        assertEquals(LocalDate.of(halloween.getYear(), 10, 31), halloween);
        LocalDate lgtb = proxima(new In_Fecha_LGTB());
        assertEquals(LocalDate.of(lgtb.getYear(), 6, 28), lgtb);
    }

    @Test
    public void fechasMovilesSiguenSuRegla() {
        LocalDate gracias = proxima(new In_Fecha_AccionDeGracias());
        assertEquals(enesimo(gracias.getYear(), 11, 4, DayOfWeek.THURSDAY), gracias);
        LocalDate domingoPascua = proxima(new In_Fecha_Pascua());
        assertEquals(pascua(domingoPascua.getYear()), domingoPascua);
        // Año nuevo chino: entre el 21 de enero y el 20 de febrero
        LocalDate china = proxima(new In_Fecha_NocheviejaChina());
        assertTrue(china.toString(), !china.isBefore(LocalDate.of(china.getYear(), 1, 21))
                && !china.isAfter(LocalDate.of(china.getYear(), 2, 20)));
    }

    @Test
    public void diaDeEEUUEsElMasCercanoDeLosTres() {
        LocalDate hoy = LocalDate.now();
        LocalDate fecha = proxima(new In_Fecha_USADay());
        // lastInMonth from May 31 gives the last Monday of May.
        LocalDate memorial = LocalDate.of(hoy.getYear(), 5, 31).with(TemporalAdjusters.lastInMonth(DayOfWeek.MONDAY));
        // A date that has passed moves to next year. isBefore keeps today itself as a valid
        // answer.
        if (memorial.isBefore(hoy)) {
            memorial = LocalDate.of(hoy.getYear() + 1, 5, 31).with(TemporalAdjusters.lastInMonth(DayOfWeek.MONDAY));
        }
        LocalDate julio = LocalDate.of(hoy.getYear(), 7, 4);
        if (julio.isBefore(hoy)) julio = julio.plusYears(1);
        LocalDate noviembre = LocalDate.of(hoy.getYear(), 11, 11);
        if (noviembre.isBefore(hoy)) noviembre = noviembre.plusYears(1);
        // The expected date is the earliest of the three candidates.
        LocalDate esperada = memorial;
        if (julio.isBefore(esperada)) esperada = julio;
        if (noviembre.isBefore(esperada)) esperada = noviembre;
        assertEquals(esperada, fecha);
    }

    @Test
    public void diasDeLaMadreYDelPadreSegunElPais() {
        // In the US, Mother's Day is the second Sunday of May and Father's Day the third Sunday of
        // June.
        Locale.setDefault(Locale.US);
        LocalDate madre = proxima(new In_Fecha_DiaMadre());
        assertEquals(enesimo(madre.getYear(), 5, 2, DayOfWeek.SUNDAY), madre);
        LocalDate padre = proxima(new In_Fecha_DiaPadre());
        assertEquals(enesimo(padre.getYear(), 6, 3, DayOfWeek.SUNDAY), padre);

        // In Spain, Mother's Day is the first Sunday of May and Father's Day is fixed on March 19.
        Locale.setDefault(new Locale("es", "ES"));
        madre = proxima(new In_Fecha_DiaMadre());
        assertEquals(enesimo(madre.getYear(), 5, 1, DayOfWeek.SUNDAY), madre);
        padre = proxima(new In_Fecha_DiaPadre());
        assertEquals(LocalDate.of(padre.getYear(), 3, 19), padre);
    }

    @Test
    public void funcionesDeFechasDeLasPantallas() {
        LocalDate hoy = LocalDate.now();
        Fecha_senyalada proxima = ModuloKT_FechasKt.fechas_proximaFechaSenyalada();
        long minimo = Long.MAX_VALUE;
        for (Fecha_senyalada f : Fecha_senyalada.values()) {
            // Days from today to each value's next date; the smallest must match the days left to
            // the date the helper picked.
            minimo = Math.min(minimo, hoy.until(f.getFechas().getProximaFecha(), ChronoUnit.DAYS));
        }
        assertEquals(minimo, ModuloKT_FechasKt.fechas_dias_hasta_fecha(proxima));

        // Los dos límites cuentan: (0, 0) solo es cierto el mismo día, y el primer día del margen ya lo es
        boolean esHoy = proxima.getFechas().getProximaFecha().equals(hoy);
        // With both margins at 0, the check holds only when the date is today.
        assertEquals(esHoy, ModuloKT_FechasKt.fechas_is_fecha_senyalada(proxima, 0, 0));
        // Example: with 3 days left, (3, 0) and (4, 1) must both be true, so the edge of each
        // margin counts as inside.
        assertTrue(ModuloKT_FechasKt.fechas_is_fecha_senyalada(proxima, (int) minimo, 0));
        assertTrue(ModuloKT_FechasKt.fechas_is_fecha_senyalada(proxima, (int) minimo + 1, 1));
    }
}
