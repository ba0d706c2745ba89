/*
 * Declares an empty class with no members, state or behavior.
 */
package com.taltelor.fechas

class AAAFechasConfig {

}
