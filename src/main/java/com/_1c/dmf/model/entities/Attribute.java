package com._1c.dmf.model.entities;

import com.google.common.base.Preconditions;

/**
 * Реквизит.
 */
public class Attribute {

	private final Entity entity;
	private final String name;

	private Attribute(Entity entity, String name) {
		Preconditions.checkNotNull(entity, "entity must not be null");
		this.entity = entity;
		this.name = name;
	}

	/**
	 * @return сущность
	 */
	public Entity getEntity() {
		return entity;
	}

	/**
	 * @return наименование реквизита
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Строитель {@link Attribute}.
	 */
	public static class AttributeBuilder {

		private final String name;

		/**
		 * Создает новый строитель реквизита.
		 *
		 * @param name
		 *            имя реквизита
		 * @return новый строитель
		 */
		public static AttributeBuilder attribute(String name) {
			return new AttributeBuilder(name);
		}

		private AttributeBuilder(String name) {
			Preconditions.checkNotNull(name, "name must not be null");
			this.name = name;
		}

		/**
		 * Создает новый реквизит на основе данных строителя.
		 *
		 * @param entity
		 *            сущность
		 * @return новый реквизит
		 */
		public Attribute build(Entity entity) {
			return new Attribute(entity, name);
		}
	}
}
