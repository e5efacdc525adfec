/*
 * Static test helpers for Entity subtypes: membership by equals and a reflective field-by-field
 * copy.
 */
package ch.insel.pacsol.test;

import ch.insel.pacsol.domain.Entity;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TestHelper {

	public static <T extends Entity> boolean inList(T t, List<T> list) {
		
		for (T other : list) {
			if (t.equals(other)) {
				return true;
			}
		}
		return false;
	}
	
	public static <T extends Entity> T copy(T t) {
		Class clazz = t.getClass();
		Set<Field> fields = new HashSet<Field>();
		T copy = null;
		try {
			// Needs a no-argument constructor; a failing creation or field access is swallowed,
			// returning null or a partly filled copy.
			copy = (T) clazz.newInstance();
			
			// Climbs the class chain; List fields are shared, not duplicated.
			while (Entity.class.isAssignableFrom(clazz)) {
				// Add all fields
				for (Field field : clazz.getDeclaredFields()) {
					field.setAccessible(true);
					field.set(copy, field.get(t));
					
					if (!field.getType().equals(List.class)) {
						fields.add(field);
					}
				}
				// Copy fields
				for (Field field : fields) {
					field.set(copy, field.get(t));
				}
				
				clazz = clazz.getSuperclass();
			}
		} catch (InstantiationException | IllegalAccessException e) {
		}
		return copy;
	}

}
