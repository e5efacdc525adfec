/*
 * Names the two data views, PATIENT and STUDY; DataController starts in STUDY.
 */
package ch.insel.pacsol.gui;

public enum DataView {
    PATIENT, STUDY
}
