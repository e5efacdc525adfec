/*
 * Declares no fields or methods, so its instances carry no state or behavior.
 */
package ch.insel.pacsol.service;

public class ServiceManager {
	
}
