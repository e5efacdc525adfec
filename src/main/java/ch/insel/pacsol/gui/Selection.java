/*
 * Three selection states: none, local or remote; no behaviour attached.
 */
package ch.insel.pacsol.gui;

public enum Selection {
    NONE, LOCAL, REMOTE
}
