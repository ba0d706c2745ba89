package com.taltelor.photoeditor;

public class AAAPhotoeditorConfig {

    /**
     * Public and non-final, so any code can change it at runtime.
     */
    public static float CALIDAD_EDITOR = 2f;/*Factor de calidad con el que trabaja el photoeditor */

}
