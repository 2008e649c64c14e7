/*
 * Maps entity classes to integer type ids by their position in entityClasses and builds a fresh
 * entity from an id, so the switch cases must stay in the array's order.
 */
package unnamed;

import java.util.Arrays;

public final class EntityFactory {

	public static final Class[] entityClasses = { Wanderer.class,
			SettlingBlock.class, FallingBlockEntity.class, PrimedTnt.class,
			ExplodingDebris.class, SignEntity.class };

	public static int getTypeId(Entity entity) {
		// indexOf gives -1 for any class not in the array, such as Player.
		return Arrays.asList(entityClasses).indexOf(entity.getClass());
	}// end

	public static Entity createEntity(int typeId, World level) {

		Entity entity;
		entity = null;

		// An id outside 0 to 5 matches no case, and null is returned.
		switch (typeId) {
		case 0:
			entity = new Wanderer(level);
			break;
		case 1:
			entity = new SettlingBlock(level);
			break;
		case 2:
			entity = new FallingBlockEntity(level);
			break;
		case 3:
			entity = new PrimedTnt(level);
			break;
		case 4:
			entity = new ExplodingDebris(level);
			break;
		case 5:
			entity = new SignEntity(level);
			break;
		}//
		
		return entity;
	}// end
	
	public static int getClassId(Class c) {
		return Arrays.asList(entityClasses).indexOf(c);
	}// end
	
}// end EntityFactory
