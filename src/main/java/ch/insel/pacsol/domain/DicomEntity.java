/*
 * Abstract subtype of Entity that adds no members of its own; Image extends it.
 */
package ch.insel.pacsol.domain;

public abstract class DicomEntity extends Entity {
}
